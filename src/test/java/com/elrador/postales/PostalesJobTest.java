package com.elrador.postales;

import static com.elrador.plantilla.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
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

import java.util.List;

/** Postales from the drawer: menu, grid, the viewer showing the stand-in's postcard, favourite, Back. */
@RunWith(RobolectricTestRunner.class)
public class PostalesJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final StartTest run = new StartTest();

    @After
    public void stop() {
        run.stopStandIn();
    }

    @Test
    public void drawerMenuGridViewerFavourite() throws Exception {
        MainActivity main = run.launch();
        PostalesMenuFragment menu = (PostalesMenuFragment) StartTest.pick(main, R.id.tipoPostales);

        RecyclerView grid = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0)).itemView.performClick();
        PostalesFullFragment viewer = (PostalesFullFragment) StartTest.shown(main);
        Photo postal = viewer.postales.get(0);
        waitFor(() -> postal.getDrawable());
        assertSame(postal.getDrawable(), ((ImageView) viewer.getView().findViewById(R.id.lienzo)).getDrawable());

        shadowOf(main).clickMenuItem(R.id.boton_favoritos_postales);
        List<Photo> favs = AppController.getInstance().getAlbumStore().getPhotos(main.getString(R.string.tituloTipoPostales));
        assertEquals(postal.getId(), favs.get(0).getId());
        assertTrue(((NavigationView) main.findViewById(R.id.navview)).getMenu().findItem(R.id.tipoFavoritos).isVisible());

        main.onBackPressed();
        assertTrue(StartTest.shown(main) instanceof PostalesMenuFragment);
    }

    @Test
    public void compactTabChangeGivesTheViewerTheNewAlbumOnly() throws Exception {
        MainActivity main = run.launchCompact(tmp.getRoot(), "postales.ABRAZO.en", "postales.AMOR.en/love1.png");
        PostalesCompactMenuFragment menu = (PostalesCompactMenuFragment) StartTest.pick(main, R.id.tipoPostales);
        PostalesFullFragment viewer = waitFor(() -> (PostalesFullFragment) menu.getChildFragmentManager().findFragmentById(R.id.contenedorFragment));
        assertEquals(3, viewer.postales.size());

        ((TabLayout) menu.getView().findViewById(R.id.appbartabscategorias)).getTabAt(1).select(); // AMOR: one card
        viewer.getView().findViewById(R.id.boton_flecha_izq).performClick();
        viewer.getView().findViewById(R.id.boton_flecha_der).performClick();
        assertEquals(0, viewer.currentIndex);
        assertEquals(1, viewer.postales.size());
    }
}
