/*
 * Hosts the favourites screen: a view pager of favourite types with a scrollable tab bar, built on
 * the child fragment manager and the host's compact flag. The first tab comes from the index the
 * host stores, and every later tab change is written both to the static selectedTab and to the
 * host. A back press saves the tab the same way before asking the host to show the favourites
 * menu.
 */
package com.elrador.favoritos.ui;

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
import com.elrador.utils.BaseFragment;

public class FavoritosMenuFragment extends BaseFragment {

    /**
     * Static, so the last chosen tab is shared by every instance of this fragment.
     */
    public static int selectedTab = 0;
    private OnFavoritosMenuListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On a ClassCastException only an error is logged and listener stays null.
        try {
            listener = (OnFavoritosMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentFavoritosMenu", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        View rootView = inflater.inflate(R.layout.fragment_favoritos_menu, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The child manager keeps the pager's pages owned by this fragment.
        FragmentManager allCategoriesFragmentManager = getChildFragmentManager();
        ViewPager viewPager = rootView.findViewById(R.id.viewpagerFavoritos);
        FavoritesPagerAdapter viewPagerAdapter = new FavoritesPagerAdapter(getActivity(), allCategoriesFragmentManager, listener.isCompactVersion());
        viewPager.setAdapter(viewPagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.appbartabscategorias);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        // A stored index past the last tab (a type emptied since) falls back to the first tab.
        TabLayout.Tab tab = tabLayout.getTabAt(listener.getFavoritosTab() < tabLayout.getTabCount() ? listener.getFavoritosTab() : 0);

        // With a single type the tab bar is hidden and only its page shows.
        if (tabLayout.getTabCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // Recorded by hand because the tab listener set below is not attached yet when this tab is
        // selected.
        selectedTab = tab.getPosition();
        tab.select();
        // Subclasses the pager's own tab listener, so the super call still moves the pager to the
        // chosen page.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                listener.setFavoritosTab(selectedTab);
                super.onTabSelected(tab);
            }
        });

        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Saves the current tab with the host before going back to the favourites menu.
        listener.setFavoritosTab(selectedTab);
        listener.showFavoritesMenu();
    }

    public interface OnFavoritosMenuListener {
        boolean isCompactVersion();
        int getFavoritosTab();
        void setFavoritosTab(int position);
        void showFavoritesMenu();
    }

}
