/*
 * Reads an XML configuration holding several app entries and keeps the settings of the one entry
 * whose name equals the constructor argument, ignoring case. While the SAX parser runs,
 * startElement resets the staging fields whenever a "nombre" element opens, and characters gathers
 * element text into text. endElement stores the trimmed text in the staging field for that tag.
 * When an "aplicacion" element closes and its parsed name matched, all staging values are copied
 * into the fields the getters return. The getters are meant to be read after parsing; until an
 * entry matches they return the initial field values.
 */
package com.elrador.plantilla;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigXmlHandler extends DefaultHandler {

    /**
     * The fields from here to appColor hold the matched entry's values; with no match,
     * getNativeId, the *AdmobId getters and the facebook* getters return null, while getBannerId
     * returns an empty string, getAdSeparator returns 30 and getAppColor returns "azul".
     */
    private String bannerAdmobId;
    private String interAdmobId;
    private String bannerId = "";
    private String interId = "";
    private String nativeId;
    private String mobFoxBannerId = "";
    private String mobFoxInterId = "";
    private String tutorialLinkEs = "";
    private String tutorialLinkGeneric = "";
    private String trackingId = "";
    private int adSeparator = 30;
    private String nativeAdmobId;
    private boolean analyticsEnabled = false;
    private boolean compactVersion  = false;
    private boolean noRandomVersion = false;
    /**
     * True from an element's start tag until the next end tag, so whitespace between an end tag
     * and the following start tag is never collected.
     */
    private boolean inText = false;
    /**
     * Accumulates text since the last end tag: in <aplicacion> <nombre>X</nombre> the whitespace
     * after <aplicacion> and the X both land here, and trim leaves just X.
     */
    private String text = "";
    /**
     * The *Tmp fields stage one entry's values while it is parsed; they reach the result fields
     * only if that entry's name matches.
     */
    private String tutorialLinkEsTmp = "";
    private String tutorialLinkGenericTmp = "";
    private String parsedAppName = null;
    private String bannerIdTmp = "";
    private String interIdTmp = "";
    private String nativeIdTmp = "";
    private String bannerAdmobIdTmp;
    private String interAdmobIdTmp;
    private String mobFoxBannerTmp = "";
    private String mobFoxInterTmp = "";
    private String matchedAppName = null;
    private String trackingIdTmp = "";
    private int adSeparatorTmp = 0;
    private String nativeAdmobIdTmp;
    private boolean analyticsTmp = false;
    private boolean compactTmp = false;
    private boolean noRandomTmp = false;
    private String appColorTmp = "azul";
    private String appColor = "azul";
    /**
     * Compared with each entry's nombre using equalsIgnoreCase, so "MiApp" matches an entry named
     * "miapp".
     */
    private String targetAppName;
    private String boolText = "";
    private String facebookBannerId;
    private String facebookInterId;
    private String facebookNativeId;
    private String facebookBannerIdTmp;
    private String facebookInterIdTmp;
    private String facebookNativeIdTmp;
    private String facebookAppId;
    private String facebookAppIdTmp;

    public ConfigXmlHandler(String appName) {
        targetAppName = appName;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getAppColor() {
        return appColor;
    }

    public String getMobFoxBannerId() {
        return mobFoxBannerId;
    }

    public String getMobFoxInterId() {
        return mobFoxInterId;
    }

    public String getTutorialLinkEs() {
        return tutorialLinkEs;
    }

    public String getTutorialLinkGeneric() {
        return tutorialLinkGeneric;
    }

    public String getInterId() {
        return interId;
    }

    public int getAdSeparator() {
        return adSeparator;
    }

    public boolean isCompactVersion() {
        return compactVersion;
    }

    public String getFacebookBannerId() {
        return facebookBannerId;
    }

    public String getFacebookInterId() {
        return facebookInterId;
    }

    public String getFacebookNativeId() {
        return facebookNativeId;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public boolean isNoRandomVersion() {
        return noRandomVersion;
    }

    /**
     * A nombre start tag opens a new entry and returns every staging field to its default, e.g.
     * adSeparatorTmp to 30 and both tutorial links to "NO TIENE". Because the reset happens here
     * and not at aplicacion, any setting placed before nombre inside an entry is wiped, so nombre
     * has to come first for an entry's settings to be kept.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Set for every element, parents included, so text between a parent's start tag and its
        // first child is gathered as well.
        inText = true;
        if (qName.equalsIgnoreCase("nombre")) {
            parsedAppName = "";
            bannerIdTmp = "";
            interIdTmp = "";
            trackingIdTmp = "NO REGISTRADA";
            adSeparatorTmp = 30;
            analyticsTmp = false;
            compactTmp = false;
            noRandomTmp = false;
            tutorialLinkEsTmp = "NO TIENE";
            tutorialLinkGenericTmp = "NO TIENE";
            appColorTmp = "azul";
            interAdmobIdTmp = "";
            bannerAdmobIdTmp="";
            nativeAdmobIdTmp = "";
            nativeIdTmp = "";
            facebookAppIdTmp = "";
            facebookBannerIdTmp = "";
            facebookInterIdTmp = "";
            facebookNativeIdTmp = "";
            mobFoxBannerTmp = "";
            mobFoxInterTmp = "";
        }
    }

    /**
     * Each known tag name, compared ignoring case, routes the trimmed text into exactly one
     * staging field; an unknown tag stores nothing, but text is still cleared at the end.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        inText = false;
        if (qName.equalsIgnoreCase("nombre")) {
            parsedAppName = text.trim();
        } else if (qName.equalsIgnoreCase("idAppMobFoxBanner")) {
            mobFoxBannerTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idAppMobFoxInter")) {
            mobFoxInterTmp= text.trim();
        } else if (qName.equalsIgnoreCase("idBanner")) {
            bannerIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idInter")) {
            interIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idNative")) {
            nativeIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idInter_Admob")) {
            interAdmobIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idBanner_Admob")) {
            bannerAdmobIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idNative_Admob")) {
            nativeAdmobIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idSeguimiento")) {
            trackingIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("separador_anuncios")){
            // Integer.parseInt throws NumberFormatException for text such as "30a" or an empty
            // element, and the exception propagates out of endElement.
            adSeparatorTmp = Integer.parseInt(text.trim());
        } else if (qName.equalsIgnoreCase("LINKTUTORIAL_ES")){
            tutorialLinkEsTmp = text.trim();
        } else if (qName.equalsIgnoreCase("LINKTUTORIAL_GENERICO")){
            tutorialLinkGenericTmp = text.trim();
        } else if (qName.equalsIgnoreCase("colorApp")){
            appColorTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idBanner_Facebook")) {
            facebookBannerIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idInter_Facebook")) {
            facebookInterIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idNative_Facebook")) {
            facebookNativeIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("idAppFacebook")) {
            facebookAppIdTmp = text.trim();
        } else if (qName.equalsIgnoreCase("analiticas_activadas")){
            // Only the text "true" in any case sets the flag, so "TRUE" gives true while "1",
            // "yes" or an empty element give false; the same rule holds for the two flags below.
            boolText = text.trim();
            if (boolText.equalsIgnoreCase("true")){
                analyticsTmp = true;
            } else {
                analyticsTmp = false;
            }
        } else if (qName.equalsIgnoreCase("versionCompacta")){
            boolText = text.trim();
            if (boolText.equalsIgnoreCase("true")){
                compactTmp = true;
            } else {
                compactTmp = false;
            }
        } else if (qName.equalsIgnoreCase("versionSinRandom")){
            boolText = text.trim();
            if (boolText.equalsIgnoreCase("true")){
                noRandomTmp = true;
            } else {
                noRandomTmp = false;
            }
        }
        // Tested apart from the chain above, at the close of each entry. On a name match every
        // staging value becomes a result; if several entries match, each overwrites the last, so
        // the final matching entry wins.
        if (qName.equalsIgnoreCase("aplicacion")) {
            if (parsedAppName.equalsIgnoreCase(targetAppName)) {
                matchedAppName = parsedAppName;
                bannerId = bannerIdTmp;
                interId = interIdTmp;
                nativeId = nativeIdTmp;
                mobFoxBannerId = mobFoxBannerTmp;
                trackingId = trackingIdTmp;
                adSeparator = adSeparatorTmp;
                analyticsEnabled = analyticsTmp;
                compactVersion = compactTmp;
                tutorialLinkEs = tutorialLinkEsTmp;
                tutorialLinkGeneric = tutorialLinkGenericTmp;
                interAdmobId = interAdmobIdTmp;
                bannerAdmobId = bannerAdmobIdTmp;
                nativeAdmobId = nativeAdmobIdTmp;
                appColor = appColorTmp;
                facebookBannerId = facebookBannerIdTmp;
                facebookInterId = facebookInterIdTmp;
                facebookNativeId = facebookNativeIdTmp;
                facebookAppId = facebookAppIdTmp;
                noRandomVersion = noRandomTmp;
                mobFoxInterId = mobFoxInterTmp;
            }
        }
        // Cleared after every end tag so that the next element's text does not start with this
        // one's.
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // A SAX parser may deliver one element's text in several chunks, so chunks are appended
        // rather than assigned.
        if (inText){
            text=text+new String(ch, start, length);
        }
    }

    public String getInterAdmobId() {
        return interAdmobId;
    }

    public String getBannerAdmobId() {
        return bannerAdmobId;
    }

    public String getNativeAdmobId() {
        return nativeAdmobId;
    }
}
