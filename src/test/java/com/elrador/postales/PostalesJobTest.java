/*
 * End-to-end Robolectric tests of the postales flow, starting from the main activity launched
 * through StartTest. Each test picks the drawer entry, taps the first grid card to open the
 * viewer, and then acts on the viewer through menu items, arrows and tabs. waitFor is given
 * suppliers that return null until the awaited object exists, and its result is then used
 * directly. Each test gets a fresh temporary folder for its sample data and stops what the
 * StartTest instance started once it finishes.
 */
package com.elrador.postales;

import static com.elrador.plantilla.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.elrador.app.AppController;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.MainActivity;
import com.elrador.plantilla.StartTest;
import com.sade.frasesamor2.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Postales from the drawer: menu, grid, the viewer showing the stand-in's postcard, favourite, Back. */
@RunWith(RobolectricTestRunner.class)
public class PostalesJobTest {

    /**
     * JUnit creates and deletes this folder around every test; the slideshow and compact tests
     * build their album files in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StartTest run = new StartTest();

    @After
    public void stop() {
        // Runs after every test, including failing ones, so nothing launched by one test carries
        // into the next.
        run.stopStandIn();
    }

    @Test
    public void drawerMenuGridViewerFavourite() throws Exception {
        MainActivity main = run.launch();
        PostalesMenuFragment menu = (PostalesMenuFragment) StartTest.pick(main, R.id.tipoPostales);

        RecyclerView grid = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
        // The first card's view holder exists only after the grid has bound its adapter data, so
        // the click waits for it.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0)).itemView.performClick();
        PostalesFullFragment viewer = (PostalesFullFragment) StartTest.shown(main);
        Photo postal = viewer.postales.get(0);
        // The postal's drawable is set some time after the viewer opens, so the test waits before
        // comparing it by identity with the canvas ImageView's drawable.
        waitFor(() -> postal.getDrawable());
        assertSame(postal.getDrawable(), ((ImageView) viewer.getView().findViewById(R.id.lienzo)).getDrawable());

        // Favouriting stores the postal under the postales title string in the album store and
        // makes the drawer's favourites entry visible.
        shadowOf(main).clickMenuItem(R.id.boton_favoritos_postales);
        List<Photo> favs = AppController.getInstance().getAlbumStore().getPhotos(main.getString(R.string.tituloTipoPostales));
        assertEquals(postal.getId(), favs.get(0).getId());
        assertTrue(((NavigationView) main.findViewById(R.id.navview)).getMenu().findItem(R.id.tipoFavoritos).isVisible());

        // Back from the viewer must return to the postales menu fragment, not leave the screen.
        main.onBackPressed();
        assertTrue(StartTest.shown(main) instanceof PostalesMenuFragment);
    }

    @Test
    public void slideshowChosenTwiceStopsAtOnceAndKeepsOnlyItsWindowsBitmaps() throws Exception {
        String amor = "app_user/com.sade.frasesamor2.postales.AMOR.en";
        StartTest.copySample(tmp.getRoot());
        StartTest.addAlbum(tmp.getRoot(), amor, amor + "/love1.png", 7);
        MainActivity main = run.launch(tmp.getRoot());
        PostalesMenuFragment menu = (PostalesMenuFragment) StartTest.pick(main, R.id.tipoPostales);
        RecyclerView grid = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0)).itemView.performClick();
        PostalesFullFragment viewer = (PostalesFullFragment) StartTest.shown(main);
        // The album built above must give the viewer exactly 8 postales, the length of the loop
        // below.
        assertEquals(8, viewer.postales.size());

        // Choosing the slideshow a second time must neither start a second run nor turn it off.
        // The loop still sees the index advance, and the single stop below must halt it at once.
        shadowOf(main).clickMenuItem(R.id.diapositivas);
        shadowOf(main).clickMenuItem(R.id.diapositivas);
        // Each pass waits until the index has moved off the value captured in at and the new
        // postal's drawable is loaded, so eight passes go once round the album.
        for (int i = 0; i < 8; i++) { // once round the album, each postal shown
            int at = viewer.currentIndex;
            waitFor(() -> viewer.currentIndex != at ? viewer.postales.get(viewer.currentIndex).getDrawable() : null);
        }
        // Only the preload window (the shown postal and its neighbours) keeps a full-size bitmap.
        long kept = viewer.postales.stream().filter(p -> p.getDrawable() != null).count();
        // preloadCount is the number of neighbours kept on each side of the shown postal; with
        // preloadCount 2, for example, at most 5 drawables may be non-null.
        assertTrue(kept + " bitmaps kept", kept <= 2 * viewer.preloadCount + 1);

        shadowOf(main).clickMenuItem(R.id.ayuda_postales); // stops the slideshow
        int stoppedAt = viewer.currentIndex;
        // Advancing the main looper ten seconds would fire any pending slideshow step, so an
        // unchanged index shows the slideshow really stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(stoppedAt, viewer.currentIndex);
    }

    @Test
    public void compactTabChangeGivesTheViewerTheNewAlbumOnly() throws Exception {
        MainActivity main = run.launchCompact(tmp.getRoot(), "postales.ABRAZO.en", "postales.AMOR.en/love1.png");
        PostalesCompactMenuFragment menu = (PostalesCompactMenuFragment) StartTest.pick(main, R.id.tipoPostales);
        // In compact mode the viewer is a child fragment of the menu in contenedorFragment, and it
        // may appear later, hence the wait.
        PostalesFullFragment viewer = waitFor(() -> (PostalesFullFragment) menu.getChildFragmentManager().findFragmentById(R.id.contenedorFragment));
        assertEquals(3, viewer.postales.size());

        ((TabLayout) menu.getView().findViewById(R.id.appbartabscategorias)).getTabAt(1).select(); // AMOR: one card
        // On a single-item list both arrows must wrap to index 0 without going out of bounds. The
        // viewer must also hold only the new tab's postal, not the old album's three.
        viewer.getView().findViewById(R.id.boton_flecha_izq).performClick();
        viewer.getView().findViewById(R.id.boton_flecha_der).performClick();
        assertEquals(0, viewer.currentIndex);
        assertEquals(1, viewer.postales.size());
    }
}
