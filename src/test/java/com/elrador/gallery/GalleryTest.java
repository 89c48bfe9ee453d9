/*
 * Tests the gallery's tabs and deletions on HostActivity, outside MainActivity. The pt qualifier
 * runs the app with Portuguese resources, so the frames tab title is the string Molduras.
 * HostActivity records the listener calls, and the test checks that deleting the last picture of a
 * folder reports showPersonalPostales while another folder still holds pictures, then
 * showDefaultMenu once none are left.
 */
package com.elrador.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.elrador.imagenes.online.Photo;
import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class GalleryTest {

    /**
     * Creates an empty file and returns a one-element list holding a selected Photo whose extra is
     * that file's path.
     */
    private static ArrayList<Photo> one(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        Photo photo = new Photo();
        photo.setSelected(true);
        photo.setExtra(file.getPath());
        ArrayList<Photo> list = new ArrayList<>();
        list.add(photo);
        return list;
    }

    private static void deleteShown(HostActivity host, ArrayList<Photo> list) {
        Bundle args = new Bundle();
        args.putSerializable("lista", list);
        // show commits the fragment synchronously, so its delete button exists when the next line
        // looks it up.
        host.show(ImagesFragment.newInstance(args));
        host.findViewById(R.id.menuAcciones_BorrarPostalPropia).performClick();
    }

    @Test
    public void tabOnlyPerNonEmptyFolder_deletingTheLastGoesToTheMenuThenToTheDefault() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        File galeria = new File(host.getExternalFilesDir(null), "Galeria");
        ArrayList<Photo> frames = one(new File(galeria, "marcos"), "z1.png");
        GalleryPagerAdapter onlyFrames = new GalleryPagerAdapter(host.getSupportFragmentManager(), host, true);
        // One page only: the postales folder has not been created yet at this point.
        assertEquals(1, onlyFrames.getCount());
        assertEquals("Molduras", onlyFrames.getPageTitle(0));
        assertEquals(1, ((List<?>) onlyFrames.getItem(0).getArguments().getSerializable("lista")).size());

        // The last postcard gone, the frames remain: back to the menu; the last frame gone: the default screen.
        deleteShown(host, one(new File(galeria, "postales"), "z1.png"));
        assertEquals("[showPersonalPostales]", host.calls.toString());
        File frame = new File(frames.get(0).getExtra());
        deleteShown(host, frames);
        assertFalse(frame.exists());
        assertEquals("[showPersonalPostales, showDefaultMenu]", host.calls.toString());
    }
}
