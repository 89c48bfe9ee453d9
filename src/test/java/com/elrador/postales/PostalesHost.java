/*
 * Minimal AppCompat activity that hosts the postales fragments in tests. It sets a single
 * FrameLayout as content and implements every listener interface those fragments call back
 * through. Most callbacks do nothing. The tab index and the compact flag are plain fields that
 * tests can set or read, and opening a postal swaps a new viewer into the same container.
 */
package com.elrador.postales;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sade.frasesamor2.R;

/** Test host for the postales screens: records what they ask of MainActivity. */
public class PostalesHost extends AppCompatActivity implements PostalesMenuFragment.PostalesMenuListener,
        PostalesCompactMenuFragment.PostalesCompactMenuListener, PostalesGridFragment.PostalesGridListener,
        PostalesFullFragment.PostalesFullListener {

    /**
     * Id given to the content FrameLayout and used as the container in show.
     */
    static final int CONTENT = 0x7f7f0001;
    int tab = 0;
    boolean compact = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the AppCompat widgets pick it up. A Toolbar is
        // installed as the support action bar so fragments have a bar for their menus.
        setTheme(R.style.kit_azul);
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT);
        setContentView(content);
        setSupportActionBar(new Toolbar(this));
    }

    void show(Fragment fragment) {
        // commitNow runs the replace synchronously, so the fragment's view exists when show
        // returns; tests call getView straight after.
        getSupportFragmentManager().beginTransaction().replace(CONTENT, fragment).commitNow();
    }

    @Override public void closeDrawerIfOpen() { }
    /**
     * Records the last tab a menu reported, so tests can assert on the selected category index.
     */
    @Override public void setPostalesTab(int index) { tab = index; }
    @Override public int getPostalesTab() { return tab; }
    @Override public void openDrawer() { }
    @Override public void refreshAds() { }
    /**
     * Read by the fragments to choose the compact layout; tests set it through hostWithAlbums.
     */
    @Override public boolean isCompactVersion() { return compact; }
    @Override public void onOpenPostal(Bundle args) { show(PostalesFullFragment.newInstance(args)); }
    @Override public String getNativeAdUnitId() { return null; }
    @Override public void hideBanner(RelativeLayout banner) { }
    @Override public void releaseResources() { }
    @Override public void showPostalesMenu(Boolean abrirVentana) { }
    @Override public void openEditor(Bundle extra) { }
    @Override public void updateMenuVisibility() { }
    @Override public void showFavoritesMenu() { }
    @Override public void showBanner(RelativeLayout banner) { }
}
