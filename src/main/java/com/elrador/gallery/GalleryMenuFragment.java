/*
 * Builds the full gallery screen: a ViewPager fed by GalleryPagerAdapter, with one page per
 * non-empty folder, and a TabLayout tied to that pager. The host activity, cast to
 * GalleryMenuListener, says whether compact pages are used, keeps the tab index between visits and
 * handles back. The stored index picks the starting tab. Each later selection records the index in
 * selectedTab and in the listener, then lets the pager follow.
 */
package com.elrador.gallery;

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

public class GalleryMenuFragment extends BaseFragment {

    /**
     * This is static, so it is shared by all instances and outlives a recreated fragment. It is
     * written on every tab selection and resent by onBackPressed.
     */
    public static int selectedTab=0;
    private GalleryMenuListener listener;
    public interface GalleryMenuListener {
        void setGalleryTab(int position);
        void showPersonalPostales();
        boolean isCompactVersion();
        int getGalleryTab();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is logged and leaves listener null.
            listener = (GalleryMenuListener) activity;
        }
        catch(ClassCastException cce)
        {
            Log.e("FragmentGaleriaMenu","El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        final View rootView = inflater.inflate(R.layout.fragment_galeria_menu, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FragmentManager fm = getChildFragmentManager();
        ViewPager viewPager = rootView.findViewById(R.id.viewpagerGaleria);
        // The listener's compact flag decides whether pages are ImagesFragment lists or
        // GalleryGridFragment grids.
        viewPager.setAdapter(new GalleryPagerAdapter(fm, getActivity(), listener.isCompactVersion()));
        TabLayout tabs = rootView.findViewById(R.id.appbartabscategorias);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tabs are made from the adapter's page titles, so there is one tab for each non-empty
        // folder.
        tabs.setupWithViewPager(viewPager);
        // A stored index past the last tab (a folder emptied since) falls back to the first tab.
        TabLayout.Tab tab = tabs.getTabAt(listener.getGalleryTab()<tabs.getTabCount() ? listener.getGalleryTab() : 0);
        // With a single tab there is nothing to choose, so the tab strip is hidden.
        if(tabs.getTabCount()==1)
            tabs.setVisibility(View.GONE);
        selectedTab = tab.getPosition();
        // The tab is selected before the custom listener is set, so this first selection is not
        // written back to the listener.
        tab.select();
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab=tab.getPosition();
                listener.setGalleryTab(selectedTab);
                // The superclass call moves the pager to the selected tab after the index is
                // recorded.
                super.onTabSelected(tab);
            }
        });
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // The current tab is saved in the listener before the personal postales screen is shown.
        listener.setGalleryTab(selectedTab);
        listener.showPersonalPostales();
    }
}
