/*
 * Checks that AdItemAdapter keeps at most one phrase card selected. The test creates two holders
 * directly, binds them to positions 0 and 1, and reads the visibility of each card's action bar to
 * see which card is selected.
 */
package com.elrador.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdItemAdapterTest {

    /**
     * The action bar shows VISIBLE for the selected card and GONE otherwise.
     */
    private static int bar(SelectableTextHolder card) {
        return card.itemView.findViewById(R.id.botoneraAccionesSoloTexto).getVisibility();
    }

    @Test
    public void oneCardAtMostIsSelected() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.kit_azul);
        Bundle args = new Bundle();
        // Each phrase ends with a newline, and the bound text keeps it, as the final assertion
        // shows.
        args.putSerializable("lista", new ArrayList<>(Arrays.asList("uno\n", "dos\n", "tres\n")));
        AdItemAdapter adapter = new AdItemAdapter(activity, args);
        FrameLayout parent = new FrameLayout(activity);
        SelectableTextHolder first = adapter.onCreateViewHolder(parent, 0);
        SelectableTextHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);

        // Selecting the second card clears the first; clicking the selected card again clears it
        // too.
        first.itemView.performClick();
        second.itemView.performClick();
        assertEquals(View.GONE, bar(first));
        assertEquals(View.VISIBLE, bar(second));
        second.itemView.performClick();
        assertEquals(View.GONE, bar(second));

        // A selected card bound to another phrase comes back unselected.
        first.itemView.performClick();
        // Rebinding a selected holder to another position must drop its selection along with
        // showing the new phrase.
        adapter.onBindViewHolder(first, 2);
        assertEquals(View.GONE, bar(first));
        assertEquals("tres\n", first.textView.getText().toString());
    }
}
