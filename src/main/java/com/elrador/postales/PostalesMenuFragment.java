/*
 * Shows the postcard albums as scrollable tabs over a ViewPager, one page per album, and reports
 * tab changes to the hosting activity through PostalesMenuListener. The activity supplies the
 * starting tab and the compact flag that decides the page type. Each user tab change stores the
 * index, refreshes ads and turns the pager. When the "permiso_ventana" argument allows it and
 * there are at least four albums, a CategoryDialog opens, and a name picked there selects the
 * matching tab. Back stores the tab, drops the dialog and opens the drawer.
 */
package com.elrador.postales;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.dialogs.CategoryDialog;
import com.elrador.imagenes.online.Album;
import com.elrador.utils.BaseFragment;

import java.util.ArrayList;

public class PostalesMenuFragment extends BaseFragment implements CategoryDialog.CategoryListener {



    /**
     * Set in onAttach from the host activity. Every tab, back and dialog event calls into it, so
     * the activity must implement PostalesMenuListener.
     */
    private PostalesMenuListener listener;

    private ArrayList<Album> categories = new ArrayList<Album>();
    TabLayout tabLayout;
    CategoryDialog sourcesDialog;
    /**
     * Static, so one value is shared by all instances and outlives the fragment. It is written on
     * the initial selection and on each later tab change.
     */
    public static int currentTab = 0;

    public interface PostalesMenuListener {
        public void closeDrawerIfOpen();
        void setPostalesTab(int index);
        void openDrawer();
        void refreshAds();
        int getPostalesTab();
        boolean isCompactVersion();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PostalesMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentPostalesMenu", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }


    public PostalesMenuFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args  = getArguments();
        // A missing flag counts as true, so the dialog check runs unless the caller passes false.
        boolean permisoVentana = args.getBoolean("permiso_ventana", true);


        if (permisoVentana) {
            // Loaded here only to count the albums, since the pager adapter loads its own list.
            // With 4 or more albums the dialog opens; with 3 it does not.
            categories = (ArrayList) AppController.getInstance().getAlbumStore().loadPostales();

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
        final View rootView = inflater.inflate(R.layout.fragment_postales_menu, container, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FragmentManager fm = getChildFragmentManager();
        ViewPager viewPager = rootView.findViewById(R.id.viewpagerPostales);

        // Compact mode is read once, when the adapter is built, and decides the page fragment type
        // for every page.
        viewPager.setAdapter(new PostalesPagerAdapter(fm, listener.isCompactVersion()));

        tabLayout = rootView.findViewById(R.id.appbartabscategorias);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Builds one tab per adapter page, titled by getPageTitle. The tab text is therefore the
        // album name that onCategorySelected compares against.
        tabLayout.setupWithViewPager(viewPager);

        // getPostalesTab() must be a valid tab index. getTabAt returns null when out of range, and
        // select() below needs a tab.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(listener.getPostalesTab());

        if (tabLayout.getTabCount() == 1) tabLayout.setVisibility(View.GONE);

        selectedTab.select();
        // The listener below is set after this selection, so the tab shown is recorded here.
        currentTab = selectedTab.getPosition();

        // Extends the pager-linked listener, whose onTabSelected moves the ViewPager to the chosen
        // tab. Without the super call the tab would change but the page would not.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                currentTab = tab.getPosition();
                listener.setPostalesTab(currentTab);
                listener.refreshAds();

                super.onTabSelected(tab);
            }
        });

        return rootView;
    }

    @Override
    public void onBackPressed() {
        listener.setPostalesTab(currentTab);
        // Clearing the reference makes the next showSourcesDialog build a new dialog instead of
        // reusing the dismissed one.
        if (sourcesDialog != null) {
            sourcesDialog.dismiss();
            sourcesDialog = null;
        }
        listener.openDrawer();
    }

    public void onStart() {
        super.onStart();
    }

    public void showSourcesDialog() {

        // Uses the activity's fragment manager rather than the child one, so the activity hosts
        // the dialog.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // The dialog is reused while the reference is kept; onBackPressed clears it.
        if (sourcesDialog == null)
            sourcesDialog = new CategoryDialog();

        sourcesDialog.setTargetFragment(PostalesMenuFragment.this, 0);
        sourcesDialog.show(fm, "tagFuentes");

    }

    @Override
    public void onCategorySelected(String nombre) {

        // Relies on showSourcesDialog having run first; otherwise sourcesDialog is null here.
        sourcesDialog.dismiss();

        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            String titulo = (String) tab.getText();

            // The match ignores case, so "amor" selects a tab titled "Amor". Selecting it runs the
            // tab listener, which records the index, refreshes ads and turns the pager. Setting
            // index to the tab count stops the loop at the first match, so with duplicate titles
            // only the first tab is chosen. When nothing matches, the selection stays as it was.
            if (nombre.compareToIgnoreCase(titulo) == 0) {
                tab.select();
                listener.closeDrawerIfOpen();
                // ends the search
                index = tabLayout.getTabCount();
            }
        }
    }

}
