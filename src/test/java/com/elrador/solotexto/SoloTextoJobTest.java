/*
 * Launches the main activity through StartTest and picks the solo texto drawer entry. It then
 * checks the tabs, a phrase card's action bar, and its favourite button, which must store the
 * card's phrase in the album store and reveal the favourites drawer entry.
 */
package com.elrador.solotexto;

import static com.elrador.plantilla.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrador.app.AppController;
import com.elrador.plantilla.MainActivity;
import com.elrador.plantilla.StartTest;
import com.sade.frasesamor2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Solo texto from the drawer: one tab per English text file, phrase cards, a card's favourite button. */
@RunWith(RobolectricTestRunner.class)
public class SoloTextoJobTest {

    private final StartTest run = new StartTest();

    @After
    public void stop() {
        // Runs after the test, even if it fails, so what launch started does not reach other
        // tests.
        run.stopStandIn();
    }

    @Test
    public void drawerTabsCardsFavourite() throws Exception {
        MainActivity main = run.launch();
        SoloTextoMenuFragment menu = (SoloTextoMenuFragment) StartTest.pick(main, R.id.tipoSolotexto);
        TabLayout tabs = (TabLayout) menu.getView().findViewById(R.id.appbartabscategorias);
        // Two tabs, the first labelled Love, matching the English titles checked in
        // SoloTextoPagerAdapterTest.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Love", tabs.getTabAt(0).getText());

        RecyclerView cards = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
        // The card at position 1 exists only after the list has bound its data, so the test waits
        // for its holder.
        View card = waitFor(() -> cards.findViewHolderForAdapterPosition(1)).itemView;
        // Clicking selects the card, which shows its action bar.
        card.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.botoneraAccionesSoloTexto).getVisibility());
        // The sample has a fondos album, so the editor button shows.
        assertEquals(View.VISIBLE, card.findViewById(R.id.botonSolotextoEditor).getVisibility());

        card.findViewById(R.id.botonSolotextoFavoritos).performClick();
        String phrase = ((TextView) card.findViewById(R.id.texto)).getText().toString();
        // The phrase read from the card must be the first string stored under the solo texto
        // title.
        assertEquals(phrase, AppController.getInstance().getAlbumStore().loadStrings(main.getString(R.string.tituloTipoSoloTexto)).get(0));
        assertTrue(((NavigationView) main.findViewById(R.id.navview)).getMenu().findItem(R.id.tipoFavoritos).isVisible());
    }
}
