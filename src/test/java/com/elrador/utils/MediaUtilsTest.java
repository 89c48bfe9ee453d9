/*
 * Runs under Robolectric so that a real application Context is available, and checks that
 * MediaUtils.readTextSections turns "01.Amor.es.txt" with "textos" into three sections, in order.
 */
package com.elrador.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void textFileIsSplitIntoPhrasesAtSlashLines() {
        // Each expected section keeps its trailing newline, and the first one spans two lines.
        assertEquals(Arrays.asList("Te quiero más que ayer\ny menos que mañana.\n",
                        "Eres mi lugar favorito.\n", "Contigo todo es mejor.\n"),
                MediaUtils.readTextSections(RuntimeEnvironment.getApplication(), "01.Amor.es.txt", "textos"));
    }
}
