/*
 * Hosts the app's main screen: a navigation drawer and one content frame whose screens are
 * fragments, plus the dialogs that sync content and pick image or frame sources. On creation it
 * reads a private preferences file and then sets up ads, theme, locale and the drawer, in that
 * order. On a fresh start it opens a full-sync dialog, and that dialog's callback checks each
 * album category and then opens the default menu. Each content menu opens only once its categories
 * are flagged as synced; otherwise an album-sync dialog starts, and its finish callback reopens
 * the menu. The many listener interfaces let fragments and dialogs call back here to navigate,
 * show or hide ads, store tab positions and save settings, while every ad call goes through one
 * AdManager that follows the activity lifecycle.
 */
package com.elrador.plantilla;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sade.frasesamor2.R;
import com.elrador.ads.AdManager;
import com.elrador.app.AppController;
import com.elrador.dialogs.AlbumsSyncDialog;
import com.elrador.dialogs.ConfigDialog;
import com.elrador.dialogs.ContactDialog;
import com.elrador.dialogs.FrameSourceDialog;
import com.elrador.dialogs.FullSyncDialog;
import com.elrador.dialogs.HiddenMenuDialog;
import com.elrador.dialogs.ImageSourceDialog;
import com.elrador.dialogs.SocialDialog;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.editor.CompactMenuFragment;
import com.elrador.editor.EditorGridFragment;
import com.elrador.editor.MenuFragment;
import com.elrador.editor.PostalEditorFragment;
import com.elrador.favoritos.ui.FavoritesMenuFragment;
import com.elrador.favoritos.ui.FavoritosGridFragment;
import com.elrador.favoritos.ui.FavoritosMenuFragment;
import com.elrador.gallery.CompactGalleryMenuFragment;
import com.elrador.gallery.GalleryGridFragment;
import com.elrador.gallery.GalleryMenuFragment;
import com.elrador.gallery.ImagesFragment;
import com.elrador.frames.FrameFragment;
import com.elrador.frames.MarcosCompactMenuFragment;
import com.elrador.frames.MarcosGridFragment;
import com.elrador.frames.MarcosMenuFragment;
import com.elrador.postales.PostalesCompactMenuFragment;
import com.elrador.postales.PostalesFullFragment;
import com.elrador.postales.PostalesGridFragment;
import com.elrador.postales.PostalesMenuFragment;
import com.elrador.solotexto.SoloTextoGridFragment;
import com.elrador.solotexto.SoloTextoMenuFragment;
import com.elrador.utils.BaseFragment;
import com.elrador.utils.CustomFontSpan;
import com.elrador.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each listener interface lets a fragment or dialog call back into this activity, so navigation
 * between screens is decided here and not inside the fragments.
 */
