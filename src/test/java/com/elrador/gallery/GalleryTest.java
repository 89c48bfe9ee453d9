package com.elrador.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.elrador.imagenes.online.Photo;
import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en")
public class GalleryTest {

    /** A picture whose name is its width, so the one shown can be told from the list. */
    private static void png(File dir, int width) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, width + ".png"))) {
            Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int width(Photo photo) {
        return Integer.parseInt(new File(photo.getExtra()).getName().replace(".png", ""));
    }

    private static int shownWidth(HostActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ImageView) host.findViewById(R.id.lienzo)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void tabsPerNonEmptyFolder_tapOpensViewerThere_deleteShowsPrevious() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        File galeria = new File(host.getExternalFilesDir(null), "Galeria");
        png(new File(galeria, "marcos"), 30);
        GalleryPagerAdapter onlyFrames = new GalleryPagerAdapter(host.getSupportFragmentManager(), host, true);
        assertEquals(1, onlyFrames.getCount());
        assertEquals("Frames", onlyFrames.getPageTitle(0));
        assertEquals(1, ((List<?>) onlyFrames.getItem(0).getArguments().getSerializable("lista")).size());

        for (int width : new int[] {10, 20, 40}) png(new File(galeria, "postales"), width);
        host.show(new GalleryMenuFragment());
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = host.findViewById(R.id.appbartabscategorias);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Postcards", tabs.getTabAt(0).getText());
        assertEquals("Frames", tabs.getTabAt(1).getText());
        RecyclerView grid = host.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        Bundle args = host.opened;
        assertEquals(1, args.getInt("posicion"));
        List<Photo> lista = (List<Photo>) args.getSerializable("lista");
        File tapped = new File(lista.get(1).getExtra());
        int previous = width(lista.get(0));

        host.show(ImagesFragment.newInstance(args));
        assertEquals(width(lista.get(1)), shownWidth(host));
        host.findViewById(R.id.menuAcciones_BorrarPostalPropia).performClick();
        assertFalse(tapped.exists());
        assertEquals(previous, shownWidth(host));

        host.findViewById(R.id.menuAcciones_BorrarPostalPropia).performClick();
        host.findViewById(R.id.menuAcciones_BorrarPostalPropia).performClick();
        assertTrue(host.calls.contains("showPersonalPostales"));
    }
}
