/*
 * Runs the favourites through MainActivity with entries written straight into the AlbumStore under
 * the type titles the screens use as keys. The first test checks one tab per stored type and
 * removes a phrase from its card. It then opens the favourite frame on a gallery photo and removes
 * the frame from the frame screen. The second test uses a launch where each tab swaps its own
 * screen into the favourites menu, and checks that removing the last postcard rebuilds the menu
 * without that tab. The third checks the grid cards of two saved pictures with different shapes.
 */
package com.elrador.favoritos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elrador.app.AppController;
import com.elrador.dialogs.FrameSourceDialog;
import com.elrador.frames.FrameFragment;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.MainActivity;
import com.elrador.postales.PostalesFullFragment;
import com.elrador.plantilla.StartTest;
import com.elrador.util.AlbumStore;
import com.sade.frasesamor2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Favoritos from the drawer: a postcard, a frame and a phrase in their tabs; the phrase removed; the frame opened on a photo and removed there. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosJobTest {
    private final StartTest run = new StartTest();

    @After
    public void stop() {
        run.stopStandIn();
    }

    /**
     * Selects the tab and idles so its page is attached, then returns the list of the child page
     * whose category equals the tab text. Every child fragment is cast to FavoritosGridFragment,
     * and null comes back when no page matches, which makes the caller fail on getAdapter.
     */
    private static RecyclerView shownList(MainActivity main, int tab) {
        TabLayout tabs = main.findViewById(R.id.appbartabscategorias);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment menu = StartTest.shown(main);
        for (Fragment page : menu.getChildFragmentManager().getFragments()) {
            // contentEquals compares the String category with the tab's CharSequence character by
            // character.
            if (((FavoritosGridFragment) page).category.contentEquals(tabs.getTabAt(tab).getText())) {
                return page.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    @Test
    public void favouritesInTheirTabs_phraseRemoved_frameOpensOnAPhotoAndIsRemoved() throws Exception {
        MainActivity main = run.launch();
        NavigationView nav = main.findViewById(R.id.navview);
        // With nothing stored, the drawer hides the favourites entry.
        assertFalse(nav.getMenu().findItem(R.id.tipoFavoritos).isVisible());

        // What the hearts of the postcard viewer, the frame screen and the phrase card store.
        AlbumStore store = AppController.getInstance().getAlbumStore();
        // The first photo of the first postcard album is stored under the postcards title, and
        // that title is also the tab text shownList matches.
        store.addPhoto(main.getString(R.string.tituloTipoPostales), store.getPostalPhotos(store.loadPostales().get(0).getName()).get(0));
        store.addPhoto(main.getString(R.string.tituloTipoMarcos), store.getMarcoPhotos(store.loadMarcos().get(0).getName()).get(0));
        store.saveString(main.getString(R.string.tituloTipoSoloTexto), "Te quiero");
        // Writing to the store does not refresh the drawer, so the visibility is recomputed by
        // hand.
        main.updateMenuVisibility();
        assertTrue(nav.getMenu().findItem(R.id.tipoFavoritos).isVisible());

        StartTest.pick(main, R.id.tipoFavoritos);
        TabLayout tabs = main.findViewById(R.id.appbartabscategorias);
        // One tab per non-empty type, in the order postcards, frames, phrases that the indexes
        // below rely on.
        assertEquals(3, tabs.getTabCount());
        assertEquals(1, shownList(main, 0).getAdapter().getItemCount());
        assertEquals(1, shownList(main, 1).getAdapter().getItemCount());
        RecyclerView phrases = shownList(main, 2);
        assertEquals(1, phrases.getAdapter().getItemCount());

        phrases.getChildAt(0).findViewById(R.id.botonSolotextoBorrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the last phrase gone, loadStrings gives null rather than an empty list.
        assertNull(store.loadStrings(main.getString(R.string.tituloTipoSoloTexto)));
        tabs = main.findViewById(R.id.appbartabscategorias);
        // The phrase tab is dropped, yet the drawer entry stays because a postcard and a frame are
        // still stored.
        assertEquals(2, tabs.getTabCount());
        assertTrue(nav.getMenu().findItem(R.id.tipoFavoritos).isVisible());

        // The frame needs a photo: the source dialog asks for one, here picked from the gallery.
        shownList(main, 1).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FrameSourceDialog source = (FrameSourceDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_escogerOrigenMarcos");
        // A 40 x 40 picture written to disk to act as the gallery pick.
        File photo = StartTest.png(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), new File(main.getExternalFilesDir(null), "mine.png"));
        // Replays a gallery result with request code 200 and result -1, the value of
        // Activity.RESULT_OK.
        source.onActivityResult(200, -1, new Intent().setData(Uri.fromFile(photo)));
        Fragment frame = StartTest.shown(main);
        assertTrue(frame instanceof FrameFragment);
        Photo shown = ((List<Photo>) frame.getArguments().getSerializable("lista")).get(0);
        // Waits until the picked photo's drawable has been decoded before the frame screen is
        // used.
        StartTest.waitFor(shown::getDrawable);

        // Opened from the favourites, the frame screen removes the favourite frame.
        main.findViewById(R.id.menuAcciones_BorrarFavorito).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the only frame leaves null, not an empty list, for the frames key.
        assertNull(store.getPhotos(main.getString(R.string.tituloTipoMarcos)));
    }

    @Test
    public void compactFavourites_eachTabItsScreen_removingTheLastPostcardDropsItsTab() throws Exception {
        // In this launch, selecting a tab puts that type's own screen into the favourites menu's
        // container instead of a grid page.
        MainActivity main = run.launch(StartTest.SAMPLE, true);
        AlbumStore store = AppController.getInstance().getAlbumStore();
        store.addPhoto(main.getString(R.string.tituloTipoPostales), store.getPostalPhotos(store.loadPostales().get(0).getName()).get(0));
        store.addPhoto(main.getString(R.string.tituloTipoMarcos), store.getMarcoPhotos(store.loadMarcos().get(0).getName()).get(0));
        store.saveString(main.getString(R.string.tituloTipoSoloTexto), "Te quiero");
        main.updateMenuVisibility();

        Fragment menu = StartTest.pick(main, R.id.tipoFavoritos);
        TabLayout tabs = menu.getView().findViewById(R.id.appbartabscategorias);
        Class<?>[] screens = {PostalesFullFragment.class, FrameFragment.class, FavoritosGridFragment.class};
        // Walks the tabs from last to first, so the loop ends with the postcards tab selected and
        // its screen showing for the removal below.
        for (int t = 2; t >= 0; t--) {
            tabs.getTabAt(t).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[t].isInstance(menu.getChildFragmentManager().findFragmentById(R.id.contenedorFragment)));
        }

        // The remove button of the postcard screen shown inside the menu.
        menu.getView().findViewById(R.id.menuAcciones_BorrarFavorito).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getPhotos(main.getString(R.string.tituloTipoPostales)));
        Fragment again = StartTest.shown(main);
        // Removing the last postcard replaces the menu with a new instance that has only the
        // frames and phrases tabs.
        assertTrue(again != menu && again instanceof FavoritesMenuFragment);
        assertEquals(2, ((TabLayout) again.getView().findViewById(R.id.appbartabscategorias)).getTabCount());
    }

    /** Saved pictures of the own gallery as favourites (what its viewer's heart stores): each card as tall as its own picture. */
    @Test
    public void savedPicturesAsFavourites_eachCardHasItsOwnPicture() throws Exception {
        MainActivity main = run.launch();
        AlbumStore store = AppController.getInstance().getAlbumStore();
        // Widths 10 and 80 with heights 90 - w give a 10 x 80 and an 80 x 10 picture, so the two
        // cards have very different shapes.
        for (int w : new int[] {10, 80}) {
            Photo mine = new Photo();
            mine.setSelected(true);
            mine.setExtra(StartTest.png(Bitmap.createBitmap(w, 90 - w, Bitmap.Config.ARGB_8888), new File(main.getExternalFilesDir(null), w + ".png")).getPath());
            store.addPhoto(main.getString(R.string.tituloTipoPostales), mine);
        }
        main.updateMenuVisibility();
        StartTest.pick(main, R.id.tipoFavoritos);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            View card = grid.getChildAt(i);
            // The card's local image view must be exactly as tall as its network view.
            assertEquals(card.findViewById(R.id.imageviewLocal).getHeight(), card.findViewById(R.id.networkview).getHeight());
        }
    }
}