public class MainActivity extends AppCompatActivity implements ConfigDialog.SettingsListener, ImageSourceDialog.ImageSourceListener, FrameSourceDialog.FrameSourceListener,
		HiddenMenuDialog.MenuListener, AlbumsSyncDialog.AlbumsSyncListener, FullSyncDialog.FullSyncListener, PostalEditorFragment.EditorListener, EditorGridFragment.GridListener,
		MenuFragment.MenuListener, CompactMenuFragment.CompactMenuListener, FavoritosGridFragment.OnFavoritosActionListener, FavoritosMenuFragment.OnFavoritosMenuListener,
		FavoritesMenuFragment.FavoritesMenuListener, ImagesFragment.GalleryFullListener,
		GalleryGridFragment.GalleryGridListener, GalleryMenuFragment.GalleryMenuListener, CompactGalleryMenuFragment.CompactGalleryMenuListener, FrameFragment.FrameFragmentListener,
		MarcosGridFragment.MarcosGridListener, MarcosMenuFragment.MarcosMenuListener,
		MarcosCompactMenuFragment.CompactMenuListener, PostalesFullFragment.PostalesFullListener, PostalesGridFragment.PostalesGridListener, PostalesMenuFragment.PostalesMenuListener,
		PostalesCompactMenuFragment.PostalesCompactMenuListener,
		SoloTextoGridFragment.SoloTextoGridListener, SoloTextoMenuFragment.SoloTextoMenuListener, PortadaFragment.PortadaListener {
	/**
	 * Ad unit ids are read from preferences in loadPreferences; a key that is absent leaves the
	 * field null. initAds passes most of them to AdManager, and getNativeAdUnitId returns
	 * nativeIdMopub.
	 */
	private String idMobFoxBanner ;
	private String idMobFoxInter ;
	private String interIdMopub ;
	private String bannerIdMopub ;
	private String nativeIdMopub ;
	private String idBannerFace ;
	private String idInterFace ;
	private String idNativeFace ;
	private String idBannerAdmob;
	private String idInterAdmob ;
	private String idNativeAdmob;
	/**
	 * Tutorial links read from preferences; showPortada passes the Spanish one when the device
	 * language code is "es" and the generic one otherwise.
	 */
	private String tutorialLinkEs;
	private String tutorialLinkGeneric;
	/**
	 * Spacing value handed to the AdManager constructor; it stays 0 on a new instance unless the
	 * "separador_anuncios" key exists.
	 */
	private int adSeparator;
	/**
	 * Colour name read from the "colorApp" preference key; applyTheme replaces it with savedStyle
	 * when a style was saved earlier.
	 */
	private String colorApp;
	private AdManager adManager;
	/**
	 * Style resource chosen by applyTheme from colorApp and applied with setTheme.
	 */
	private int themeStyle;
	private String idAppFacebook;
    /**
     * Cover album loaded in onCreate; findBestAlbumImage picks the drawer logo from its photos.
     */
    Album onlineAlbum;

	private DrawerLayout drawerLayout ;
	private boolean showRatingMessage=true;
	private List<String> fontNames = new ArrayList<String>();

	/**
	 * Read in loadPreferences and written back unchanged by savePreferences, so the stored value
	 * carries over between runs.
	 */
	private boolean cookiesAccepted = false;
	/**
	 * When true, the compact fragment variants are used, and the frames entry opens a source
	 * dialog instead of the frames menu.
	 */
	private boolean compactVersion = false;
	/**
	 * Style chosen in the settings dialog. When set it overrides colorApp, and it is stored under
	 * "estilo".
	 */
	private String savedStyle = null;
	/**
	 * Language code applied through setLocale before the layout is inflated; it is null when no
	 * "idioma" key is stored.
	 */
	private String language=null;

	/**
	 * Counts taps on the drawer logo; botonPulsadoMain sets it back to 0 when it reaches 15.
	 */
	int logoTapCount = 0;
	// se usa para llevar la cuenta de los sincronizados
	boolean allEditorsSynced=false;
	/**
	 * These flags start false on each new activity instance and are set only by syncContent, once
	 * a category has no unsynced album left.
	 */
	boolean postalesSynced=false;
	boolean marcosSynced=false;
	boolean stickersSynced=false;
	boolean fondosSynced=false;
	// Las request
	final int REQUEST_EDITOR=10;
	/**
	 * Request codes compared in onActivityResult; a result for REQUEST_EDITOR, REQUEST_MARCOS or
	 * REQUEST_GALLERY shows an interstitial.
	 */
	final int REQUEST_MARCOS=11;
	final int REQUEST_POSTALES=13;

	private final int REQUEST_GALLERY = 4;
	/**
	 * Volley image loader shared through AppController; it is fetched when the activity object is
	 * built, before onCreate runs.
	 */
	ImageLoader imageLoader=AppController.getInstance().getImageLoader();

	/**
	 * Defaults used until loadPreferences reads "publicidadActivada" and
	 * "protecionGoogleActivada"; initAds then passes them to AdManager.
	 */
	private boolean adsEnabled = true;
	private boolean googleProtectionEnabled = false;

	/**
	 * Tab positions kept for the menu fragments through the get/set methods below, so a fragment
	 * can restore its tab while this activity lives; they are not written to preferences.
	 */
	private int postalesTab = 0;
	private int marcosTab = 0;
	private int fondosTab = 0;
	private int galleryTab = 0;
	private int soloTextoTab = 0;
	private int favoritosTab = 0;

	/**
	 * Read from the "versionSinRandom" preference when that key exists.
	 */
	private boolean versionSinRandom=false;

	/**
	 * Set by updateMenuVisibility from whether any background (fondos) albums exist, and stored
	 * under "tieneEditor".
	 */
	private boolean hasEditor=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Punto de control", "Main on create");
		// Preferences must load first: initAds needs the ad ids and the separator, and applyTheme
		// and setLocale need the saved style and language.
		loadPreferences();
		// AdManager has to exist before applyTheme, because applyTheme calls savePreferences,
		// which reads the ads state from adManager.
		initAds();

		// Only on a fresh start: a recreation (e.g. while the camera is open) keeps the files the
		// screens and dialogs have put there.
		if (savedInstanceState == null)
			clearTempFolder();

		// The Facebook SDK is set up only when the stored app id is not empty; the id is set
		// first, then the SDK starts with the application context.
		if (idAppFacebook.compareTo("")!=0){
			// init the sdk of facebook
            com.facebook.FacebookSdk.setApplicationId(idAppFacebook);
            com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
		}

		// Log the hash keys
		logKeyHashes();

		// set the theme
		applyTheme();
		// idioma
		if (language != null) {
			// The locale has to change before setContentView so that the layout and the strings
			// read later resolve in the chosen language.
			setLocale(language);
		}

		// applyTheme ran earlier on purpose: setTheme only affects views inflated after it, and
		// this line inflates the whole layout.
		setContentView(R.layout.activity_main);
		final Toolbar toolbar = findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor takes effect only when the window draws the system bar backgrounds
			// and the translucent-status flag is cleared, so both flags are set before the colour.
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.negro));
		}
		// Titulo de la toolbar
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_menu);
		// The home icon is swapped for a menu icon; onOptionsItemSelected opens the drawer when it
		// is tapped.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitleWithFont(getString(R.string.app_name));
		drawerLayout = findViewById(R.id.drawer_layout);
		// cargamos las fuentes
		fontNames = MediaUtils.listTextFiles(this);

		if (fontNames!=null && fontNames.size()>0){
		}

		// findBestAlbumImage looks through this album's photos for the one matching the package
		// and language; when none matches, the logo keeps the default drawable set below.
		onlineAlbum = AppController.getInstance().getAlbumStore().loadPortada();
        Photo bestImage = findBestAlbumImage(onlineAlbum);

		// Configuramos la accion de pulsar en el navview
		final NavigationView navView = findViewById(R.id.navview);
		// The logo sits in the drawer header, so taps reach botonPulsadoMain with the view's id
		// logo_navview.
		NetworkImageView logoPortada=navView.getHeaderView(0).findViewById(R.id.logo_navview);
        logoPortada.setDefaultImageResId(R.drawable.logo);
        if (bestImage!=null){
           logoPortada.setImageUrl(bestImage.getSmallUrl(), imageLoader);
		}

		logoPortada.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				botonPulsadoMain(v);
			}
		});

		TextView versionapp=navView.getHeaderView(0).findViewById(R.id.nombreversion);
		// The label is "V. " plus the installed version name, or "V. 0" when the package lookup
		// fails.
		versionapp.setText("V. "+getVersionName());

		// Items are shown or hidden by the content present on this start; the same method runs
		// again from showDefaultMenu after the sync.
		updateMenuVisibility();

		navView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						int id = menuItem.getItemId();
						// Only entries that replace the content frame set this to true, so only
						// they get the checked mark and the toolbar title; entries that open a
						// dialog or another app leave both alone.
						boolean fragmentSeleccionado = false;
						Intent i;
						FragmentManager manager = getSupportFragmentManager();

						switch (id) {
						case R.id.tipoPostales:
							fragmentSeleccionado = true;
							showInterstitial();
							showPostalesMenu(true);
							break;

						case R.id.tipoMarcos:
							showInterstitial();
							// In compact mode frames start from the source dialog, so the drawer
							// item is not checked because no fragment replaced the content yet.
							if (compactVersion) {
								// si usamos la version compacta abrimos Dialog
								showOrigenMarcosDialog(null);
							} else {
								fragmentSeleccionado = true;
								showMarcosMenu();
							}
							break;

						case R.id.tipoEditor:
							// The editor always starts with a dialog that picks the image source,
							// so its drawer item is never checked here.
							fragmentSeleccionado = false;
							showInterstitial();
							showOrigenEditorDialog();
							break;
						case R.id.tipoSolotexto:
							fragmentSeleccionado = true;
							showInterstitial();
							showTextOnlyMenu();
							break;
						case R.id.tipoGaleriaPropia:
							fragmentSeleccionado = true;
							showInterstitial();
							showPersonalPostales();
							break;
						case R.id.tipoFavoritos:
							fragmentSeleccionado = true;
							showInterstitial();
							showFavoritesMenu();
							break;
						case R.id.recomendar_esta_app:
							shareApp();
							break;
						case R.id.valorar_app:
							rateApp();
							break;
						case R.id.otras_apps:
							i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(getString(R.string.LINK_MARKETTODASAPPS)));
							startActivity(i);
							break;
						case R.id.configuracion:
							DialogFragment newDialogFragment = new ConfigDialog();
							newDialogFragment.show(manager, "tagPersonalizado");
							break;
						case R.id.contacto:
							DialogFragment dialogContact = new ContactDialog();
							dialogContact.show(manager, "tagPersonalizado");
							break;
						case R.id.redes_sociales:
							SocialDialog dialogSocial = new SocialDialog();
							dialogSocial.show(manager, "tagPersonalizado");
							break;
						default:
							fragmentSeleccionado = false;
							break;
						}

						if (fragmentSeleccionado) {
							menuItem.setChecked(true);
							setTitleWithFont(menuItem.getTitle().toString());
						}
						// The drawer closes for every entry, including the ones that only open a
						// dialog or another app.
						drawerLayout.closeDrawers();
						return true;
					}
				});

		if (savedInstanceState == null) {
			// Only on a fresh start: a recreated activity keeps its current screen. The full-sync
			// dialog later calls onFullSyncFinished, which checks the albums and opens the default
			// menu.
			startFullSync();
		}
		// The interstitial is loaded on every creation so it is ready when a menu or a result asks
		// for it.
		adManager.loadInterstitial();
		adManager.checkAds();
	}

	/*
	 * Cada vez que se accede al contenido revisamos que todo este sincronizado, si hace falta pedimos la sincronizacion
	 */
	private void syncContent() {
		// Each category's flag is checked on its own; the first category found with unsynced
		// albums is the only one that gets a dialog on this call, because synchAlbum is shared by
		// all four blocks. Example: postales all synced, marcos with 2 unsynced and stickers with
		// 1 unsynced. postalesSynced becomes true; startSync runs on the two marcos and the one
		// sticker album; one dialog opens with the marcos list and tipo "marcos"; marcosSynced and
		// stickersSynced stay false, so a later call checks both again.
		if (allEditorsSynced==false){
			// si todos los editores estan sincronizados no hacemos nada sino revisamos editor por editor
			// empezamos con el editor de postales.
			boolean synchAlbum=false;
			if (postalesSynced==false){
				int postalesNoSynced=0;

				List<Album> contenidoPostales = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadPostales();
				if (contenidoPostales != null) {
					for (int i=0; i< contenidoPostales.size(); i++){
						if (contenidoPostales.get(i).isSynced()){

						}else{
							// hay album no sincronizado
							postalesNoSynced++;
							// Sync starts on every unsynced album found, even when the dialog
							// belongs to an earlier category.
							contenidoPostales.get(i).startSync();
							if (synchAlbum==false){
								synchAlbum=true;
								// The whole category list goes to the dialog, and the tipo string
								// comes back in onAlbumsSyncFinished to pick the menu that
								// reopens.
								showAlbumsSync((ArrayList<Album>) contenidoPostales,"postales");
							}
						}
					}
				}

				// A category counts as synced only when a pass finds zero unsynced albums; a null
				// list also gives zero and so marks the category as synced.
				if (postalesNoSynced==0){
					// si no hay sin sincronizar podemos decir que estan todos sincronizados y darlo por bueno
					postalesSynced=true;
				}
			}else{
				Log.d("CONTENIDO", "Control contenido todas las postales estan sincronizadas");
			}
			if (marcosSynced==false){
				int marcosNoSynced=0;

				List<Album> contenidoMarcos = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadMarcos();
				if (contenidoMarcos != null) {
					for (int i=0; i< contenidoMarcos.size(); i++){
						if (contenidoMarcos.get(i).isSynced()){
						}else{
							// hay album no sincronizado
							marcosNoSynced++;
							contenidoMarcos.get(i).startSync();
							if (synchAlbum==false){
								synchAlbum=true;
								showAlbumsSync((ArrayList<Album>) contenidoMarcos,"marcos");
							}
						}
					}
				}

				if (marcosNoSynced==0){
					// si no hay sin sincronizar podemos decir que estan todos sincronizados y darlo por bueno
					marcosSynced=true;
				}

			}else{
				Log.d("CONTENIDO", "Control contenido todos los marcos estan sincronizadas");
			}
			if (stickersSynced==false){
				int stickersNoSynced=0;

				List<Album> contenidoStickers = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
				if (contenidoStickers != null) {
					for (int i=0; i< contenidoStickers.size(); i++){
						if (contenidoStickers.get(i).isSynced()){

						}else{
                            // hay album no sincronizado
                            // empezamos al sincronizar alguno
                            stickersNoSynced++;
                            contenidoStickers.get(i).startSync();
                            if (synchAlbum==false){
                                synchAlbum=true;
								showAlbumsSync((ArrayList<Album>) contenidoStickers,"stickers");
							}
						}
					}
				}

				if (stickersNoSynced==0){
					// si no hay sin sincronizar podemos decir que estan todos sincronizados y darlo por bueno
					stickersSynced=true;
				}

			}else{
				Log.d("CONTENIDO", "Control contenido todas los STICKERs estan sincronizadas");
			}
			if (fondosSynced==false){
				int fondosNoSynced=0;

				List<Album> contenidoFondos = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadFondos();
				if (contenidoFondos != null) {
					for (int i=0; i< contenidoFondos.size(); i++){
						if (contenidoFondos.get(i).isSynced()){

						}else{
							// hay album no sincronizado
							// empezamos al sincronizar alguno
							fondosNoSynced++;
							contenidoFondos.get(i).startSync();
							if (synchAlbum==false){
								synchAlbum=true;
								showAlbumsSync((ArrayList<Album>) contenidoFondos,"fondos");
							}
						}
					}
				}

				if (fondosNoSynced==0){
					// si no hay sin sincronizar podemos decir que estan todos sincronizados y darlo por bueno
					fondosSynced=true;
				}

			} else{
				Log.d("CONTENIDO", "Control contenido todos los fondos estan sincronizadas");
			}
			// Once all four flags are true, later calls skip every check, because no code in this
			// class resets the flags.
			if (postalesSynced==true && marcosSynced==true && stickersSynced==true && fondosSynced==true){
				// todos los editores estan sincronizados
				allEditorsSynced=true;
			}

		}else{
			// si todos los editores estan sincronizados no hacemos nada
		}
	}

	private void setLocale(String lang) {
		// Sets both the JVM default locale and the base context's resource configuration, so
		// strings loaded afterwards use this language.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	private void applyTheme() {
		// A saved style wins over colorApp. Without one, the current colorApp becomes the saved
		// style, so the next start uses the same theme.
		if (savedStyle != null) {
			colorApp = savedStyle;
		} else {
			savedStyle = colorApp;
		}

		// Persists the style chosen above; this relies on adManager already existing, because
		// savePreferences reads its ads state.
		savePreferences();

		// Names are compared exactly, case included; any name not listed, such as "azul", falls
		// through to kit_azul.
		if (colorApp.compareTo("amarillo") == 0) {
			themeStyle = R.style.kit_amarillo;
		} else if (colorApp.compareTo("rosa") == 0) {
			themeStyle = R.style.kit_rosa;
		} else if (colorApp.compareTo("verde") == 0) {
			themeStyle = R.style.kit_verde;
		} else if (colorApp.compareTo("verde_rojo") == 0) {
			themeStyle = R.style.kit_verde_rojo;
		} else if (colorApp.compareTo("gris") == 0) {
			themeStyle = R.style.kit_gris;
		} else if (colorApp.compareTo("amarillo_verde") == 0) {
			themeStyle = R.style.kit_amarillo_verde;
		} else if (colorApp.compareTo("azul_verde") == 0) {
			themeStyle = R.style.kit_azul_verde;
		} else if (colorApp.compareTo("lila") == 0) {
			themeStyle = R.style.kit_lila;
		} else if (colorApp.compareTo("lila_orcuro") == 0) {
			themeStyle = R.style.kit_lila_orcuro;
		} else if (colorApp.compareTo("lila_claro") == 0) {
			themeStyle = R.style.kit_lila_claro;
		} else if (colorApp.compareTo("marron_naranja") == 0) {
			themeStyle = R.style.kit_marron_naranja;
		} else {
			themeStyle = R.style.kit_azul;
		}
		// setTheme has to run before setContentView in onCreate for the style to apply to the
		// inflated views.
		this.setTheme(themeStyle);
	}

	private void logKeyHashes() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Every signing certificate in the package info is hashed, so an app signed with
			// several keys logs several lines.
			for (Signature signature : info.signatures) {
				// "SHA" is the standard Java name for SHA-1. Base64.DEFAULT
				// appends a newline. One hash is logged per signing certificate.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			// Any other failure, for example while reading the signatures, is only logged, so
			// startup goes on.
			Log.e("exception", e.toString());
		}
	}

	private void initAds(){
		// modulo publicidad
		Log.e("PUBLICIDAD", "iniciamos modulo publicidad, si no estamos arrancando la app es k hay un problema deberiamos revisar que haya guardado las ids");

		// The separator value from preferences is given at construction; the two calls after it
		// pass the saved ads switches and the ad unit ids.
		adManager = new AdManager(this, this, adSeparator);
		adManager.setAdsEnabled(adsEnabled);
        adManager.setGoogleProtection(googleProtectionEnabled);
		adManager.configureAdIds(bannerIdMopub, interIdMopub, idBannerFace, idInterFace, idBannerAdmob, idInterAdmob, idMobFoxBanner, idMobFoxInter);
	}

	/**
	 * Invalida las opciones del menu en funcion del contenido (si hay postales marcos texto etc..)
	 */
	@Override
	public void updateMenuVisibility() {
		// Menu items are reached by position, so these indexes (0 postales, 1 marcos, 2 solo
		// texto, 3 editor, 4 own gallery, 5 favorites) must stay in line with the drawer menu
		// resource.
		NavigationView navView = findViewById(R.id.navview);
		if (navView != null) {
			Menu menu = navView.getMenu();
			List<Album> albumes;
			// tipopostales
			MenuItem menuItemPostales = menu.getItem(0);
			albumes = AppController.getInstance().getAlbumStore().loadPostales();
			if (albumes != null && albumes.size() > 0) {
				menuItemPostales.setVisible(true);
			} else {
				menuItemPostales.setVisible(false);
			}
			MenuItem menuItemMarcos = menu.getItem(1);
			albumes = AppController.getInstance().getAlbumStore().loadMarcos();
			if (albumes != null && albumes.size() > 0) {
				menuItemMarcos.setVisible(true);
			} else {
				menuItemMarcos.setVisible(false);
			}
			MenuItem menuItemSoloTexto = menu.getItem(2);
			// The text-only screen needs at least one entry in fontNames, which onCreate loads
			// through MediaUtils.listTextFiles.
			if (fontNames != null && fontNames.size() > 0) {
				menuItemSoloTexto.setVisible(true);
			} else {
				menuItemSoloTexto.setVisible(false);
			}
			MenuItem menuItemEditor = menu.getItem(3);
			albumes = AppController.getInstance().getAlbumStore().loadFondos();
			// Background albums decide whether the editor is offered; the answer is also stored as
			// hasEditor on each call, so the preferences file is written every time the menu is
			// refreshed.
			if (albumes != null && albumes.size() > 0) {
				menuItemEditor.setVisible(true);
				this.hasEditor=true;
				savePreferences();
			} else {
				menuItemEditor.setVisible(false);
				this.hasEditor=false;
				savePreferences();
			}
			MenuItem menuItemGaleriaPropia = menu.getItem(4);
            // Own creations live under Galeria/postales and Galeria/marcos in the app's external
            // files folder; listFiles returns null when a folder doesn't exist.
            File galeriaPostales = new File(this.getExternalFilesDir(null), "Galeria");
			File carpetaGaleriaPostales = new File(galeriaPostales, "postales");
			File carpetaGaleriaMarcos = new File(galeriaPostales, "marcos");

            File[] contenidoCarpetaPostales = carpetaGaleriaPostales.listFiles();
            File[] contenidoCarpetaMarcos = carpetaGaleriaMarcos.listFiles();

			// Since && binds tighter than ||, the item shows when either folder exists and holds
			// at least one entry.
			if (contenidoCarpetaPostales != null && contenidoCarpetaPostales.length != 0 || contenidoCarpetaMarcos != null
					&& contenidoCarpetaMarcos.length != 0) {
				menuItemGaleriaPropia.setVisible(true);
			} else {
				menuItemGaleriaPropia.setVisible(false);
			}
			MenuItem menuItemFavoritos = menu.getItem(5);
			// miramos si hay albumes de postales, marcos o solotexto
			if (AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoPostales)) != null) {
				menuItemFavoritos.setVisible(true);
			} else {
				if (AppController.getInstance().getAlbumStore().getPhotos(getString(R.string.tituloTipoMarcos)) != null) {
					menuItemFavoritos.setVisible(true);
				} else {
					if (AppController.getInstance().getAlbumStore().loadStrings(getString(R.string.tituloTipoSoloTexto)) != null) {
						menuItemFavoritos.setVisible(true);
					} else {
						menuItemFavoritos.setVisible(false);
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Punto de control", "Main on start");

		// Every lifecycle step below is forwarded to adManager; the pause, stop and destroy calls
		// run before super.
		adManager.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are read again on each resume, because a settings dialog may have changed
		// them in the meantime.
		loadPreferences();

		// A fresh AdManager is built here if none exists, so the resumeAds call below has an
		// instance to use.
		if (adManager==null){
			initAds();
		}
		Log.d("Punto de control", "Main on resume");

		adManager.resumeAds();
	}

	@Override
	public void onPause() {
		// modulo publicidad
		adManager.pauseAds();
		super.onPause();
	}

	@Override
	public void onStop() {
		adManager.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// modulo publicidad
		adManager.onDestroy();
		super.onDestroy();
	}

	/**
	 * Sets a custom typeface font as the ActionBar's title.
	 */
	private void setTitleWithFont(String titulo) {
		// The title font comes from the assets folder "fuentes". If no .ttf file is listed, or the
		// assets list fails, the title is not changed.
		List<String> fonts = this.listFontFiles(MainActivity.this);
		if (fonts != null && fonts.size() >= 1) {
			// The third font is used, or the last one when fewer exist. Example: two fonts [a.ttf,
			// b.ttf] give index min(2, 1) = 1, so b.ttf is used.
			String fontName = "fuentes/" + fonts.get(Math.min(2, fonts.size() - 1));
			SpannableString s = new SpannableString(titulo);
			// The span covers the whole title, from 0 to its length.
			s.setSpan(new CustomFontSpan(this, fontName), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getSupportActionBar().setTitle(s);
		}
	}

	public void botonPulsadoMain(View v) {
		// Controla los taps en el boton de portada y en el logo navview
		int id = v.getId();
		// The cover's start button goes straight to the postales menu and lets that menu's window
		// open.
		if (id == R.id.boton_portada_start) {
			showPostalesMenu(true);
		} else if (id == R.id.logo_navview) {
			// A tap on the logo (the cover album's picture) opens the cover screen, unless it is
			// already shown. After 15 taps the personalization dialog opens and the count restarts.
			if (getSupportFragmentManager().findFragmentByTag(PortadaFragment.class.getSimpleName()) == null) showPortada();
			logoTapCount++;
			if (logoTapCount == 15) {
				logoTapCount=0;
				adManager.showPersonalizationDialog(getSupportFragmentManager());
			}
		}
	}

	public void sendRatingEmail(Float calificacion, String comentario) {

		// Nothing is sent when the comment is empty. With a rating, the subject carries it and the
		// comment is the body; for example a rating of 4 gives the subject "<app name> valoracion:
		// 4.0". Without a rating, only a subject is set and the comment is left out.
		if (!comentario.isEmpty()) {
			if (calificacion != null) {
				// se manda un email con el mensaje
				String asuntoCalificacion = this.getString(R.string.app_name) + " valoracion: " + calificacion;

				Intent mailTo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "atencion@soporte.example", null));
				mailTo.putExtra(Intent.EXTRA_SUBJECT, asuntoCalificacion);
				mailTo.putExtra(Intent.EXTRA_TEXT, comentario);
				// ActivityNotFoundException means no installed app handles mailto links, and the
				// user gets a toast.
				try {
					startActivity(mailTo);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(getBaseContext(), "Error no existe ninguna app de correo", Toast.LENGTH_LONG).show();
				}
			} else {
				// ponemos la info de la app en el asunto del email
				Intent mailTo = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "atencion@soporte.example", null));

				mailTo.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) + " : ");
				try {
					startActivity(mailTo);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(getBaseContext(), "Error no existe ninguna app de correo", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void showOrigenEditorDialog() {
		// Any dialog still shown under the same tag is removed in the same transaction, so
		// repeated taps don't stack two source dialogs.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_escogerOrigenEditor");
		if (prev != null) {
			ft.remove(prev);
		}
		// With the transaction on the back stack, Back dismisses the dialog; show(ft, tag) then
		// adds the dialog and commits.
		ft.addToBackStack(null);
		// Creamos y mostramos el dialogo
		DialogFragment newFragment = ImageSourceDialog.newInstance();
		newFragment.show(ft, "dialog_escogerOrigenEditor");
	}

	@Override
	public void showOrigenMarcosDialog(Bundle args) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_escogerOrigenMarcos");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Creamos y mostramos el dialogo
		DialogFragment newFragment = FrameSourceDialog.newInstance(args);
		newFragment.setArguments(args);
		newFragment.show(ft, "dialog_escogerOrigenMarcos");
	}

	public void rateApp() {
		// The store app is asked first through the market scheme; when no app handles it, the same
		// page opens as a web link.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// NO_HISTORY keeps the store screen out of this app's task after the user leaves it.
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		}
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			// The home button shows the menu icon set in onCreate and opens the drawer from the
			// start edge.
			drawerLayout.openDrawer(Gravity.START);
			break;

		default:
			response = super.onOptionsItemSelected(item);
			break;
		}
		return response;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the editor, frames and gallery requests end with an interstitial; every
		// other request code goes to the default handling.
		switch (requestCode) {
		case REQUEST_EDITOR:
		case REQUEST_MARCOS:
		case REQUEST_GALLERY:
			// llamada a la publicidad
			adManager.showInterstitial();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
        // Back closes an open drawer first; only when it is closed is the back stack consulted.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            handleBackPress();
        }
    }

   private void handleBackPress() {
       List<Fragment> listaFragments = new ArrayList<Fragment>();
       FragmentManager fm = getSupportFragmentManager();
       // This is the index of the top back-stack entry. showFragment clears the stack before
       // adding a menu, so a menu alone gives index 0, and a detail screen on top of a menu gives
       // index 1 or more.
       int posicionNaviActual = getSupportFragmentManager().getBackStackEntryCount()-1;
       if (posicionNaviActual > 0){
           // Each transaction here uses the same string for the tag and the back-stack name, so
           // the entry's name finds its fragment.
           String nombre = fm.getBackStackEntryAt(posicionNaviActual).getName();
           Fragment fragment = getSupportFragmentManager().findFragmentByTag(nombre);
           listaFragments.add(fragment);
           for (Fragment item: listaFragments){
			if (item!=null){
				// The stack is not popped here: the fragment's own onBackPressed decides what Back
				// does. A fragment that is not a BaseFragment makes Back do nothing.
				if (item instanceof BaseFragment) ((BaseFragment)item).onBackPressed();
			}
           }
       } else {
           // With one entry or none, Back asks for confirmation, and "yes" finishes the activity.
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setTitle(getString(R.string.confirmar));
           builder.setMessage(getString(R.string.mensajesalida));
           builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   closeActivity();
               }
           });
           builder.setNegativeButton(getString(R.string.no), null);

           builder.show();
       }
   }
	/** DELEGATE METHODS  DE LOS MENUS */
	public void showPortada() {
        Fragment portadaFragment;
        portadaFragment = new PortadaFragment();
        // Enviamos la linkurl
        final Bundle bundle = new Bundle();
        // The tutorial link is passed under "LINKTUTORIAL"; the Spanish one is picked when the
        // language code equals "es" ignoring case.
        bundle.putString("LINKTUTORIAL", MediaUtils.getLanguageCode(this).compareToIgnoreCase("es") == 0 ? tutorialLinkEs : tutorialLinkGeneric);
        portadaFragment.setArguments(bundle);
        // Unlike showFragment, the stack is not cleared, so the cover goes on top of the current
        // menu and Back reaches that fragment's onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, portadaFragment, portadaFragment.getClass().getSimpleName()).addToBackStack(portadaFragment.getClass().getSimpleName()).commit();
	}

	@Override
	public void showDefaultMenu() {

		// si tenemos postales, marcos o solo texto vamos a por ese si no empezamos por el fondo del editor
            List<Album> albumes;

            // Priority order: postales, then frames, then the editor's backgrounds, then solo
            // texto when fonts exist. With nothing at all, no menu opens and only the drawer is
            // shown.
            albumes = AppController.getInstance().getAlbumStore().loadPostales();
            if (albumes != null && albumes.size() > 0) {
                    // se lanza el Fragmento  menu postales
                    showPostalesMenu(true);
            }else{

            	 albumes = AppController.getInstance().getAlbumStore().loadMarcos();
            	 if (albumes != null && albumes.size() > 0) {
                    // se lanza el Fragmento  menu marcos
                     showMarcosMenu();
                 }else{

                	 albumes = AppController.getInstance().getAlbumStore().loadFondos();

                     if (albumes != null && albumes.size() > 0) {
                         // se lanza el Fragmento  menu EDITOR
                 		showEditorMenu();
                     }else{
              			if (fontNames!=null && fontNames.size()>0){
                			  // se lanza el Fragmento  menu solo texto
                			showTextOnlyMenu();
              			}
                     }
                 }
            }

		// Visibility is refreshed after the sync so that newly downloaded categories appear, and
		// the drawer is opened for the user to choose.
		updateMenuVisibility();
		openDrawer();

		// This interstitial skips the usual cooldown; startFullSync also uses it through
		// refreshAds.
		adManager.showInterstitialWithoutCooldown();
	}

	@Override
	public void showEditorMenu() {
		// The editor needs both backgrounds and stickers synced. Otherwise syncContent may open an
		// album-sync dialog, and its finish callback returns to this method for stickers or
		// fondos.
		if (fondosSynced){
			if (stickersSynced){
				Fragment menuFragment;

				if (compactVersion) {
					menuFragment = new CompactMenuFragment();
				} else {
					menuFragment = new MenuFragment();
				}

				setTitleWithFont(getString(R.string.tituloTipoEditor));
				showFragment(menuFragment);
			}else{
				syncContent();
			}
		}else{
			syncContent();
		}
	}

	@Override
	public void closeDrawerIfOpen() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		}
	}

	/** TIPOS  DE CONTENIDO */
	// POSTALES
	@Override
	public void showPostalesMenu(Boolean abrirVentana) {

		  // If postales aren't synced yet, syncContent starts their sync, and
		  // onAlbumsSyncFinished("postales") calls this method again.
		  if (postalesSynced){
				logMessage("cargamos Menu Postales");

                Fragment menuFragment;
                Bundle bundle = new Bundle();
                // abrirVentana reaches the menu fragment as "permiso_ventana".
                bundle.putBoolean("permiso_ventana", abrirVentana);
                if (compactVersion) {
                    menuFragment = new PostalesCompactMenuFragment();

                    menuFragment.setArguments(bundle);

                } else {
                    menuFragment = new PostalesMenuFragment();

                    menuFragment.setArguments(bundle);
                }

                setTitleWithFont(getString(R.string.tituloTipoPostales));
                // showFragment clears the back stack, so this menu becomes the only entry.
                showFragment(menuFragment);
		  }else{
			 syncContent();
		  }
	}

	// MARCOS
	public void showMarcosFragment(Bundle args) {

		// Frames need both marcos and stickers synced, the same gate as showMarcosMenu.
		if (marcosSynced){
			if (stickersSynced){
				Fragment menuFragment;
				if (compactVersion) {
					// Only the compact menu gets args, which carry the "foto" extra from
					// onFrameReady when coming from the source dialog.
					menuFragment = new MarcosCompactMenuFragment();
					menuFragment.setArguments(args);

				} else {
					menuFragment = new MarcosMenuFragment();
				}

				setTitleWithFont(getString(R.string.tituloTipoMarcos));
				showFragment(menuFragment);
			}else{
				syncContent();
			}
		}else{
			syncContent();
		}
	}

	@Override
	public void showMarcosMenu() {
		// Compact mode opens the source dialog, whose onFrameReady later calls showMarcosFragment;
		// the full version shows the frames menu directly.
		if (marcosSynced){
			if (stickersSynced){
				if (compactVersion) {
					showOrigenMarcosDialog(null);

				} else {
					showMarcosFragment(null);

				}
				setTitleWithFont(getString(R.string.tituloTipoMarcos));
			}else{
				syncContent();
			}
		}else{
			syncContent();
		}
	}

	// PROPIAS
	@Override
	public void showPersonalPostales() {

		// Own creations don't depend on any sync flag, so this menu opens right away.
		Fragment menuFragment;

		if (compactVersion) {
			menuFragment = new CompactGalleryMenuFragment();

		} else {
			menuFragment = new GalleryMenuFragment();
		}
		setTitleWithFont(getString(R.string.tituloTipoTusPostales));
		showFragment(menuFragment);
	}

	// FAVORITOS

	@Override
	public void showFavoritesMenu() {
		// miramos si el menu de favoritos esta visible

		NavigationView navView = findViewById(R.id.navview);
		// Favorites rely on the visibility set by updateMenuVisibility (item 5); when hidden, the
		// default menu opens instead.
		Menu menu = navView.getMenu();
		MenuItem menuItemFavoritos = menu.getItem(5);
		if (menuItemFavoritos.isVisible()){

			Fragment menuFavoritosFragment;
			if (compactVersion) {
				menuFavoritosFragment = new FavoritesMenuFragment();
			} else {
				menuFavoritosFragment = new FavoritosMenuFragment();
			}
			setTitleWithFont(getString(R.string.tituloTipoFavoritos));
			showFragment(menuFavoritosFragment);
		}else{
			showDefaultMenu();
		}
	}

	@Override
	public void onOpenPostal(Bundle args) {
		// Detail screens below are added on top of the current menu without clearing the stack, so
		// Back goes to their onBackPressed rather than to the exit dialog.
		Fragment postalFragment = new PostalesFullFragment();
		setTitleWithFont(getString(R.string.tituloTipoPostales));
		postalFragment.setArguments(args)	;

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, postalFragment, postalFragment.getClass().getSimpleName()).addToBackStack(postalFragment.getClass().getSimpleName()).commit();
	}

	@Override
	public void showSavedPostals(Bundle args) {
		Fragment imagesFragment = new ImagesFragment();
		setTitleWithFont(getString(R.string.tituloTipoTusPostales));
		imagesFragment.setArguments(args);

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, imagesFragment, imagesFragment.getClass().getSimpleName()).addToBackStack(imagesFragment.getClass().getSimpleName()).commit();
	}

	public void showFrameFragment(Bundle args) {
		// VENTANA FINAL
		Fragment frameFragment = new FrameFragment();
		setTitleWithFont(getString(R.string.tituloTipoMarcos));
		frameFragment.setArguments(args);

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frameFragment, frameFragment.getClass().getSimpleName())
		.addToBackStack(frameFragment.getClass().getSimpleName()).commit();
	}

	@Override
	public void openEditor(Bundle args) {
            // args carry the photo list, start position, stickers and category built by
            // onImageReady.
            Fragment editorFragment = new PostalEditorFragment();
            setTitleWithFont(getString(R.string.tituloTipoEditor));
            editorFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, editorFragment, editorFragment.getClass().getSimpleName()).addToBackStack(editorFragment.getClass().getSimpleName()).commit();
	}

	public void showTextOnlyMenu() {

		Fragment menuFragment;

		// The text-only menu has no compact version and checks no sync flag.
		menuFragment = new SoloTextoMenuFragment();

		setTitleWithFont(getString(R.string.tituloTipoSoloTexto));
		showFragment(menuFragment);
	}

	private void loadPreferences() {

		// The same file is written by savePreferences and read by
		// findBestAlbumImage.
		SharedPreferences sharedPrefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

        // The booleans above are read on every call with defaults; the fields below change only
        // when their key exists, so an absent key keeps the current value (null or 0 on a new
        // instance).
        cookiesAccepted = sharedPrefs.getBoolean("cookiesAceptada", false);
		showRatingMessage = sharedPrefs.getBoolean("mostrarMensajeValoracion", true);
        adsEnabled = sharedPrefs.getBoolean("publicidadActivada", true);
        googleProtectionEnabled = sharedPrefs.getBoolean("protecionGoogleActivada", false);

		// Because contains is checked first, the " " default in these getString calls is never
		// returned.
		if (sharedPrefs.contains("idioma")) {
			language = sharedPrefs.getString("idioma", " ");
		}
		if (sharedPrefs.contains("estilo")) {
			savedStyle = sharedPrefs.getString("estilo", " ");
		}

		if (sharedPrefs.contains("idMobFoxBanner")) {
			idMobFoxBanner = sharedPrefs.getString("idMobFoxBanner", " ");
		}

		if (sharedPrefs.contains("idMobFoxInter")) {
			idMobFoxInter = sharedPrefs.getString("idMobFoxInter", " ");
		}
		if (sharedPrefs.contains("interIdMopub")) {
			interIdMopub = sharedPrefs.getString("interIdMopub", " ");
		}
		if (sharedPrefs.contains("bannerIdMopub")) {
			bannerIdMopub = sharedPrefs.getString("bannerIdMopub", " ");
		}

		if (sharedPrefs.contains("nativeIdMopub")) {
			nativeIdMopub = sharedPrefs.getString("nativeIdMopub", " ");
		}

		if (sharedPrefs.contains("idBannerAdmob")) {
			idBannerAdmob = sharedPrefs.getString("idBannerAdmob", " ");
		}
		if (sharedPrefs.contains("idInterAdmob")) {
			idInterAdmob = sharedPrefs.getString("idInterAdmob", " ");
		}
		if (sharedPrefs.contains("idNativeAdmob")) {
			idNativeAdmob = sharedPrefs.getString("idNativeAdmob", " ");
		}

		if (sharedPrefs.contains("idBannerFace")) {
			idBannerFace = sharedPrefs.getString("idBannerFace", " ");
		}

		if (sharedPrefs.contains("idInterFace")) {
			idInterFace = sharedPrefs.getString("idInterFace", " ");
		}
		if (sharedPrefs.contains("idNativeFace")) {
			idNativeFace = sharedPrefs.getString("idNativeFace", " ");
		}
		if (sharedPrefs.contains("idAppFacebook")) {
			idAppFacebook = sharedPrefs.getString("idAppFacebook", " ");
		}
		if (sharedPrefs.contains("LINKTUTORIAL_ES")) {
			tutorialLinkEs = sharedPrefs.getString("LINKTUTORIAL_ES", " ");
		}
		if (sharedPrefs.contains("LINKTUTORIAL_GENERICO")) {
			tutorialLinkGeneric = sharedPrefs.getString("LINKTUTORIAL_GENERICO", " ");
		}
		if (sharedPrefs.contains("colorApp")) {
			colorApp = sharedPrefs.getString("colorApp", " ");
		}
		if (sharedPrefs.contains("versionCompacta")) {
			compactVersion = sharedPrefs.getBoolean("versionCompacta", false);
		}

		if (sharedPrefs.contains("versionSinRandom")) {
			versionSinRandom = sharedPrefs.getBoolean("versionSinRandom", false);
		}
		if (sharedPrefs.contains("tieneEditor")) {
			hasEditor = sharedPrefs.getBoolean("tieneEditor", false);
		}

		if (sharedPrefs.contains("separador_anuncios")) {
			adSeparator = sharedPrefs.getInt("separador_anuncios", 30);
		}
	}

	@Override
	public void savePreferences() {

		// Only these keys are written here; the ad ids for banners and interstitials of two
		// networks, style and language are written only when not null, and the other preference
		// keys read by loadPreferences are left as they are.
		SharedPreferences.Editor editor = getSharedPreferences("MisPreferencias", MODE_PRIVATE).edit();

		long tiempo = Calendar.getInstance().getTimeInMillis();
		editor.putBoolean("cookiesAceptada", cookiesAccepted);
		editor.putBoolean("mostrarMensajeValoracion", showRatingMessage);

		// The ads switches come from adManager, so this method needs initAds to have run; it is
		// reached from applyTheme, updateMenuVisibility and onSettingsChanged.
		editor.putBoolean("publicidadActivada", adManager.isAdsEnabled());
        editor.putBoolean("protecionGoogleActivada", adManager.isGoogleProtection());

		// "hora" stores the current time in milliseconds at each save.
		editor.putLong("hora", tiempo);
		if (language != null) {
			editor.putString("idioma", language);
		}
		if (savedStyle != null) {
			editor.putString("estilo", savedStyle);
		}

		if (idBannerFace != null) {
			editor.putString("idBannerFace", idBannerFace);
		}
		if (idInterFace != null) {
			editor.putString("idInterFace", idInterFace);
		}
		if (idMobFoxBanner != null) {
			editor.putString("idMobFoxBanner", idMobFoxBanner);
		}
		if (idMobFoxInter != null) {
			editor.putString("idMobFoxInter", idMobFoxInter);
		}

		editor.putBoolean("tieneEditor", hasEditor);

		// Commit the edits!
		editor.commit();
	}

	public void closeActivity() {
		finish();
	}
	/**
	 * Lista fuentes de texto guardadas en assets
	 * 
	 * @return
	 */
	private ArrayList<String> listFontFiles(Context context) {
		ArrayList<String> fonts = new ArrayList<String>();

		// load the asset file
		try {
			// Only the top level of the "fuentes" assets folder is listed, and the suffix test is
			// case-sensitive, so a file ending in ".TTF" is skipped.
			String[] fileList = context.getResources().getAssets().list("fuentes");
			if (fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					// Add only if it is a .ttf file
					if (fileList[i].endsWith(".ttf")) {
						fonts.add(fileList[i]);
					}
				}
			}

		} catch (IOException e) {
			// A failed listing returns null, not an empty list, so setTitleWithFont checks for
			// both.
			fonts = null;
		}

		return fonts;
	}

	private void logMessage(String msg) {
	}

	/** Implementacion listener ad */
	@Override
	public void showInterstitial() {
		adManager.showInterstitial();
	}

	@Override
	public void releaseResources() {
	}

	@Override
	public void hideBanner(RelativeLayout container) {
		// A fragment passes the container that holds its banner; adManager frees it when the
		// fragment hides it.
		adManager.releaseMemory(container);
	}

	@Override
	public void showBanner(RelativeLayout container) {
		// The banner view inside the container is the one with id adview.
		adManager.showBanner(container,R.id.adview);
	}

	@Override
	public int getPostalesTab() {
		return postalesTab;
	}

	@Override
	public void setPostalesTab(int count) {
		postalesTab = count;
	}

	@Override
	public int getMarcosTab() {
		return marcosTab;
	}

	@Override
	public void setMarcosTab(int count) {
		marcosTab = count;
	}

	@Override
	public int getFondosTab() {
		return fondosTab;
	}

	@Override
	public void setFondosTab(int count) {
		fondosTab = count;
	}

	@Override
	public int getGalleryTab() {
		return galleryTab;
	}

	@Override
	public void setGalleryTab(int count) {
		galleryTab = count;
	}

	@Override
	public int getSoloTextoTab() {
		return soloTextoTab;
	}

	@Override
	public void setSoloTextoTab(int count) {
		soloTextoTab = count;
	}

	@Override
	public int getFavoritosTab() {
		return favoritosTab;
	}

	@Override
	public void setFavoritosTab(int count) {
		favoritosTab = count;
	}

	@Override
	public String getNativeAdUnitId() {
		// Returns the native ad unit id, or null when none was stored.
		String codigo = null;
		if (nativeIdMopub!=null){
			codigo =nativeIdMopub;
		}

		return codigo;
	}

	@Override
	public boolean isCompactVersion() {
		return compactVersion;
	}
	/**
     * Replace the fragment contained by the activity's content frame with the provided fragment instance.
     *
     * @param fragment The fragment to show. The tag used for the fragment transaction is the fragment's class name.
     */
    private void showFragment(Fragment fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so each menu shown here
        // becomes the only entry, and Back from it reaches the exit dialog.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Log.d("Punto de control", "fragments activos antes del bugle  " + fragmentManager.getBackStackEntryCount());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag and the back stack name are both the full class name. handleBackPress looks
            // fragments up by that name.
            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            transaction.addToBackStack(fragment.getClass().getName());

            transaction.commit();
        }

	public void refreshAds() {
		// The interstitial shown here skips the cooldown, unlike showInterstitial.
		this.adManager.showInterstitialWithoutCooldown();
	}

	/** Fifteen taps on the cover: the same hidden menu as fifteen taps on the drawer logo. */
	@Override
	public void onLogoTapped() {
		adManager.showPersonalizationDialog(getSupportFragmentManager());
	}

	@Override
	public void pauseAds() {
		adManager.pauseAds();
	}

	@Override
	public void openUrl(String url) {
		// The URL is opened with ACTION_VIEW, and the system picks the app that handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The cover's start button goes on to the postales, as botonPulsadoMain does for it. */
	@Override
	public void openPostales() {
		showPostalesMenu(true);
	}

	private void clearTempFolder() {

        // The temp folder is created when missing, so listFiles returns an array for it.
        File carpetaTemp = new File(this.getExternalFilesDir(null), "temp");
		if (!carpetaTemp.exists()) {
			carpetaTemp.mkdirs();
		}
		File[] contenidoCarpeta = carpetaTemp.listFiles();
		for (int i = 0; i < contenidoCarpeta.length; i++) {
			// Only direct entries are deleted; File.delete does not remove a subfolder that still
			// holds files.
			if (contenidoCarpeta[i] != null) contenidoCarpeta[i].delete();
		}
		Log.d("Origen_Imagen", "hemos vaciado carpeta temp");
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.START);
	}

	@Override
	public void onBackgroundChosen() {
		// Once a background is chosen, the editor menu opens, with the same sync check as a drawer
		// tap.
		showEditorMenu();
	}

	/**
	 * llamada a la apertura del editor de fotos con la imagen escogida
	 *
	**/
    @Override
	public void onImageReady(Photo localOrigin) {
			Bundle bundle = new Bundle();

			// The editor gets a one-photo list starting at position 0, all sticker albums, and the
			// category "origen_local" for an image picked on the device.
			bundle.putInt("posicion", 0);

			ArrayList<Photo> photoList=new ArrayList<Photo>();
			photoList.add(localOrigin);
			bundle.putSerializable("lista", photoList);

			bundle.putSerializable("lista_stickers", (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers());
		bundle.putString("categoria", "origen_local");
			setTitleWithFont(getString(R.string.tituloTipoEditor));
			openEditor(bundle);
	}

	@Override
	public void onFrameReady(Bundle args, Photo selectedFrame) {
		// The source dialog may pass no bundle, so one is created before the frame's extra is
		// stored under "foto".
		if (args==null) args=new Bundle();
		args.putString("foto", selectedFrame.getExtra());
		setTitleWithFont(getString(R.string.tituloTipoMarcos));
		// Compact mode returns to the compact frames menu with the chosen frame; the full version
		// opens the frame screen on top of the current menu.
		if (compactVersion) {
			showMarcosFragment(args);

		} else {
			showFrameFragment(args);

		}
	}

	@Override
	public void onSettingsChanged(String selectedLanguage, String selectedStyle) {
		// recibimos los cambios de idioma y estilo
		if (selectedLanguage.compareToIgnoreCase(MediaUtils.getLanguageCode(this)) != 0) {
            language = selectedLanguage;
        }

        savedStyle = selectedStyle;
        savePreferences();

        // The restart runs onCreate again, where the new locale and theme take effect before the
        // layout is inflated.
        restartApp();
	}

    public void restartApp() {
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TOP clears activities above the launch activity in the task, and finish closes
        // this instance, so the restarted copy is the one left.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void setAdsEnabled(boolean isChecked) {
        adManager.setAdsEnabled(isChecked);
    }

    @Override
    public void setBannerTracker(boolean isChecked) {
        adManager.setBannerDebug(isChecked);
    }

    @Override
    public void setInterstitialTracker(boolean isChecked) {
        adManager.setInterstitialDebug(isChecked);
    }
	@Override
	public void setGoogleProtection(boolean googleProtection) {
		adManager.setGoogleProtection(googleProtection);
	}
	@Override
	public void setFaceAdsEnabled(boolean b) {
		adManager.setMopubEnabled(b);
	}
	@Override
	public void onFaceStart() {
		adManager.onBackPressed();
	}
	@Override
	public void onFaceShow() {
		adManager.onRestart();
	}
	@Override
	public void onAdmobStart() {
		adManager.onSaveState();
	}
	@Override
	public void onAdmobShow() {
		adManager.onConfigChanged();
	}
	@Override
	public void onMopubStart() {
		adManager.onCreate();
	}
	@Override
	public void onMopubShow() {
		adManager.onActivityCreated();
	}
	@Override
	public void onFaceActivationRequest() {
		adManager.onLowMemory();
	}

	public void showAlbumsSync (ArrayList<Album> contenidoLista, String tipo) { // se lanza el dialogo en modo sincronizado el tipo nos ayuda a recuperarlo tras el update

		Bundle args = new Bundle();

		// The whole category list goes to the dialog; tipo comes back through onAlbumsSyncFinished
		// to choose the menu that reopens.
		args.putSerializable("albums", contenidoLista);
		args.putString("tipo", tipo);
		    AlbumsSyncDialog newDialog = new AlbumsSyncDialog();
		    newDialog.setArguments(args);
		    newDialog.show(getSupportFragmentManager(), "tagPersonalizado");
	}

	public void startFullSync () { // se lanza el dialogo de sincronizado total

		    Log.d("CONTENIDO", "iniciamos sincronizado total*******************");
		    FullSyncDialog newDialog = new FullSyncDialog();

		    // When the full sync ends, the dialog calls onFullSyncFinished, which runs syncContent
		    // and then showDefaultMenu.
		    newDialog.show(getSupportFragmentManager(), "tagPersonalizado");

		    this.refreshAds();
	}

	@Override
	public void onFullSyncFinished() {
		Log.d("CONTENIDO", "sincronizacion Total acabada");
		syncContent();

		// syncContent runs first so the synced flags are set before showDefaultMenu reaches the
		// menu gates.
		showDefaultMenu();
	}

	@Override
	public void onAlbumsSyncFinished(String tipo) {
		// abrimos el menu del tipo sincronizado; stickers y fondos son del editor
		Log.d("CONTENIDO", "sincronizacion acabada");
		// syncContent runs first so the synced flags are set, as in onFullSyncFinished.
		syncContent();
		// tipo is compared ignoring case; anything other than postales or marcos opens the editor
		// menu.
		if (tipo.compareToIgnoreCase("postales") == 0) {
			showPostalesMenu(true);
		} else if (tipo.compareToIgnoreCase("marcos") == 0) {
			showMarcosMenu();
		} else {
			showEditorMenu();
		}
	}

	// OPCIONES MENU DE USUARIO

	private void shareApp() {
		Intent recommendIntent = new Intent(Intent.ACTION_SEND);
		recommendIntent.setAction(Intent.ACTION_SEND);

		// The shared text ends with the store web page for this package name.
		recommendIntent.putExtra(Intent.EXTRA_TEXT,"Descarga esta APP creo que te gustara.  https://play.google.com/store/apps/details?id=" + getPackageName());
		recommendIntent.setType("text/plain");

		Intent shareIntent = Intent.createChooser(recommendIntent, this.getString(R.string.app_name));
		startActivity(shareIntent);
	}

	private String getVersionName() {
		// "0" is returned when the package lookup fails, so the drawer shows "V. 0".
		String result = "0";
		try {
			PackageInfo pckInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			result = pckInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Selecciona la imagen del album para el logo segun el paquete y el idioma
	 *
	**/private Photo findBestAlbumImage(Album onlineAlbum){

	 	SharedPreferences preferences = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        // The language falls back to "es" when no "idioma" key was stored.
        String lang = "es";
        if (preferences.contains("idioma")) {
            lang = preferences.getString("idioma", " ");
        }

        Photo foto = null;
        List<Photo> photos = onlineAlbum.getPhotos();
        // When several photos match, the last one wins, because the loop keeps going after a
        // match.
        for (int i = 0; i < photos.size(); i++) {
            // comprobar el titulo y que empiece por packagename y acabe en el idioma
            if ((photos.get(i).getTitle().toLowerCase()).startsWith(this.getPackageName()) && (photos.get(i).getTitle().toLowerCase()).endsWith(lang.toLowerCase())) {
                foto = photos.get(i);
            }
        }

        return foto;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are passed on to the banner ad object when one exists.
		if (adManager.getBannerAd() != null) adManager.getBannerAd().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
