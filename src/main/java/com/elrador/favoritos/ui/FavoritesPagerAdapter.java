/*
 * Builds one pager page for each favorites category that has items in the album store, always in
 * the order postcards, frames, then text-only strings. The constructor counts the non-empty
 * categories and records their titles, and getCount, getItem and getPageTitle all read those same
 * titles by position, so a page's type is decided by its title text, not by a fixed index. In
 * compact mode getItem picks a viewer fragment for that type and reloads its list from the store;
 * otherwise every page is a grid fragment told only its type. The page count is fixed when the
 * adapter is built.
 */
package com.elrador.favoritos.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.frames.FrameFragment;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.postales.PostalesFullFragment;

import java.util.ArrayList;
import java.util.List;

	public class FavoritesPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Always equals tabTitles.size(), since each non-empty category bumps both together; with
		 * postcards and texts but no frames, count is 2 and the titles are postcards then texts.
		 */
		int count; // numero de categorias disponibles

		// items
		ArrayList<Photo> photoItems;
		ArrayList<Album> stickersItems;
		ArrayList<String> textosItems;

		private boolean compactMode = false; // modo compacto
		private Context context;
		/**
		 * These three lists only decide in the constructor whether a category gets a page; getItem
		 * reloads its data from the store instead of reading them.
		 */
		private List<Photo> postalesPage = new ArrayList<Photo>();
		private List<Photo> marcosPage = new ArrayList<Photo>();
		private List<String> textosPage = new ArrayList<String>();
		private List<String> tabTitles = new ArrayList<String>();

	FragmentManager fragmentManager;
		// Constructor
		public FavoritesPagerAdapter(Context context, FragmentManager fm,
                                     boolean compactMode) {
			super(fm);
			this.compactMode = compactMode;
			this.fragmentManager = fm;
			this.context = context;

			// A category with a null or empty list gets no page, so with all three empty count
			// stays 0 and the pager has no pages.
			this.count=0;

			postalesPage = AppController.getInstance().getAlbumStore().getPhotos(this.context.getString(R.string.tituloTipoPostales));
			if(postalesPage != null && postalesPage.size() >0) {
				this.count++;
				tabTitles.add(this.context.getString(R.string.tituloTipoPostales));
			}

			marcosPage = AppController.getInstance().getAlbumStore().getPhotos(this.context.getString(R.string.tituloTipoMarcos));
			if(marcosPage != null && marcosPage.size() >0) {
				this.count++;
				tabTitles.add(this.context.getString(R.string.tituloTipoMarcos));
			}

			textosPage = AppController.getInstance().getAlbumStore().loadStrings(this.context.getString(R.string.tituloTipoSoloTexto));
			if(textosPage != null && textosPage.size() >0) {
				this.count++;
				tabTitles.add(this.context.getString(R.string.tituloTipoSoloTexto));
			}
		}

		// Devuelve el numero de paginas
		@Override
		public int getCount() {
			return count;
		}

		// Devuelve el fragment correspondiente a la posicion
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle argumentos = new Bundle();
			// position must be below count, or tabTitles.get throws IndexOutOfBoundsException.
			argumentos.putString("tipo", tabTitles.get(position));

			// In compact mode the page type follows the title text. Otherwise every page is a
			// FavoritosGridFragment that gets only "tipo".
			if (compactMode) {
				argumentos.putString("categoria", tabTitles.get(position));

				// compareToIgnoreCase returning 0 means the title matches the postcards string
				// regardless of letter case.
				if (tabTitles.get(position).compareToIgnoreCase(context.getString(R.string.tituloTipoPostales)) == 0) {
					// The list is fetched again on each call, so a page built later reflects store
					// changes made since the constructor ran; photoItems is overwritten by every
					// call.
					photoItems = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(tabTitles.get(position));

					argumentos.putSerializable("lista", photoItems);
					argumentos.putInt("posicion",0);
					argumentos.putBoolean("veniomos_de_favoritos", true);
					fragment = PostalesFullFragment.newInstance(argumentos);
				}
				else if (tabTitles.get(position).compareToIgnoreCase(context.getString(R.string.tituloTipoMarcos)) == 0) {
					photoItems = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(tabTitles.get(position));
					// Frame pages also carry the sticker albums under "lista_stickers" alongside
					// the frame photos.
					stickersItems = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();

					argumentos.putSerializable("lista", photoItems);
					argumentos.putSerializable("lista_stickers", stickersItems);
					argumentos.putString("categoria", tabTitles.get(position));
					argumentos.putInt("posicion",0);
					argumentos.putBoolean("veniomos_de_favoritos", true);

					fragment = FrameFragment.newInstance(argumentos);
				}
				else if (tabTitles.get(position).compareToIgnoreCase(context.getString(R.string.tituloTipoSoloTexto)) == 0) {
					// Text pages receive their strings under "lista" and get no
					// "veniomos_de_favoritos" flag.
					textosItems = (ArrayList<String>) AppController.getInstance().getAlbumStore().loadStrings(tabTitles.get(position));
					argumentos.putSerializable("lista", textosItems);
					argumentos.putInt("posicion",0);
					fragment = FavoritosGridFragment.newInstance(argumentos);
				}
			}
			else {
				fragment = FavoritosGridFragment.newInstance(argumentos);
			}
			// In compact mode this is null when the title matches none of the three type strings.
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}
	}
