/*
 * Exercises AlbumStore against the Robolectric application. It covers album lists per kind
 * (postales, marcos, fondos, stickers), the cover album, and favourite photos and texts keyed by a
 * title string. A new store is built for each test, and reads with nothing saved return null
 * rather than an empty list.
 */
package com.elrador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumStoreTest {
    private final AlbumStore store = new AlbumStore(RuntimeEnvironment.getApplication());

    /**
     * The title argument is what loading turns into the name: Amor in a postales title comes back
     * as AMOR, and stickers.corazones comes back as corazones.
     */
    private static Album album(String id, String title, String... photoIds) {
        Album album = new Album(id, title, "", "", "", "", "", "", "", "");
        for (String photoId : photoIds) album.getPhotos().add(photo(photoId));
        return album;
    }

    private static Photo photo(String id) {
        Photo photo = new Photo();
        photo.setId(id);
        return photo;
    }

    private static String names(List<Album> albums) {
        StringBuilder sb = new StringBuilder();
        for (Album a : albums) sb.append(a.getName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void albumListsAreStoredPerKindAndComeBackSortedByName() {
        // Nothing has been saved yet, so the load gives null.
        assertNull(store.loadPostales());
        store.savePostales(Arrays.asList(album("2", "com.sade.frasesamor2.postales.Rosas.es", "p1", "p2"),
                album("1", "com.sade.frasesamor2.postales.Amor.es", "p3")));
        store.saveMarcos(Arrays.asList(album("3", "com.sade.frasesamor2.marcos.Flores")));
        store.saveFondos(Arrays.asList(album("4", "com.sade.frasesamor2.fondos.Cielo")));
        store.saveStickers(Arrays.asList(album("5", "stickers.corazones")));

        // Saved as Rosas then Amor, the albums come back sorted by name and upper-cased; each kind
        // is stored and loaded separately.
        assertEquals("AMOR ROSAS", names(store.loadPostales()));
        assertEquals("FLORES", names(store.loadMarcos()));
        assertEquals("CIELO", names(store.loadFondos()));
        assertEquals("corazones", names(store.loadStickers()));
        // "rosas" finds the ROSAS album regardless of case, and its photos keep saved order, so
        // index 1 is p2. The marcos list has no such album, so that lookup gives null.
        assertEquals("p2", store.getPostalPhotos("rosas").get(1).getId());
        assertNull(store.getMarcoPhotos("rosas"));

        // clearAll drops the postales list, so loading it gives null again.
        store.clearAll();
        assertNull(store.loadPostales());
    }

    @Test
    public void coverAlbumIsStoredAndSurvivesClearAll() {
        assertNull(store.loadPortada());
        // The cover album is stored apart from the lists, so clearAll leaves it in place.
        store.savePortada(album("9", "portadas", "c1"));
        store.clearAll();
        Album cover = store.loadPortada();
        assertEquals("portadas", cover.getName());
        assertEquals("c1", cover.getPhotos().get(0).getId());
    }

    @Test
    public void favouritePhotosAreAddedOnceAndRemoved() {
        store.addPhoto("Postales", photo("a"));
        store.addPhoto("Postales", photo("b"));
        // Adding "a" again does not duplicate it; the stored order afterwards is b then a.
        store.addPhoto("Postales", photo("a"));
        List<Photo> photos = store.getPhotos("Postales");
        assertEquals(2, photos.size());
        assertEquals("b", photos.get(0).getId());
        assertEquals("a", photos.get(1).getId());

        // removePhoto matches on id, since a new Photo instance is passed. It returns true when it
        // removed something and false when nothing matched.
        assertTrue(store.removePhoto(photo("b"), "Postales"));
        assertFalse(store.removePhoto(photo("b"), "Postales"));
        assertTrue(store.removePhoto(photo("a"), "Postales"));
        // Removing the last photo makes the key read as null, the same as a key that was never
        // used.
        assertNull(store.getPhotos("Postales"));
        assertNull(store.getPhotos("Marcos"));
    }

    @Test
    public void favouriteTextsAreAddedOnceAndRemoved() {
        store.saveString("Textos", "uno");
        store.saveString("Textos", "dos");
        // Texts follow the same rule as photos: re-adding "uno" leaves it once, and the order is
        // dos, uno.
        store.saveString("Textos", "uno");
        assertEquals(Arrays.asList("dos", "uno"), store.loadStrings("Textos"));

        store.removeString("dos", "Textos");
        assertEquals(Arrays.asList("uno"), store.loadStrings("Textos"));
        store.removeString("uno", "Textos");
        assertNull(store.loadStrings("Textos"));
    }
}
