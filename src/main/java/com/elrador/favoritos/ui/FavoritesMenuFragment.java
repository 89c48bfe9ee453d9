package com.elrador.favoritos.ui;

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
import com.elrador.frames.FrameFragment;
import com.elrador.postales.PostalesFullFragment;
import com.elrador.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites screen. It builds one tab for each favorite category that has entries, in the order
 * postales, marcos, textos, and skips empty ones. Tab indexes therefore shift when a category
 * becomes empty: with no marcos, textos is index 1, not 2.
 */
public class FavoritesMenuFragment extends BaseFragment {
	View rootView;
	ArrayList<Photo> photoList;
	ArrayList<Album> stickersList;
	ArrayList<String> textosList;
	private List<Photo> postalesItems = new ArrayList<Photo>();
	private List<Photo> marcosItems = new ArrayList<Photo>();
	private List<String> textosItems = new ArrayList<String>();
	private List<String> tabTitles = new ArrayList<String>();
	private FavoritesMenuListener listener;
	PostalesFullFragment postalesFragment;
	FrameFragment marcosFragment;
	FavoritosGridFragment textosFragment;
	/**
	 * Static, so the last chosen tab is shared by all instances and outlives this one. onBackPressed()
	 * hands it back to the listener.
	 */
	public static int selectedTab = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement FavoritesMenuListener, the cast failure is only
		// logged and listener stays null. onCreateView and onBackPressed() call it without a check.
		try {
			listener = (FavoritesMenuListener) activity;
		} catch (ClassCastException e) {
			Log.e("FragmentFavoritosMenu",
					"El Activity debe implementar la interfaz OnFragmentIterationListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null or empty list leaves the category out. The same resource strings are compared
		// later against tab text to pick the fragment, so titles and comparisons must stay in
		// sync.
		postalesItems = AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoPostales));
		if (postalesItems != null && postalesItems.size() > 0) {
			tabTitles.add(getString(R.string.tituloTipoPostales));
		}

