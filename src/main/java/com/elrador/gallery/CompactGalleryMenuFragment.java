/*
 * Builds a compact gallery screen. On creation it turns each file in the app's external
 * "Galeria/postales" and "Galeria/marcos" folders into a Photo list, one list per folder. Its view
 * adds one tab for each non-empty list and hosts a single ImagesFragment in a child container. The
 * host activity, cast to CompactGalleryMenuListener in onAttach, stores the chosen tab index:
 * onCreateView reads it to pick the starting tab, and each tab selection writes it back. A tab
 * change does not replace the child fragment; it passes a new argument Bundle to restoreState on
 * the same ImagesFragment.
 */
package com.elrador.gallery;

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
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.BaseFragment;

import java.io.File;
import java.util.ArrayList;

public class CompactGalleryMenuFragment extends BaseFragment {

    /**
     * Being static, the value is shared by every instance and survives a recreated fragment. It
     * holds the position of the current tab and is handed back to the listener when back is
     * pressed.
     */
    public static int selectedTab=0;
    private CompactGalleryMenuListener listener;
    ImagesFragment contentFragment;
    ArrayList<Photo> postcards = new ArrayList<>();
    ArrayList<Photo> frames = new ArrayList<>();

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the activity does not implement the interface, the cast fails, the error is
            // logged and listener stays null.
            listener = (CompactGalleryMenuListener) activity;
        }
        catch(ClassCastException cce)
        {
            Log.e("FragmentGaleriaMenu","El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each folder is made if it does not exist, so the folders are there before they are
        // listed below.
        File galleryDir = new File(getActivity().getExternalFilesDir(null), "Galeria");
        File postales = new File(galleryDir, "postales");
        File marcos = new File(galleryDir, "marcos");
        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }
        if (!postales.exists()) {
            postales.mkdirs();
        }
        if (!marcos.exists()) {
            marcos.mkdirs();
        }
        File[] postalesFiles = postales.listFiles();
        for (int i = 0; i < postalesFiles.length; i++) {
            if (postalesFiles[i] != null) {
                Photo photo = new Photo();
                // Each entry of the folder becomes one Photo marked selected, with its path kept
                // in extra. listFiles does not filter, so a subfolder would be added as well.
                photo.setSelected(true);
                photo.setExtra(postalesFiles[i].getPath());
                postcards.add(photo);
            }
        }
        File[] marcosFiles = marcos.listFiles();
        for (int i = 0; i < marcosFiles.length; i++) {
            if (marcosFiles[i] != null) {
                Photo photo = new Photo();
                photo.setSelected(true);
                photo.setExtra(marcosFiles[i].getPath());
                frames.add(photo);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        final View rootView = inflater.inflate(R.layout.fragment_galeria_menu_compacta, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FragmentManager fm = getChildFragmentManager();
        final View fragmentContainer = rootView.findViewById(R.id.contenedorFragment);
        TabLayout tabs = rootView.findViewById(R.id.appbartabscategorias);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tabs are added postales first, then marcos. With both folders non-empty, postales is
        // position 0 and marcos is 1; with only one non-empty, that one is position 0.
        if(postcards.size()>0) {
            TabLayout.Tab postalesTab = tabs.newTab();
            postalesTab.setText(getString(R.string.tituloTipoPostales));
            tabs.addTab(postalesTab);
        }
        if(frames.size()>0)
        {
            TabLayout.Tab marcosTab = tabs.newTab();
            marcosTab.setText(getString(R.string.tituloTipoMarcos));
            tabs.addTab(marcosTab);
        }
        // The stored index is used only while it is below the tab count. For example, a stored 1
        // with only the postales tab gives a count of 1, so tab 0 is kept.
        TabLayout.Tab tab = tabs.getTabAt(0);
        if (listener.getGalleryTab()<tabs.getTabCount()) {
            tab = tabs.getTabAt(listener.getGalleryTab());
        }
        // With a single tab there is nothing to choose, so the tab strip is hidden.
        if(tabs.getTabCount()==1)
            tabs.setVisibility(View.GONE);
        // The starting tab is selected before the tab listener is set, so this select does not
        // reach onTabSelected, which would call restoreState while contentFragment is still unset.
        selectedTab = tab.getPosition();
        tab.select();
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab=tab.getPosition();
                listener.setGalleryTab(selectedTab);
                // The tab text is matched against both localized titles, ignoring case. The
                // matching list goes in as "lista" and the position resets to 0 for the existing
                // child fragment.
                String category = tab.getText().toString();
                Bundle arguments = new Bundle();
                arguments.putString("categoria", category);
                arguments.putInt("posicion", 0);
                if (category.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0)
                    arguments.putSerializable("lista", postcards);
                else if (category.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0) {
                    arguments.putSerializable("lista", frames);
                }
                contentFragment.restoreState(arguments);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // These first arguments come from the starting tab. Unlike the ones built on a tab change,
        // they also carry "nombre".
        Bundle arguments = new Bundle();
        String category = tab.getText().toString();
        arguments.putString("nombre", category);
        arguments.putString("categoria",category);
        arguments.putInt("posicion", 0);
        if (category.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0)
            arguments.putSerializable("lista",postcards);
        else if (category.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0) {
            arguments.putSerializable("lista", frames);
        }
        // The child fragment is added only here; later tab changes reuse it through restoreState.
        contentFragment = ImagesFragment.newInstance(arguments);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragmentContainer.getId(),contentFragment);
        ft.commit();
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // The current tab is saved in the listener before it is asked to show the personal
        // postales screen, so a later visit opens on the same tab.
        listener.setGalleryTab(selectedTab);
        listener.showPersonalPostales();
    }

    public interface CompactGalleryMenuListener {
        void setGalleryTab(int position);
        void showPersonalPostales();
        int getGalleryTab();
    }
}
