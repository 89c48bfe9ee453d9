/*
 * Tests the saved-pictures gallery through the full MainActivity started by the StartTest harness.
 * Each test first writes PNG files under Galeria/postales and Galeria/marcos in the app's external
 * files folder, then opens the gallery from the drawer. Every picture is named after its width, so
 * reading a view's drawable width tells which file is on screen. The tests cover tapping, deleting
 * and passing a picture to the editor in the full layout, switching tabs and deleting in the
 * compact layout, and stopping the slideshow with an arrow.
 */
package com.elrador.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elrador.editor.PostalEditorFragment;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.MainActivity;
import com.elrador.plantilla.StartTest;
import com.sade.frasesamor2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** Tus postales from the drawer: the saved pictures of both folders, the one tapped shown, deleted, the previous one taken to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobTest {
    private final StartTest run = new StartTest();

    @After
    public void stop() {
        run.stopStandIn();
    }

    /** A saved picture named by its width, so the one shown can be told apart. */
    private static void png(File dir, int width) throws Exception {
        // The folder may not exist yet; mkdirs creates any missing parents and simply returns
        // false when the folder is already there.
        dir.mkdirs();
        // The height is fixed at 8 and only the width varies, so 20 gives a 20-pixel-wide picture
        // saved as 20.png, and a width read back names its file.
        StartTest.png(Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888), new File(dir, width + ".png"));
    }

    private static int width(View v) {
        // The view must be an ImageView that already holds a drawable; otherwise the cast or the
        // getDrawable call throws, and the test fails there.
        return ((ImageView) v).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void savedPicturesFromTheDrawer_tapShowsThatOne_deleteRemovesItsFile_editorGetsThePrevious() throws Exception {
        // Written before launch, so the files already exist when MainActivity starts and when the
        // drawer item's visibility is checked.
        File galeria = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Galeria");
        png(new File(galeria, "postales"), 10);
        png(new File(galeria, "postales"), 20);
        png(new File(galeria, "marcos"), 30);
        MainActivity main = run.launch();

        NavigationView nav = main.findViewById(R.id.navview);
        assertTrue(nav.getMenu().findItem(R.id.tipoGaleriaPropia).isVisible());
        StartTest.pick(main, R.id.tipoGaleriaPropia);
        // One tab per folder with pictures: postales and marcos.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.appbartabscategorias)).getTabCount());
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Two items: the grid lists the two postales pictures of the first tab and not the one in
        // marcos.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Widths are read from the cells rather than assumed to be 10 and 20, so the test holds
        // whatever order the grid lists the files in.
        int second = width(grid.getChildAt(1).findViewById(R.id.imageviewLocal));
        int first = width(grid.getChildAt(0).findViewById(R.id.imageviewLocal));
        grid.getChildAt(1).performClick();
        // Runs the work the click posted to the main looper, so the viewer has replaced the grid
        // before lienzo is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, width(main.findViewById(R.id.lienzo)));

        main.findViewById(R.id.menuAcciones_BorrarPostalPropia).performClick();
        // The deleted file is the one named after the width shown, for example postales/20.png.
        assertFalse(new File(galeria, "postales/" + second + ".png").exists());
        assertEquals(first, width(main.findViewById(R.id.lienzo)));

        // The editor has content (the fondos album): use-in-editor opens it on the picture shown.
        main.findViewById(R.id.menuAcciones_usarEnEditor).performClick();
        Fragment editor = StartTest.shown(main);
        assertTrue(editor instanceof PostalEditorFragment);
        // The editor receives a Photo under Postal_extra whose extra is the file path; only the
        // file name is compared.
        assertEquals(first + ".png", new File(((Photo) editor.getArguments().getSerializable("Postal_extra")).getExtra()).getName());
    }

    @Test
    public void compactGallery_tabChangeShowsThatFolder_deletingItsLastLeavesOneTab() throws Exception {
        File galeria = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Galeria");
        png(new File(galeria, "postales"), 10);
        png(new File(galeria, "marcos"), 30);
        // This launch opens the compact layout, as the next assert confirms.
        MainActivity main = run.launch(StartTest.SAMPLE, true);

        Fragment menu = StartTest.pick(main, R.id.tipoGaleriaPropia);
        assertTrue(menu instanceof CompactGalleryMenuFragment);
        ((TabLayout) menu.getView().findViewById(R.id.appbartabscategorias)).getTabAt(1).select();
        // Tab 1 is marcos, whose only picture is 30 pixels wide, shown in the menu's own lienzo.
        assertEquals(30, width(menu.getView().findViewById(R.id.lienzo)));

        menu.getView().findViewById(R.id.menuAcciones_BorrarPostalPropia).performClick();
        assertFalse(new File(galeria, "marcos/30.png").exists());
        Fragment again = StartTest.shown(main);
        // After the delete, the content frame holds a new CompactGalleryMenuFragment instance, not
        // the old one.
        assertTrue(again != menu && again instanceof CompactGalleryMenuFragment);
        // Only postales is left, so the new menu shows 10.png.
        assertEquals(10, width(again.getView().findViewById(R.id.lienzo)));
    }

    /** The slideshow asked for twice from the viewer's menu, then an arrow tap: no picture changes after it. */
    @Test
    public void slideshowAskedTwice_aButtonStopsIt() throws Exception {
        // Three pictures, so the slideshow can move on from the first one.
        File postales = new File(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Galeria"), "postales");
        png(postales, 10);
        png(postales, 20);
        png(postales, 30);
        MainActivity main = run.launch();
        StartTest.pick(main, R.id.tipoGaleriaPropia);
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int first = width(main.findViewById(R.id.lienzo));

        shadowOf(main).clickMenuItem(R.id.diapositivas);
        shadowOf(main).clickMenuItem(R.id.diapositivas);
        // The picture has already changed after the two menu clicks, without the looper being
        // idled.
        assertTrue(first != width(main.findViewById(R.id.lienzo)));
        main.findViewById(R.id.boton_flecha_der).performClick();
        int stopped = width(main.findViewById(R.id.lienzo));
        // Moves the paused main looper's clock four seconds ahead and runs every callback that
        // becomes due; none of them may change the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(stopped, width(main.findViewById(R.id.lienzo)));
    }
}
