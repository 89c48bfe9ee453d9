/*
 * Supplies one page per frame category from the album store, titled with the category name.
 * getItem builds each page on demand: in compact mode a FrameFragment with that category's photos,
 * the sticker list and start index 0; otherwise a MarcosGridFragment given only the name, which
 * loads its own lists. As a FragmentStatePagerAdapter, it may drop off-screen pages and build them
 * again through getItem.
 */
package com.elrador.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;

import java.util.ArrayList;
import java.util.List;

public class MarcosPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Overwritten on each compact getItem call, so these fields hold only the lists of the
         * last page built.
         */
        private ArrayList<Photo> images;
        private ArrayList<Album> stickers;
        private boolean compactMode = false;
        private List<Album> categories = new ArrayList<>();
        /**
         * Set once from categories.size() in the constructor and returned by getCount.
         */
        int pageCount;

        public MarcosPagerAdapter(FragmentManager fm, boolean compactMode) {
            super(fm);
            categories = AppController.getInstance().getAlbumStore().loadMarcos();
            this.compactMode=compactMode;
            this.pageCount = categories.size();
        }

    @Override
    public int getCount() {
        return pageCount;
    }
    @Override
    public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            // "nombre" is the only key grid pages need; the compact branch adds the rest.
            bundle.putString("nombre",categories.get(position).getName());
            Fragment fragment;
            if (compactMode) {
                images = (ArrayList) AppController.getInstance().getAlbumStore().getMarcoPhotos(categories.get(position).getName());
                stickers = (ArrayList) AppController.getInstance().getAlbumStore().loadStickers();
                bundle.putSerializable("lista", images);
                bundle.putSerializable("lista_stickers", stickers);
                bundle.putString("categoria", categories.get(position).getName());
                bundle.putInt("posicion", 0);
                fragment = FrameFragment.newInstance(bundle);
            } else{
                fragment = MarcosGridFragment.newInstance(bundle);
            }

            return fragment;

        }


    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }


    }
