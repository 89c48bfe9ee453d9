/*
 * Shows all frame categories as swipeable pages with a scrollable tab strip; MarcosPagerAdapter
 * builds each page through the child fragment manager. The host activity implements
 * MarcosMenuListener and chooses compact or grid pages. It also keeps the selected tab across
 * views. On creation the host's tab is selected; later selections update the static selectedTab
 * and the host, then move the pager. Back press reports the index and asks the host to refresh
 * menu visibility.
 */
package com.elrador.frames;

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

public class MarcosMenuFragment extends BaseFragment {
    private MarcosMenuListener listener;
    /**
     * Static, shared by every instance; written only when a tab is selected.
     */
    public static int selectedTab = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MarcosMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentMarcosMenu",
                    "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        View rootView = inflater.inflate(R.layout.fragment_marcos_menu, container, false);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        ViewPager viewPager = rootView.findViewById(R.id.viewpagerMarcos);
        // The pages live in this fragment's view, hence the child fragment manager.
        viewPager.setAdapter(new MarcosPagerAdapter(childFragmentManager, listener.isCompactVersion()));
        TabLayout tabLayout = rootView.findViewById(R.id.appbartabscategorias);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Builds one tab per adapter page, so the tab count equals the category count and tab
        // titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // getMarcosTab() must be below the tab count, because select() is called on the tab
        // returned here.
        TabLayout.Tab tab = tabLayout.getTabAt(listener.getMarcosTab());
        if(tabLayout.getTabCount()==1){
            tabLayout.setVisibility(View.GONE);
        }
        tab.select();
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                listener.setMarcosTab(selectedTab);
                // The parent call moves the pager to the tapped page; without it a tab tap would
                // change only the recorded index.
                super.onTabSelected(tab);
            }



        });


        return rootView;
    }

    @Override
    public void onBackPressed() {
        listener.setMarcosTab(selectedTab);
        listener.updateMenuVisibility();
    }

    public interface MarcosMenuListener {

        int getMarcosTab();

        boolean isCompactVersion();

        void setMarcosTab(int newTab);

        void updateMenuVisibility();
    }

}
