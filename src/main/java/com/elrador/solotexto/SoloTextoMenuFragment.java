package com.elrador.solotexto;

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

/**
 * Tabbed menu of text categories, with one SoloTextoGridFragment page per category from
 * SoloTextoPagerAdapter.
 */
public class SoloTextoMenuFragment extends BaseFragment {

    private SoloTextoMenuListener listener;

    /**
     * Static, shared by all instances, and separate from the Postales menus' own currentTab.
     */
    public static int currentTab = 0;



    public interface SoloTextoMenuListener {

        void setSoloTextoTab(int index);
        void openDrawer();
        void refreshAds();
        int getSoloTextoTab();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement SoloTextoMenuListener. Otherwise the failure is
            // only logged and listener stays null.
            listener = (SoloTextoMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentMarcosMenu", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }


    public SoloTextoMenuFragment() {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_solotexto_menu, container, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FragmentManager fm = getChildFragmentManager();
        ViewPager viewPager = rootView.findViewById(R.id.viewpagerSoloTexto);

        viewPager.setAdapter(new SoloTextoPagerAdapter(getActivity(), fm));

        final TabLayout tabLayout = rootView.findViewById(R.id.appbartabscategorias);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

        // getSoloTextoTab() must be a valid index. Unlike the Postales menus, the tab strip stays
        // visible with one tab.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(listener.getSoloTextoTab());
        selectedTab.select();
        // The listener below is set after this selection, so the tab shown is recorded here.
        currentTab = selectedTab.getPosition();

        // Only setSoloTextoTab is called here. refreshAds runs only from onBackPressed.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                currentTab = tab.getPosition();
                listener.setSoloTextoTab(currentTab);

                super.onTabSelected(tab);
            }
        });


        return rootView;
    }


    /**
     * Order: ad refresh first, then the current tab index, then the drawer opens.
     */
    @Override
    public void onBackPressed() {
        listener.refreshAds();
        listener.setSoloTextoTab(currentTab);
        listener.openDrawer();
    }
}
