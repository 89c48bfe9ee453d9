/*
 * Shows frame photos one category at a time in a single embedded detail view, with one scrollable
 * tab per frame category loaded from the app's album store. When the view is created, it builds
 * the tabs and selects the index the host activity holds. It then adds a FrameFragment into the
 * container through the child fragment manager, with the category name, its photo list, the
 * sticker list, start index 0 and a compact flag. Later tab changes keep that same fragment: the
 * new index goes to the host, and fresh arguments are pushed into detailFragment through
 * restoreState. The host activity must implement CompactMenuListener, which keeps the selected tab
 * across views and is told on back press.
 */
package com.elrador.frames;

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

public class MarcosCompactMenuFragment extends BaseFragment {

    /**
     * Host activity cast in onAttach; every tab read and write and the back-press update go
     * through it, so it must be set before onCreateView runs.
     */
    private CompactMenuListener listener;
    private List<Album> categories = new ArrayList<>();
    /**
     * Static, so the last selected index is shared by every instance and outlives a single view;
     * it starts at 0 and is written only by onTabSelected.
     */
    public static int selectedTab = 0;
    ArrayList<Photo> images;
    ArrayList<Album> stickers;
    /**
     * Created in onCreateView and kept so the tab listener can refill the same fragment through
     * restoreState instead of committing a new transaction per tab.
     */
    FrameFragment detailFragment;


@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CompactMenuListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentMarcosMenu",
                    "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }



@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        View rootView = inflater.inflate(R.layout.fragment_marcos_menu_compacta, container, false);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The detail fragment is added through this fragment's child manager, into a container
        // inside this fragment's own view.
        FragmentManager fm = this.getChildFragmentManager();
        // The order of this list fixes the tab order: tab i stands for categories.get(i), which
        // the listener relies on when it turns tab.getPosition() into a category.
        this.categories = AppController.getInstance().getAlbumStore().loadMarcos();
        final View contenedorFragment = rootView.findViewById(R.id.contenedorFragment);
        TabLayout tabLayout = rootView.findViewById(R.id.appbartabscategorias);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for(int i = 0; i<categories.size(); i++){
            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }
        // getMarcosTab() must be below categories.size(). It indexes both the tabs and
        // categories below.
        TabLayout.Tab tab = tabLayout.getTabAt(listener.getMarcosTab());
        // With a single category there is nothing to switch, so the strip is hidden; that one tab
        // is still selected below.
        if(tabLayout.getTabCount()==1){
            tabLayout.setVisibility(View.GONE);
        }
        // This runs before the listener is set, so the initial selection does not reach
        // onTabSelected or restoreState; the detail fragment gets its first arguments further down
        // instead.
        tab.select();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: tapping the third tab gives position 2, stored both here and in the
                // host so a later view reopens on the same category.
                selectedTab = tab.getPosition();
                listener.setMarcosTab(selectedTab);
                images= (ArrayList) AppController.getInstance().getAlbumStore().getMarcoPhotos(categories.get(selectedTab).getName());
                stickers = (ArrayList) AppController.getInstance().getAlbumStore().loadStickers();
                Bundle args = new Bundle();
                args.putString("nombre",categories.get(selectedTab).getName());
                args.putSerializable("lista", images);
                args.putString("categoria", categories.get(selectedTab).getName());
                // A tab switch always restarts the detail view at the first photo of the new
                // category.
                args.putInt("posicion", 0);
                args.putBoolean("versionCompacta",true);
                detailFragment.restoreState(args);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });
        int pos = listener.getMarcosTab();
        images= (ArrayList) AppController.getInstance().getAlbumStore().getMarcoPhotos(categories.get(pos).getName());
        stickers = (ArrayList) AppController.getInstance().getAlbumStore().loadStickers();
        // The fragment's own arguments are reused and the keys below overwrite theirs, so any
        // other keys the caller passed also reach the detail fragment.
        Bundle args = this.getArguments();
        if(args==null){
            args = new Bundle();
        }
        args.putString("nombre",categories.get(pos).getName());
        args.putSerializable("lista", images);
        args.putSerializable("lista_stickers", stickers);
        args.putString("categoria", categories.get(pos).getName());
        args.putInt("posicion", 0);
        args.putBoolean("versionCompacta",true);
        detailFragment = FrameFragment.newInstance(args);
        // replace drops the detail fragment a former view of this fragment left in the container.
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(contenedorFragment.getId(), detailFragment);
        fragmentTransaction.commit();

        return rootView;
    }

    @Override
    public void onBackPressed() {
        // If no tab was tapped in this instance, this reports whatever the static field last held,
        // 0 at first.
        listener.setMarcosTab(selectedTab);
        listener.updateMenuVisibility();
    }

    public interface CompactMenuListener {

        int getMarcosTab();

        void setMarcosTab(int newTab);

        void updateMenuVisibility();
    }

}
