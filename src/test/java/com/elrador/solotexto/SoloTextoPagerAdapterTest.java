/*
 * Checks that the solo texto pager builds one tab per text file of the current language. It
 * switches Robolectric's qualifiers to es, pt and en in turn and builds a fresh adapter each time.
 */
package com.elrador.solotexto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoloTextoPagerAdapterTest {

    /**
     * Renders each tab as title=count, where count is the size of the textos list in that page
     * fragment's arguments, for example "Love=3 Friendship=2".
     */
    private static String tabs(SoloTextoPagerAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(adapter.getPageTitle(i)).append('=')
                    .append(adapter.getItem(i).getArguments().getStringArrayList("textos").size()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void tabsComeFromTheFilesOfTheCurrentLanguageOnePhrasePerSlashLine() {
        // The qualifier sets the resource locale, and a new adapter is created after each change,
        // so every assertion sees that language's files.
        RuntimeEnvironment.setQualifiers("es");
        assertEquals("Amor=3 Amistad=2", tabs(new SoloTextoPagerAdapter(RuntimeEnvironment.getApplication(), null)));
        RuntimeEnvironment.setQualifiers("pt");
        assertEquals("Amor=3 Amizade=2", tabs(new SoloTextoPagerAdapter(RuntimeEnvironment.getApplication(), null)));
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("Love=3 Friendship=2", tabs(new SoloTextoPagerAdapter(RuntimeEnvironment.getApplication(), null)));
    }
}
