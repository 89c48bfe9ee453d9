/*
 * Parses the bundled assets/xml/ids.xml with a SAX reader into a ConfigXmlHandler built for one
 * package name, then checks the settings it picked. The app's own package gets a complete block. A
 * second package gets different values. A package with no block falls back to defaults: the colour
 * "azul", an empty inter id and an ad separator of 30.
 */
package com.elrador.plantilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/** Reads the shipped assets/xml/ids.xml the way SplashScreenActivity does. */
@RunWith(RobolectricTestRunner.class)
public class ConfigXmlHandlerTest {

    /**
     * The handler is the SAX content handler, so its getters hold the values only once parse
     * returns. The package name passed in decides which block of the file the handler keeps.
     */
    private static ConfigXmlHandler read(String packageName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigXmlHandler handler = new ConfigXmlHandler(packageName);
        // Try-with-resources closes the asset stream even when the parser throws.
        try (InputStream in = app.getAssets().open("xml/ids.xml")) {
            org.xml.sax.XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(in));
        }
        return handler;
    }

    @Test
    public void theAppsOwnBlockGivesEverySettingTheStartNeeds() throws Exception {
        // This uses the package name Robolectric gives the test application, the same one the
        // splash passes when the app runs.
        ConfigXmlHandler h = read(RuntimeEnvironment.getApplication().getPackageName());
        assertFalse(h.getBannerId().isEmpty());
        assertFalse(h.getInterId().isEmpty());
        assertFalse(h.getNativeId().isEmpty());
        assertFalse(h.getMobFoxBannerId().isEmpty());
        assertFalse(h.getMobFoxInterId().isEmpty());
        assertFalse(h.getFacebookAppId().isEmpty());
        // The separator must be positive, because any value of zero or less fails here.
        assertTrue(h.getAdSeparator() > 0);
        assertEquals("rosa", h.getAppColor());
        assertFalse(h.isCompactVersion());
        assertTrue(h.getTutorialLinkEs().startsWith("https://"));
        assertTrue(h.getTutorialLinkGeneric().startsWith("https://"));
    }

    @Test
    public void eachPackageGetsItsOwnBlockAndAnUnknownOneTheDefaults() throws Exception {
        // The name is given in upper case, and the test expects that block's values, not the
        // defaults.
        ConfigXmlHandler other = read("COM.SADE.FRASESAMISTAD");
        assertEquals("verde", other.getAppColor());
        assertEquals(20, other.getAdSeparator());
        assertTrue(other.isCompactVersion());
        assertEquals("stub-mobfox-inter-amistad", other.getMobFoxInterId());
        assertEquals("NO TIENE", other.getTutorialLinkEs());

        // A package that has no block of its own is expected to get defaults: colour "azul", an
        // empty inter id and a separator of 30.
        ConfigXmlHandler unknown = read("com.example.none");
        assertEquals("azul", unknown.getAppColor());
        assertEquals("", unknown.getInterId());
        assertEquals(30, unknown.getAdSeparator());
    }
}