		marcosItems = AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoMarcos));
		if (marcosItems != null && marcosItems.size() > 0) {
			tabTitles.add(getString(R.string.tituloTipoMarcos));
		}

        textosItems = AppController.getInstance().getAlbumStore().loadStrings(getString(R.string.tituloTipoSoloTexto));
        if (textosItems != null && textosItems.size() > 0) {
            tabTitles.add(getString(R.string.tituloTipoSoloTexto));
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((AppCompatActivity)getActivity()).getSupportActionBar().show();

		// Cargamos la interfaz del fragment (vamos al xml y lo convertimos a View)
		rootView = inflater.inflate(R.layout.fragment_favoritos_menu_compacta, container, false);

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActivity().getSupportFragmentManager();

		View contenedorFragmentsMenu = rootView.findViewById(R.id.contenedorFragment);

		TabLayout tabBar = rootView.findViewById(R.id.appbartabscategorias);
		tabBar.setTabMode(TabLayout.MODE_SCROLLABLE);

		// agregamos todas las categorias de la lista al TabLayout
		for (int i = 0; i < tabTitles.size(); i++) {
			tabBar.addTab(tabBar.newTab().setText(tabTitles.get(i)));
		}

		// seleccionamos el tab guardado o el primero si el guardado ya no existe
		TabLayout.Tab savedTab = tabBar.getTabAt(listener.getFavoritosTab());
		// A stored index past the last tab falls back to the first tab. For example, stored 2 with
		// only two tabs left (indexes 0..1) opens tab 0.
		if(listener.getFavoritosTab() >= tabBar.getTabCount())
			savedTab = tabBar.getTabAt(0);
		// With a single category the bar is hidden, but its content is still loaded below.
		if(tabBar.getTabCount() == 1){
			tabBar.setVisibility(View.GONE);
		}
		selectedTab = savedTab.getPosition();
		savedTab.select();

		// solo se crean las fragments si se hace click en el tab correspondiente.
		tabBar.setOnTabSelectedListener(
				new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabReselected(TabLayout.Tab tab) {

					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}

					// se activa si seleccionamos un tab (categoria)
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						// Kept both in the static field and through the listener so the choice
						// survives recreation of this fragment.
						selectedTab = tab.getPosition(); // guardamos la categoria seleccionada global

						listener.setFavoritosTab(selectedTab);

						String textoBoton = tab.getText().toString();
						// si tocamos en el tab de postales cargamos el fragment de visualizacion de postales.

						if(textoBoton.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0) {
							Bundle argumentosFragment = new Bundle();
							argumentosFragment.putString("nombre", textoBoton);
							argumentosFragment.putString("categoria", textoBoton);
							argumentosFragment.putInt("posicion",0);
							argumentosFragment.putBoolean("veniomos_de_favoritos",true);
							photoList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoPostales));
							argumentosFragment.putSerializable("lista", photoList);
							// creo el fragmento solo si no existe
							if(postalesFragment == null) postalesFragment = PostalesFullFragment.newInstance(argumentosFragment);

							// cargamos el fragment de galeria en vez del que ya estaba.
							FragmentManager fragmentManager = getChildFragmentManager();
							View contenedorFragment = rootView.findViewById(R.id.contenedorFragment);

							FragmentTransaction transaction = fragmentManager.beginTransaction();
							transaction.replace(contenedorFragment.getId(), postalesFragment);
							transaction.commit();
						}
						else if (textoBoton.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0)   {
							// listas de marcos y stickers.
							photoList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoMarcos));
							// Raw cast. The element type of loadStickers() is not checked here.
							stickersList = (ArrayList) AppController.getInstance().getAlbumStore().loadStickers();

							Bundle argumentosFragment = new Bundle();
							argumentosFragment.putString("nombre", textoBoton);
							argumentosFragment.putString("categoria", textoBoton);
							argumentosFragment.putInt("posicion",0);
							argumentosFragment.putBoolean("veniomos_de_favoritos",true);
							argumentosFragment.putSerializable("lista", photoList);
							argumentosFragment.putSerializable("lista_stickers", stickersList);

							if(marcosFragment == null) marcosFragment = FrameFragment.newInstance(argumentosFragment);

							// cargamos el fragment de galeria en vez del que ya estaba.
							FragmentManager fragmentManager = getChildFragmentManager();
							View contenedorFragment = rootView.findViewById(R.id.contenedorFragment);

							FragmentTransaction transaction = fragmentManager.beginTransaction();
							transaction.replace(contenedorFragment.getId(), marcosFragment);
							transaction.commit();
						}
				else if (textoBoton.compareToIgnoreCase(getString(R.string.tituloTipoSoloTexto)) == 0) {
					textosList =(ArrayList<String>) AppController.getInstance().getAlbumStore().loadStrings(getString(R.string.tituloTipoSoloTexto));
					Bundle bundle = new Bundle();
					bundle.putString("tipo",getString(R.string.tituloTipoSoloTexto));
					bundle.putSerializable("textos",textosList);
					bundle.putInt("posicion",0);
					if (textosFragment == null) textosFragment = FavoritosGridFragment.newInstance(bundle);
					// cargamos el fragment de galeria en vez del que ya estaba.
					FragmentManager fragmentManager = getChildFragmentManager();
					View contenedorFragment = rootView.findViewById(R.id.contenedorFragment);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(contenedorFragment.getId(), textosFragment);
					transaction.commit();
				}
					}
				}
		);

		// Initial load for the tab chosen above. It repeats the three branches of the tab
		// listener, so a change to one copy must be mirrored in the other.
		String textoBoton = savedTab.getText().toString();
		// cargamos el fragment correspondiente al tab seleccionado.

		if(textoBoton.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0) {
			Bundle argumentosFragment = new Bundle();
			argumentosFragment.putString("nombre", textoBoton);
			argumentosFragment.putString("categoria", textoBoton);
			argumentosFragment.putInt("posicion",0);
			argumentosFragment.putBoolean("veniomos_de_favoritos",true);
			photoList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoPostales));
			argumentosFragment.putSerializable("lista", photoList);

			// creo el fragmento solo si no existe
			if(postalesFragment == null) postalesFragment = PostalesFullFragment.newInstance(argumentosFragment);

			// cargamos el fragment de galeria en vez del que ya estaba.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(contenedorFragmentsMenu.getId(), postalesFragment);
			transaction.commit();
		}
		else if (textoBoton.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0) {
			// listas de marcos y stickers.
			photoList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoMarcos));
			stickersList = (ArrayList) AppController.getInstance().getAlbumStore().loadStickers();

			Bundle argumentosFragment = new Bundle();
			argumentosFragment.putString("nombre", textoBoton);
			argumentosFragment.putString("categoria", textoBoton);
			argumentosFragment.putInt("posicion",0);
			argumentosFragment.putBoolean("veniomos_de_favoritos",true);
			argumentosFragment.putSerializable("lista", photoList);
			argumentosFragment.putSerializable("lista_stickers", stickersList);

			if(marcosFragment == null) marcosFragment = FrameFragment.newInstance(argumentosFragment);

			// cargamos el fragment de galeria en vez del que ya estaba.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(contenedorFragmentsMenu.getId(), marcosFragment);
			transaction.commit();
		}
		else if (textoBoton.compareToIgnoreCase(getString(R.string.tituloTipoSoloTexto)) == 0) {
			textosList =(ArrayList<String>) AppController.getInstance().getAlbumStore().loadStrings(getString(R.string.tituloTipoSoloTexto));
			Bundle bundle = new Bundle();
			bundle.putString("tipo",getString(R.string.tituloTipoSoloTexto));
			bundle.putSerializable("textos",textosList);
			bundle.putInt("posicion",0);

			if (textosFragment == null) textosFragment = FavoritosGridFragment.newInstance(bundle);
			// cargamos el fragment de galeria en vez del que ya estaba.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(contenedorFragmentsMenu.getId(), textosFragment);
			transaction.commit();
		}
		return rootView;
	}

	@Override
	public void onBackPressed() {
		// Pushes the static selection back before the activity rebuilds favorites. The new
		// instance then reopens the same tab, or the first one if that index no longer exists.
		listener.setFavoritosTab(selectedTab);
		listener.updateMenuVisibility();
	}

	/**
	 * Host contract. getFavoritosTab may return an index beyond the current tab count; onCreateView
	 * handles that case.
	 */
	public interface FavoritesMenuListener {
		public void updateMenuVisibility();
		public int getFavoritosTab();
		public void setFavoritosTab(int tab);
	}
}
