/*
 * Lists the font names through FontPickerDialog. For each name it checks that the FontListAdapter
 * row is tagged with that name's path under the fuentes assets folder, that the asset opens, and
 * that Typeface can load it.
 */
package com.elrador.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.FrameLayout;

import com.elrador.dialogs.FontPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FontListAdapterTest {

    @Test
    public void eachRowIsTaggedWithAnAssetPathThatOpensAsAFont() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> names = new FontPickerDialog().listFonts(app);
        // MainActivity.setTitleWithFont takes the third font
        assertTrue(names.size() >= 3);
        FontListAdapter adapter = new FontListAdapter(app, names, "aAbB");
        FrameLayout parent = new FrameLayout(app);
        for (int i = 0; i < names.size(); i++) {
            // A null convertView makes the adapter build a fresh row for every index.
            String tag = (String) adapter.getView(i, null, parent).getTag();
            assertEquals("fuentes/" + names.get(i), tag);
            // Opening a missing asset throws, which the throws clause turns into a test failure;
            // the stream is closed at once.
            app.getAssets().open(tag).close();
            assertNotNull(Typeface.createFromAsset(app.getAssets(), tag));
        }
    }
}
