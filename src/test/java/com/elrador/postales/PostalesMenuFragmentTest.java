/*
 * Robolectric tests for the two postales menu fragments hosted in PostalesHost. hostWithAlbums
 * saves one single-photo album per name into the app's album store before the activity is built,
 * so the menus find those albums when shown. The first test picks a category from the chooser
 * dialog and checks both the selected tab and the tab the host recorded. The second checks that
 * the compact menu's embedded viewer is added with the menu and removed when the menu is replaced.
 */
package com.elrador.postales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostalesMenuFragmentTest {

    private static PostalesHost hostWithAlbums(boolean compact, String... names) {
        List<Album> albums = new ArrayList<>();
        for (String name : names) {
            // The title follows the postales pattern. As AlbumStoreTest shows, loading turns it
            // into the upper-cased category, for example Flores into FLORES.
            Album album = new Album(name, "com.sade.frasesamor2.postales." + name + ".es", "", "", "", "", "", "", "", "");
            Photo photo = new Photo();
            photo.setId(name);
            photo.setSmallUrl("http://127.0.0.1:9/" + name + ".jpg");
            photo.setOriginalUrl("http://127.0.0.1:9/" + name + ".jpg");
            album.getPhotos().add(photo);
            albums.add(album);
        }
        // Saved before setupActivity, so the albums are in the store by the time a menu is shown.
        AppController.getInstance().getAlbumStore().savePostales(albums);
        PostalesHost host = Robolectric.setupActivity(PostalesHost.class);
        // Only the flag is set here; the fragments read it through isCompactVersion when shown.
        host.compact = compact;
        return host;
    }

    private static Bundle permiso() {
        Bundle args = new Bundle();
        // Both tests pass this flag as the menu's arguments before showing it.
        args.putBoolean("permiso_ventana", true);
        return args;
    }

    @Test
    public void categoryChooserPickSelectsThatAlbumsTab() {
        PostalesHost host = hostWithAlbums(false, "Amor", "Besos", "Flores", "Rosas");
        PostalesMenuFragment menu = new PostalesMenuFragment();
        menu.setArguments(permiso());
        host.show(menu);
        // Idling the main looper runs work the menu has posted, such as showing the chooser
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment chooser = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("tagFuentes");
        ListView list = (ListView) chooser.getView().findViewById(R.id.listaCategorias);
        int row = 0;
        while (!"FLORES".equals(list.getAdapter().getView(row, null, list).getTag())) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = (TabLayout) menu.getView().findViewById(R.id.appbartabscategorias);
        // Albums load sorted by name (AMOR, BESOS, FLORES, ROSAS), so FLORES is index 2 both in
        // the TabLayout and in the tab the host recorded.
        assertEquals("FLORES", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals(2, host.tab);
    }

    @Test
    public void compactMenuViewerGoesWithItsMenu() {
        PostalesHost host = hostWithAlbums(true, "Amor");
        PostalesCompactMenuFragment menu = new PostalesCompactMenuFragment();
        menu.setArguments(permiso());
        host.show(menu);
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer comes with the compact menu, and replacing the menu with an empty fragment
        // must take the viewer out too.
        assertTrue(menu.viewerFragment.isAdded());

        host.show(new Fragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.viewerFragment.isAdded());
    }
}
