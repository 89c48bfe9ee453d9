/*
 * Shows fondos pages in a ViewPager with a synced tab row; the host tells the pager adapter
 * whether to use the compact version. The first tab comes from the host's getFondosTab. Each later
 * selection is saved in the static selectedTab and in the host, and a back press writes
 * selectedTab back and asks the host to refresh its menu.
 */
package com.elrador.editor;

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

public class MenuFragment extends BaseFragment{

    private MenuListener listener;
    /**
     * Static, so it is shared by all instances and outlives any one of them; it is separate from
     * CompactMenuFragment.selectedTab.
     */
    public static int selectedTab = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentEditorMenu", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    public interface MenuListener{
        int getFondosTab();
        void setFondosTab(int newTab);
        void updateMenuVisibility();
        boolean isCompactVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        View v = inflater.inflate(R.layout.fragment_editor_menu, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FragmentManager childManager = getChildFragmentManager();

        ViewPager viewPager = v.findViewById(R.id.viewpagerFondos);
        viewPager.setAdapter(new FavoritosPagerAdapter(childManager,listener.isCompactVersion()));

        TabLayout appBarTabs = v.findViewById(R.id.appbartabscategorias);
        appBarTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        appBarTabs.setupWithViewPager(viewPager);
        // getTabAt returns null for an index outside the tab count, e.g. with no fondos
        // category at all; then no tab is selected.
        TabLayout.Tab initialTab = appBarTabs.getTabAt(listener.getFondosTab());
        // With only one category the tab row is hidden, and only the pager is shown.
        if(appBarTabs.getTabCount() == 1)
            appBarTabs.setVisibility(View.GONE);
        if(initialTab != null)
            initialTab.select();


        // Installed after the initial select, so that select does not write to the host.
        // super.onTabSelected moves the pager to the chosen page.
        appBarTabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                listener.setFondosTab(selectedTab);
                super.onTabSelected(tab);
            }
        });

        return v;
    }

    @Override
    public void onBackPressed() {
        listener.setFondosTab(selectedTab);
        listener.updateMenuVisibility();
    }
}
