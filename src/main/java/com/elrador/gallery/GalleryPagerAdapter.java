/*
 * Supplies the gallery pager's pages, one for each non-empty folder among Galeria/postales and
 * Galeria/marcos in the app's external files directory. The constructor counts the pages and
 * records their titles once, so files added or removed later change neither until a new adapter is
 * made. getItem builds each page from its title. In compact mode the page is an ImagesFragment
 * given that folder's Photo list; otherwise it is a GalleryGridFragment that lists the folder
 * itself from the "tipo" title.
 */
package com.elrador.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sade.frasesamor2.R;
import com.elrador.imagenes.online.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set by the caller: true gives ImagesFragment pages, false gives GalleryGridFragment pages.
     */
    private boolean compactMode = false;
    private List<String> tabTitles = new ArrayList<>();
    private ArrayList<Photo> postcardImages = new ArrayList<>();
    private ArrayList<Photo> frameImages = new ArrayList<>();
    File galleryDir;
    File postcardsDir;
    File framesDir;
    int tabCount;
    Context context;

    public GalleryPagerAdapter(FragmentManager fm, Context context, boolean compactMode){
        super(fm);

        this.compactMode = compactMode;
        this.context = context;
        galleryDir = new File(context.getExternalFilesDir(null), "Galeria");
        postcardsDir = new File(galleryDir, "postales");
        framesDir = new File(galleryDir, "marcos");
        // The folders are made if they do not exist, so each one can be listed and counted below.
        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }
        if (!postcardsDir.exists()) {
            postcardsDir.mkdirs();
        }
        if (!framesDir.exists()) {
            framesDir.mkdirs();
        }
        // Titles are added postales first, so an index into tabTitles equals the page position.
        // For example, with only marcos non-empty the count is 1 and page 0 is titled marcos.
        tabCount=0;
        if(postcardsDir.listFiles().length!=0) {
            tabCount++;
            tabTitles.add(context.getString(R.string.tituloTipoPostales));
        }
        if(framesDir.listFiles().length!=0) {
            tabCount++;
            tabTitles.add(context.getString(R.string.tituloTipoMarcos));
        }
    }

    @Override
    public int getCount(){
        return tabCount;
    }

    @Override
    public Fragment getItem(int position){
        Bundle bundle=new Bundle();
        // "tipo" holds the resource title. GalleryGridFragment and the checks below load images
        // only when that text equals the localized postales or marcos title, ignoring case.
        bundle.putString("tipo", tabTitles.get(position));
        Fragment f;
        String category = tabTitles.get(position);

        // In compact mode the folder is listed here and its Photo list goes into the bundle as
        // "lista".
        if (compactMode) {
            if (category.compareToIgnoreCase(context.getString(R.string.tituloTipoPostales)) == 0) {
                File[] files = postcardsDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        Photo photo = new Photo();
                        photo.setSelected(true);
                        photo.setExtra(files[i].getPath());
                        postcardImages.add(photo);
                    }
                }
                bundle.putSerializable("lista",postcardImages);
            }
            else if (category.compareToIgnoreCase(context.getString(R.string.tituloTipoMarcos)) == 0) {
                File[] files = framesDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        Photo photo = new Photo();
                        photo.setSelected(true);
                        photo.setExtra(files[i].getPath());
                        frameImages.add(photo);
                    }
                }
                bundle.putSerializable("lista",frameImages);
            }
            // Each compact page opens at position 0, with "categoria" set to the same title as
            // "tipo".
            bundle.putInt("posicion", 0);
            bundle.putString("categoria",getPageTitle(position).toString());
            f = ImagesFragment.newInstance(bundle);
        }
        else {
            // A grid page gets only "tipo" and lists its folder in its own onCreate.
            f = GalleryGridFragment.newInstance(bundle);
        }
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position){
        // The position must be below the page count, since it indexes the stored title list.
        return tabTitles.get(position);
    }

}
