/*
 * Supplies one page fragment per postcard album for the postales menu ViewPager. The album list
 * and page count are fixed when the adapter is built. In compact mode each page is a
 * PostalesFullFragment holding the album's photos; otherwise it is a PostalesGridFragment given
 * only the album name. Page titles are album names, which become the tab texts.
 */
package com.elrador.postales;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;

import java.util.ArrayList;
import java.util.List;

public class PostalesPagerAdapter extends FragmentStatePagerAdapter {


    private List<Album> categories = new ArrayList<>();
    FragmentManager fragmentManager;
    int count;
    private ArrayList<Photo> currentItems;
    private boolean compactMode = false;


    public PostalesPagerAdapter(FragmentManager fm, boolean compactMode) {
        super(fm);

        // The list is not reloaded, so count keeps this size for the adapter's lifetime.
        categories = AppController.getInstance().getAlbumStore().loadPostales();
        this.compactMode = compactMode;
        this.fragmentManager = fm;
        count = categories.size();

    }


    @Override
    public int getCount() {
        return count;

    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;
        Bundle args = new Bundle();


        args.putString("nombre", categories.get(index).getName());

        // In compact mode, PostalesFullFragment gets the album's photos starting at position 0.
        // Otherwise PostalesGridFragment gets only the album name.
        if (compactMode) {
            // Fetched anew for each page that is built, so currentItems holds only the album
            // fetched last.
            currentItems = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPostalPhotos(categories.get(index).getName());
            args.putInt("posicion", 0);
            args.putSerializable("lista", currentItems);
            args.putString("categoria", categories.get(index).getName());
            fragment = PostalesFullFragment.newInstance(args);
        } else {
            fragment = PostalesGridFragment.newInstance(args);

        }


        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }


}
