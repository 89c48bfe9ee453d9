/*
 * Replaces MainActivity as the host for the gallery and favourites fragments, implementing each of
 * their listener interfaces. Its content is a single FrameLayout with the contenedorFragment id,
 * and show swaps fragments into it synchronously. Listener calls are appended to calls in order,
 * and the bundle of the last call that takes one is kept in opened, for the tests to check.
 */
package com.elrador.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elrador.favoritos.ui.FavoritesMenuFragment;
import com.elrador.favoritos.ui.FavoritosGridFragment;
import com.elrador.favoritos.ui.FavoritosMenuFragment;
import com.sade.frasesamor2.R;

import java.util.ArrayList;
import java.util.List;

/** Stands in for MainActivity: records the listener calls of the gallery and favourites screens. */
public class HostActivity extends AppCompatActivity implements GalleryMenuFragment.GalleryMenuListener,
        CompactGalleryMenuFragment.CompactGalleryMenuListener, GalleryGridFragment.GalleryGridListener,
        ImagesFragment.GalleryFullListener, FavoritosMenuFragment.OnFavoritosMenuListener,
        FavoritesMenuFragment.FavoritesMenuListener, FavoritosGridFragment.OnFavoritosActionListener {
    /**
     * Tests compare its toString, for example [showPersonalPostales, showDefaultMenu], so the
     * order of the calls matters.
     */
    public final List<String> calls = new ArrayList<>();
    public Bundle opened;
    public int tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppCompatActivity requires an AppCompat theme, and it must be set before super.onCreate.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The id matches the container that show and the fragments look up.
        frame.setId(R.id.contenedorFragment);
        setContentView(frame);
    }

    public void show(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedorFragment, f).commitNow();
    }

    public void showSavedPostals(Bundle b) { opened = b; calls.add("showSavedPostals"); }
    public void onOpenPostal(Bundle b) { opened = b; calls.add("onOpenPostal"); }
    public void showOrigenMarcosDialog(Bundle b) { opened = b; calls.add("showOrigenMarcosDialog"); }
    public void openEditor(Bundle b) { opened = b; calls.add("openEditor"); }
    public void showPersonalPostales() { calls.add("showPersonalPostales"); }
    public void showDefaultMenu() { calls.add("showDefaultMenu"); }
    public void showFavoritesMenu() { calls.add("showFavoritesMenu"); }
    public void updateMenuVisibility() { calls.add("updateMenuVisibility"); }
    /**
     * Always false, so any fragment asking sees the full layout.
     */
    public boolean isCompactVersion() { return false; }
    public String getNativeAdUnitId() { return null; }
    /**
     * The gallery and favourites getters and setters share the single tab field, so setting one
     * tab also changes the other.
     */
    public int getGalleryTab() { return tab; }
    public void setGalleryTab(int t) { tab = t; }
    public int getFavoritosTab() { return tab; }
    public void setFavoritosTab(int t) { tab = t; }
    /**
     * The banner, resource and ad callbacks do nothing here.
     */
    public void hideBanner(RelativeLayout l) { }
    public void showBanner(RelativeLayout l) { }
    public void releaseResources() { }
    public void refreshAds() { }
}
