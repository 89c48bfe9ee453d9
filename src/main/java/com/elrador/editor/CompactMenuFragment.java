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
import com.elrador.imagenes.online.OnlineCategory;
import com.elrador.imagenes.online.OnlineImage;
import com.elrador.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one PostalEditorFragment whose contents are swapped when the tab changes, with no pager.
 * The host must implement CompactMenuListener.
 */
public class CompactMenuFragment extends BaseFragment {
    private CompactMenuListener listener;
    /**
     * Static and separate from MenuFragment.selectedTab, so the two menus track their tabs
     * independently.
     */
    public static int selectedTab = 0;
    ArrayList<OnlineImage> imageList;
    ArrayList<OnlineCategory> stickerList;
    private List<OnlineCategory> categories = new ArrayList<OnlineCategory>();

    PostalEditorFragment gridFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        ((AppCompatActivity) getActivity()).f().b();
        View v = inflater.inflate(R.layout.fragment_editor_menu_compacta, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getChildFragmentManager();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Categories must be non-empty, and the host's getSelectedTab must index into them, or
        // categories.get below throws.
        categories = AppController.getInstance().getAlbumStore().getCategories();
        View gridFragmentHolder = v.findViewById(R.id.contenedorFragment);

        TabLayout appBarTabs = (TabLayout) v.findViewById(R.id.appbartabscategorias);
        appBarTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        for(int i = 0;i < categories.size();i++){
            appBarTabs.a(appBarTabs.newTab().a(categories.get(i).getName()));
        }

        if(appBarTabs.getTabCount() == 1)
            appBarTabs.setVisibility(View.GONE);

        appBarTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {
                // Reuses the existing grid fragment through restoreState and does not start a new
                // transaction. gridFragment is assigned further down, before this method returns.
                Bundle bundle = new Bundle();
                selectedTab = tab.getPosition();
                listener.onTabChanged(selectedTab);
                imageList = (ArrayList<OnlineImage>) AppController.getInstance().getAlbumStore().getImagesByCategory(categories.get(selectedTab).getName());
                stickerList = (ArrayList<OnlineCategory>) AppController.getInstance().getAlbumStore().getStickers();
                bundle.putString("nombre",categories.get(selectedTab).getName());
                bundle.putSerializable("lista", imageList);
                bundle.putString("categoria",categories.get(selectedTab).getName());
                // Each tab change starts at the first image of the new category.
                bundle.putInt("posicion",0);
                bundle.putBoolean("versionCompacta",true);
                gridFragment.restoreState(bundle);
            }

            @Override
            public void b(TabLayout.Tab tab) {
            }

            @Override
            public void c(TabLayout.Tab tab) {

            }
        });

        // The initial category comes from the host, not from selectedTab.
        int category = listener.getSelectedTab();
        imageList = (ArrayList<OnlineImage>) AppController.getInstance().getAlbumStore().getImagesByCategory(categories.get(category).getName());
        stickerList = (ArrayList<OnlineCategory>) AppController.getInstance().getAlbumStore().getStickers();
        Bundle gridArguments = new Bundle();
        gridArguments.putString("nombre", categories.get(category).getName());
        gridArguments.putSerializable("lista", imageList);
        gridArguments.putSerializable("lista_stickers",stickerList);
        gridArguments.putString("categoria",categories.get(category).getName());
        gridArguments.putInt("posicion",0);
        gridArguments.putBoolean("versionCompacta",true);
        gridFragment = new PostalEditorFragment();
        gridFragment = PostalEditorFragment.newInstance(gridArguments);

        // The grid is added through the activity's fragment manager. The container id comes from
        // this fragment's inflated view.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.a(gridFragmentHolder.getId(), gridFragment);
        fragmentTransaction.b();

        return v;
    }

    /**
     * Sends the last selected tab to the host again, then asks the host to refresh.
     */
    @Override
    public void refresh() {
        listener.onTabChanged(selectedTab);
        listener.onRefreshRequested();
    }

    public interface CompactMenuListener{
        int getSelectedTab();
        void onTabChanged(int newTab);
        void onRefreshRequested();
    }
}
