package com.elrador.postales;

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
import com.elrador.dialogs.CategoryDialog;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Compact menu: tabs are built by hand from album names, with no pager. A single
 * PostalesFullFragment in R.id.contenedorFragment gets new arguments on each tab change.
 */
public class PostalesCompactMenuFragment extends BaseFragment implements CategoryDialog.CategoryListener {



    private PostalesCompactMenuListener listener;

    private ArrayList<Album> categories = new ArrayList<Album>();
    private ArrayList<Photo> currentItems;
    TabLayout tabLayout;
    CategoryDialog sourcesDialog;
    /**
     * Static and separate from PostalesMenuFragment.currentTab. It is shared by all instances of
     * this fragment.
     */
    public static int currentTab = 0;
    /**
     * Tab positions index straight into this list, so it must keep the order used to build the
     * tabs.
     */
    private List<Album> tabCategories = new ArrayList<Album>();

    PostalesFullFragment viewerFragment;

    public interface PostalesCompactMenuListener {

        void setPostalesTab(int index);
        void openDrawer();
        void refreshAds();
        void closeDrawerIfOpen();
        int getPostalesTab();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement PostalesCompactMenuListener. Otherwise the failure
            // is only logged and listener stays null.
            listener = (PostalesCompactMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentPostalesMenu", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }


    public PostalesCompactMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set. A missing "permiso_ventana" flag counts as true.
        Bundle args  = getArguments();
        boolean permisoVentana = args.getBoolean("permiso_ventana", true);


        if (permisoVentana) {
            categories = (ArrayList) AppController.getInstance().getAlbumStore().loadPostales();

            // The dialog opens on its own only with at least four albums.
            if (categories.size() >= 4) {
                showSourcesDialog();
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_postales_menu_compacta, container, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loaded here on every view creation, even when onCreate skipped loading categories.
        tabCategories = AppController.getInstance().getAlbumStore().loadPostales();

        tabLayout = rootView.findViewById(R.id.appbartabscategorias);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tab x carries the name of album x, so a tab position maps back to tabCategories without a
        // lookup.
        for (int x = 0; x < tabCategories.size(); x++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabCategories.get(x).getName()));
        }

        // getPostalesTab() must be below the album count, or getTabAt returns null and select() has
        // no tab.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(listener.getPostalesTab());

        if (tabLayout.getTabCount() == 1) tabLayout.setVisibility(View.GONE);

        selectedTab.select();
        currentTab = selectedTab.getPosition();

        // The tab selected above is chosen before this listener is set, so that first selection
        // does not run it (currentTab is recorded just above). viewerFragment is only assigned
        // later, in onViewCreated.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                currentTab = tab.getPosition();
                listener.setPostalesTab(currentTab);
                listener.refreshAds();
                // Photos are looked up by album name. "posicion" 0 starts the viewer at its first
                // item on every tab change.
                currentItems = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPostalPhotos(tabCategories.get(currentTab).getName());

                Bundle args = new Bundle();
                args.putSerializable("lista", currentItems);
                args.putString("categoria", tabCategories.get(currentTab).getName());
                args.putInt("posicion", 0);

                viewerFragment.restoreState(args);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    /**
     * Runs after onCreateView, so tabCategories is filled and the tabs exist before the viewer is
     * built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int initialTab = listener.getPostalesTab();

        FragmentManager fm = getChildFragmentManager();

        // Uses the same keys as the tab listener, plus "nombre", so the first viewer matches what a
        // later tab change would pass.
        currentItems = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPostalPhotos(tabCategories.get(initialTab).getName());
        Bundle args = new Bundle();
        args.putString("nombre", tabCategories.get(initialTab).getName());
        args.putSerializable("lista", currentItems);
        args.putString("categoria", tabCategories.get(initialTab).getName());
        args.putInt("posicion", 0);
        viewerFragment = PostalesFullFragment.newInstance(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contenedorFragment, viewerFragment);
        ft.commit();
    }

    /**
     * sourcesDialog is neither dismissed nor cleared here, so showSourcesDialog reuses the same
     * instance.
     */
    @Override
    public void onBackPressed() {
        listener.setPostalesTab(currentTab);
        listener.openDrawer();
    }

    public void showSourcesDialog() {

        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (sourcesDialog == null)
            sourcesDialog = new CategoryDialog();

        sourcesDialog.setTargetFragment(PostalesCompactMenuFragment.this, 0);
        sourcesDialog.show(fm, "tagFuentes");

    }

    @Override
    public void onCategorySelected(String nombre) {

        sourcesDialog.dismiss();

        // Case-insensitive match on tab text; the first match ends the loop. With no match,
        // nothing changes and the listener is not called.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            String titulo = (String) tab.getText();

            if (nombre.compareToIgnoreCase(titulo) == 0) {
                tab.select();
                listener.closeDrawerIfOpen();
                // ends the search
                index = tabLayout.getTabCount();
            }
        }
    }

}
