/*
 * Robolectric tests for the full-screen postcard viewer. Each test builds a list of Photo items
 * and puts it in a Bundle with a start position, creates the fragment with
 * PostalesFullFragment.newInstance, and shows it in the PostalesHost test activity. The first test
 * drives the arrow buttons and horizontal swipes on the canvas, checking that the index wraps at
 * both ends of a three-item list. It then taps the save action and checks that a non-empty file
 * appears in the public Pictures folder. The second test opens from favourites with one file
 * missing and checks that the list is trimmed while the opened postal stays current.
 */
package com.elrador.postales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrador.imagenes.online.Photo;
import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostalesFullFragmentTest {

    /**
     * Sends a down event at fromX and an up event at toX 50 ms later, both at y 10, with no move
     * events between them. Per the assertions below, a rightward drag steps back and a leftward
     * drag steps forward.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void viewerWrapsBothWaysAndSaveWritesThePostcardToPictures() {
        ArrayList<Photo> postales = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Photo p = new Photo();
            p.setId("p" + i);
            p.setOriginalUrl("http://127.0.0.1:9/p" + i + ".jpg");
            // Each photo already carries a 4x4 bitmap drawable, so every index the viewer can
            // reach has an image, and the save action has something to write.
            p.setDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
            postales.add(p);
        }
        Bundle args = new Bundle();
        args.putSerializable("lista", postales);
        args.putInt("posicion", 0);
        args.putString("categoria", "AMOR");
        PostalesHost host = Robolectric.setupActivity(PostalesHost.class);
        PostalesFullFragment viewer = PostalesFullFragment.newInstance(args);
        host.show(viewer);

        // From index 0 the left arrow wraps to the last index, 2 of 3. The right arrow then wraps
        // from 2 back to 0.
        viewer.getView().findViewById(R.id.boton_flecha_izq).performClick();
        assertEquals(2, viewer.currentIndex);
        viewer.getView().findViewById(R.id.boton_flecha_der).performClick();
        assertEquals(0, viewer.currentIndex);
        View canvas = viewer.getView().findViewById(R.id.lienzo);
        // Dragging right from x 100 to 300 acts like the left arrow (0 to 2), and dragging left
        // from 300 to 100 acts like the right arrow (2 to 0).
        swipe(canvas, 100, 300);
        assertEquals(2, viewer.currentIndex);
        swipe(canvas, 300, 100);
        assertEquals(0, viewer.currentIndex);

        viewer.getView().findViewById(R.id.menuAcciones_sd).performClick();
        // The expected file is fototemp.jpg, in a subfolder named after the app_name string inside
        // the shared Pictures directory. Only a non-zero length is checked, not the image content.
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                host.getString(R.string.app_name)), "fototemp.jpg");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void favouritesWithAnEarlierFileGoneStayOnTheOpenedPostal() throws Exception {
        // The favourite images live in the app's external files directory.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ArrayList<Photo> favourites = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "fav" + i + ".png");
            // For i 0 nothing is written, so fav0's path names a file that does not exist.
            if (i > 0) // the first postal's file has been deleted
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            Photo p = new Photo();
            p.setId("fav" + i);
            p.setSelected(true);
            // The favourite's file path is carried in the extra field, which is all the viewer
            // gets to find the image in favourites mode.
            p.setExtra(file.getPath());
            favourites.add(p);
        }
        // References are kept so the assertions can compare instances by identity after the viewer
        // has changed its list.
        Photo opened = favourites.get(2), other = favourites.get(1);
        Bundle args = new Bundle();
        args.putSerializable("lista", favourites);
        args.putInt("posicion", 2);
        args.putBoolean("veniomos_de_favoritos", true);
        PostalesHost host = Robolectric.setupActivity(PostalesHost.class);
        PostalesFullFragment viewer = PostalesFullFragment.newInstance(args);
        host.show(viewer);

        // Dropping fav0 leaves [fav1, fav2], so the opened postal, passed as position 2, must now
        // be current at index 1. The right arrow from the last index wraps to 0, which is fav1.
        assertEquals(2, viewer.postales.size());
        assertSame(opened, viewer.postales.get(viewer.currentIndex));
        viewer.getView().findViewById(R.id.boton_flecha_der).performClick();
        assertSame(other, viewer.postales.get(viewer.currentIndex));
    }
}
