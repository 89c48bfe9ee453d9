/*
 * Shows a scrollable tab row of fondos categories above one embedded PostalEditorFragment, while
 * the host activity, through CompactMenuListener, keeps which tab is current. onCreateView builds
 * the editor for the host's tab. Each later tab choice stores the new index in the host and hands
 * the same editor a new bundle for that category through restoreState. onBackPressed writes the
 * static selectedTab back to the host and asks it to refresh its menu.
 */
package com.elrador.editor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CompactMenuFragment extends BaseFragment {
    private CompactMenuListener listener;
    /**
     * Static, so it is shared by every instance of this class and outlives any one of them. It
     * starts at 0 and changes only when a tab is selected.
     */
    public static int selectedTab = 0;
    ArrayList<Photo> imageList;
    ArrayList<Album> stickerList;
    private List<Album> categories = new ArrayList<Album>();

    PostalEditorFragment editorFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, only a log line is written and
            // listener stays null, so onCreateView throws at its first listener call.
            listener = (CompactMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentEditorMenu", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        View v = inflater.inflate(R.layout.fragment_editor_menu_compacta, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Categories must be non-empty, and the host's getFondosTab must index into them, or
        // categories.get below throws.
        categories = AppController.getInstance().getAlbumStore().loadFondos();
        View editorHolder = v.findViewById(R.id.contenedorFragment);

        TabLayout appBarTabs = v.findViewById(R.id.appbartabscategorias);
        appBarTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        for(int i = 0;i < categories.size();i++){
            appBarTabs.addTab(appBarTabs.newTab().setText(categories.get(i).getName()));
        }

        // A single category hides the tab row, leaving only the editor.
        if(appBarTabs.getTabCount() == 1)
            appBarTabs.setVisibility(View.GONE);
        // Selected before the listener is set, so it marks the host's tab without reloading.
        appBarTabs.getTabAt(listener.getFondosTab()).select();

        appBarTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reuses the existing editor fragment through restoreState and does not start a new
                // transaction. editorFragment is assigned further down, before this method returns.
                Bundle bundle = new Bundle();
                selectedTab = tab.getPosition();
                // The host stores the index, so a recreated view opens on this tab when
                // onCreateView reads it back.
                listener.setFondosTab(selectedTab);
                imageList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getFondoPhotos(categories.get(selectedTab).getName());
                stickerList = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
                bundle.putString("nombre",categories.get(selectedTab).getName());
                bundle.putSerializable("lista", imageList);
                bundle.putString("categoria",categories.get(selectedTab).getName());
                // Each tab change restarts the editor at the first image of the new category.
                bundle.putInt("posicion",0);
                bundle.putBoolean("versionCompacta",true);
                editorFragment.restoreState(bundle);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The same host index drives the selected tab above and the editor's first category, so
        // both start in step. An index of 2, for example, needs at least three categories.
        int category = listener.getFondosTab();
        imageList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getFondoPhotos(categories.get(category).getName());
        stickerList = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
        Bundle editorArguments = new Bundle();
        editorArguments.putString("nombre", categories.get(category).getName());
        editorArguments.putSerializable("lista", imageList);
        editorArguments.putSerializable("lista_stickers",stickerList);
        editorArguments.putString("categoria",categories.get(category).getName());
        editorArguments.putInt("posicion",0);
        editorArguments.putBoolean("versionCompacta",true);
        editorFragment = PostalEditorFragment.newInstance(editorArguments);

        // The editor is put through this fragment's child manager. The container id comes from
        // this fragment's inflated view; replace drops the editor a former view of this fragment
        // left there.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(editorHolder.getId(), editorFragment);
        fragmentTransaction.commit();

        return v;
    }

    @Override
    public void onBackPressed() {
        // Reports the static selectedTab. If no tab was chosen here, that is the value left by
        // another instance, or 0.
        listener.setFondosTab(selectedTab);
        listener.updateMenuVisibility();
    }

    /**
     * Implemented by the host activity. getFondosTab must return a valid category index, and
     * setFondosTab receives each newly selected one.
     */
    public interface CompactMenuListener{
        int getFondosTab();
        void setFondosTab(int newTab);
        void updateMenuVisibility();
    }
}
