package com.elrador.editor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with one page per fondos category, shown either as an image editor page or as a grid.
 */
public class FavoritosPagerAdapter extends FragmentStatePagerAdapter {

    private boolean showImages = false;
    private List<Album> categories = new ArrayList<Album>();
    int pageCount;
    ArrayList<Photo> images;
    ArrayList<Album> stickers;

    /**
     * Fondos categories are read once here and pageCount is fixed at their size, so later
     * changes to the fondos are not reflected until a new adapter is built.
     */
    public FavoritosPagerAdapter(FragmentManager fragmentManager, boolean showImages) {
        super(fragmentManager);
        categories = AppController.getInstance().getAlbumStore().loadFondos();
        pageCount = categories.size();
        this.showImages = showImages;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page;
        Bundle argumentos = new Bundle();
        argumentos.putString("nombre", categories.get(position).getName());
        if (showImages) {
            // In image mode each page gets its category's fondo images, the full sticker list
            // and a start position of 0. The fields are overwritten on every call, so they hold
            // the last page built.
            images = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getFondoPhotos(categories.get(position).getName());
            stickers = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
            argumentos.putSerializable("lista", images);
            argumentos.putSerializable("lista_stickers", stickers);
            argumentos.putString("categoria", categories.get(position).getName());
            argumentos.putInt("posicion", 0);
            page = PostalEditorFragment.newInstance(argumentos);
        }
        else {
            page = EditorGridFragment.newInstance(argumentos);
        }
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

}
