/*
 * Hosts FavoritosMenuFragment in HostActivity with one postcard and one phrase stored and English
 * resources. It checks that only the two non-empty types get tabs. It also checks that a start tab
 * left at 2 from an earlier visit falls back to 0. Last, it checks that tapping the postcard
 * reports onOpenPostal with position 0.
 */
package com.elrador.favoritos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.elrador.app.AppController;
import com.elrador.gallery.HostActivity;
import com.elrador.imagenes.online.Photo;
import com.elrador.util.AlbumStore;
import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class FavoritosMenuTest {

    @Test
    public void tabsOnlyForNonEmptyTypes_startTabKeptInRange_tapOpensPostal() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        AlbumStore store = AppController.getInstance().getAlbumStore();
        Photo photo = new Photo();
        photo.setSelected(true);
        // The path names a file that is never written, so the postcard must still be listed and
        // openable without its picture.
        photo.setExtra(host.getExternalFilesDir(null) + "/missing.png");
        store.addPhoto(host.getString(R.string.tituloTipoPostales), photo);
        store.saveString(host.getString(R.string.tituloTipoSoloTexto), "Te quiero");
        host.tab = 2; // the frames tab of an earlier visit: no frames now

        host.show(new FavoritosMenuFragment());
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = host.findViewById(R.id.appbartabscategorias);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Postcards", tabs.getTabAt(0).getText());
        assertEquals("Text only", tabs.getTabAt(1).getText());
        assertEquals(0, tabs.getSelectedTabPosition());

        RecyclerView grid = host.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertTrue(host.calls.contains("onOpenPostal"));
        // host.opened is the bundle the fragment passed along with the open call.
        assertEquals(0, host.opened.getInt("posicion"));
    }
}
