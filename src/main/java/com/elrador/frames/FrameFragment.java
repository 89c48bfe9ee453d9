/*
 * Builds a framed picture: the user's photo sits under a frame image, can be dragged, zoomed and
 * rotated by touch, and can carry sticker and text overlays before it is rendered and saved as a
 * JPEG. Frames come from the "lista" argument and are either local (marked selected, decoded from
 * a path) or downloaded through Volley; currentIndex, previousIndex and nextIndex walk that list
 * with wrap-around and preload neighbours. Overlays live both in the zonatrabajo layout and in
 * stickerViews, whose index is the selection key used by the button handler and the dialog
 * callbacks. Output is drawn in layers from background, photo, frame and overlays, then cropped to
 * the frame's drawn bounds. The host activity must implement FrameFragmentListener, and onCreate
 * needs the argument bundle before any view is built.
 */
package com.elrador.frames;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.dialogs.CustomStickerFragment;
import com.elrador.dialogs.FontPickerDialog;
import com.elrador.dialogs.ShadowDialog;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.BaseFragment;
import com.elrador.utils.MediaUtils;
import com.elrador.utils.StickerOverlay;
import com.elrador.utils.TouchTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FrameFragment extends BaseFragment implements View.OnTouchListener,
		ShadowDialog.ShadowListener, FontPickerDialog.FontSelectionListener,
		CustomStickerFragment.StickerListener {

	/**
	 * Request codes handed to startActivityForResult and matched in onActivityResult;
	 * pendingRequestCode records the last one sent.
	 */
	private static int cameraRequestCode = 100;
	private static int galleryRequestCode = 200;
	
	/**
	 * Filled in onCreateView from the display size; decodeScaledBitmap and decodeStream size
	 * images to half of screenWidth.
	 */
	int screenWidth;
	int screenHeight;
	Float density;
	/**
	 * Eighty percent of the screen width, e.g. 1080 px gives 1080 - 216 = 864; it is passed to
	 * each new TouchTextView.
	 */
	protected int outputSize; // medida cuadrado
	/**
	 * Subfolder of Galeria under the app's external files folder: saveFrame(null) writes new files
	 * there and the OK handler lists it afterwards.
	 */
	protected String galleryFolder = "marcos"; // carpeta de Galeria donde se guarda

	/**
	 * Frames shown by this screen, taken from the "lista" argument; the three index fields further
	 * down point into it and frameCount caches its size.
	 */
	List<Photo> frames = new ArrayList<Photo>();
	List<Photo> thumbnails = new ArrayList<Photo>();
	private List<Album> stickerData = new ArrayList<Album>();

	/**
	 * Set in onAttach from the host activity; it keeps its null value when the activity does not
	 * implement the interface, and calls such as showBanner go through it.
	 */
	private FrameFragmentListener listener;
	/**
	 * Creation bundle kept whole so openStickerPicker can hand the same arguments to
	 * CustomStickerFragment.
	 */
	Bundle arguments;
	/**
	 * Read from the "versionCompacta" argument; after OK it picks showPersonalPostales instead of
	 * showSavedPostals.
	 */
	private boolean versionCompacta = false;

	LinearLayout layoutMarcos; // donde van los thumbnails
	ProgressBar progressBar;
	ImageView previewView;

	/**
	 * Four views framing the work area; setCoversAlpha drops them and lienzoFrag to 0.6 alpha
	 * while a finger is down so the photo under them shows, and restores 1.0 on ACTION_UP.
	 */
	ImageView cobertura_superior;
	ImageView cobertura_inferior;
	ImageView cobertura_izq;
	ImageView cobertura_der;

	/**
	 * Holds the user's photo, drawn with ScaleType.MATRIX so photoMatrix alone decides its
	 * position, scale and rotation.
	 */
	ImageView fotoView;
	/**
	 * Rectangle of the last crop made by cropToFrame, in the coordinates of the composite bitmap.
	 */
	Rect cropRect;

	String category;
	/**
	 * Target of the latest camera capture or gallery copy; each request takes a fresh name from
	 * createTempFile.
	 */
	File tempFile;

	View rootView;
	ScrollView scrollView; // menu desplegable thumbnails de marcos
	/**
	 * Frame image; fondoFalso is the bottom layer of the rendered output, and zonatrabajo is the
	 * container where overlays are added and whose screen position anchors alignPhotoToFrame.
	 */
	ImageView lienzoFrag;
	ImageView fondoFalso;
	RelativeLayout zonatrabajo;

	private float rotacionAcumulada = 0;
	private float pasoRotacion = 6;
	private int limiteRotacion = 100;
	private float alturaSombraFija = 70;
	private float dispersionSombraFija = 250;
	private int maximoFixedAlpha = 100;
	private float desplazamientoFija = 0;
	private float alcanceFija = 7.5f;
	private int maximoFixedSombra = 100;

	// bundle
	private boolean fromFavorites = false;

	/**
	 * Sticker and text overlays in the order added, StickerOverlay and TouchTextView mixed; each
	 * overlay's number equals its position here, kept so by updateStickerNumbers after a delete.
	 * Created only when onCreate receives arguments.
	 */
	private ArrayList<View> stickerViews;
	int stickerCount;
	/**
	 * selectedIndex is -1 after a delete; the font, shadow, colour and edit callbacks index
	 * stickerViews with it directly, so they need a real selection.
	 */
	int selectedIndex; // indice del sticker o texto seleccionado
	int pendingRequestCode; // grabar camara , elegir imagen, etc

	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private FloatingActionMenu menuTexto;
	private FloatingActionMenu menuStickers;
	private FloatingActionMenu menuAcciones;
	private FloatingActionButton addingStickerButton;
	private FloatingActionButton borrarFavoritoButton;
	private FloatingActionButton fuentesButton;
	private FloatingActionButton espejoButton;
	private FloatingActionButton anadirTextoButton;
	private FloatingActionButton sombraycolorButton;
	private FloatingActionButton compartirButton;
	private FloatingActionButton fondoResultanteButton;
	InputMethodManager mgr;
	EditText editText;

	boolean loading = false;
	private ArrayList<String> fontNames = new ArrayList<String>();

	MediaUtils imageHelper;

	/**
	 * currentIndex is the frame on screen; previousIndex and nextIndex are the outermost preloaded
	 * positions on each side, stepped one place by showPrevious and showNext so the next unloaded
	 * neighbour is fetched. frameCount must equal frames.size(), as the wrap checks and
	 * loadThumbnails use it.
	 */
	int currentIndex = 0; // imagen central
	int nextIndex = 0; // imagen siguiente
	int previousIndex = 0; // imagen anterior
	int frameCount = 0; // numero de marcos de la lista
	/**
	 * After this many frame actions, or this many edit actions, an interstitial is asked for and
	 * that counter restarts.
	 */
	int actionThreshold = 20; // umbral de acciones
	int editActionCount = 0; // contador de acciones de edicion
	int frameActionCount = 0; // contador de acciones sobre los marcos
	int unusedCount = 0; // contador no usado aun

	private int stickerDataCount = 0;

	// Matrix usada para mover la imagen
	private Matrix photoMatrix = new Matrix();
	/**
	 * Snapshot of photoMatrix taken when a gesture starts; each move rebuilds photoMatrix from it
	 * plus the whole gesture so far, so rounding does not build up across events.
	 */
	private Matrix savedPhotoMatrix = new Matrix();
	private Matrix tempMatrix = new Matrix();

	/**
	 * Scratch copy of lienzoFrag's image matrix used by findCenter to map a bitmap point into view
	 * coordinates.
	 */
	private Matrix canvasMatrix = new Matrix();
	
	// eventos
	private static final int NONE = 0;
	/**
	 * Touch modes: DRAG from the first finger, ZOOM once a second finger lands more than 10 px
	 * away, NONE after a finger lifts.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance at the second finger's down event; the zoom factor is the current distance
	 * divided by this.
	 */
	private float initialEventSpacing = 1f;

	private float xdistance1 = 1;
	private float ydistance1 = 1;
	private float xdistance2 = 1;
	private float ydistance2 = 1;
	/**
	 * angleX is the angle of the line between the two fingers at the second finger's down event;
	 * each move rotates by the current angle minus it.
	 */
	private float angleX = 0;

	private float newRot = 0f;
	/**
	 * Both fingers' coordinates from the second finger's down event, cleared on ACTION_DOWN and
	 * when a finger lifts.
	 */
	private float[] lastEvent = null;

	private int touchMode = NONE;

	private float[] currentTouchPoints = {0.0f, 0.0f};
	private float[] previousTouchPoints = {0.0f, 0.0f};

	List<ImageLoader.ImageContainer> thumbnailRequests = new ArrayList<ImageLoader.ImageContainer>();
	List<ImageLoader.ImageContainer> wallRequests = new ArrayList<ImageLoader.ImageContainer>();

	/**
	 * preloadNeighbors loads half of this count on each side, doubled when
	 * MediaUtils.getNetworkType returns networkWifi.
	 */
	int neighbourCount = 2;

	// definiciones de animaciones
	Boolean animacionesActivadas = true;
	
	int textModeState = 0;
	/**
	 * stickerMode and textMode say which kind of overlay is chosen for editing; the button handler
	 * and the menu toggle listeners check them, and clearSelection(-1) turns both off.
	 */
	boolean stickerMode = false;
	boolean textMode = false;
	/**
	 * True while the help labels are shown; the three menu toggle listeners do nothing while it is
	 * set.
	 */
	boolean menuOpen = false;


/**
 * crear una nueva instancia del fragment
 * 
 * @param args
 *            Bundle argumentos.
 * @return Nueva instancia del Frame Fragment.
 */
public static FrameFragment newInstance(Bundle args) {

	FrameFragment frame = new FrameFragment();

	// With null args no bundle is attached, and onCreate then skips all its setup.
	if (args != null) {
		frame.setArguments(args);
	}

	return frame;
}

@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The host must implement FrameFragmentListener; a mismatch is only logged and listener keeps
	// its null value.
	try {
		listener = (FrameFragmentListener) activity;
	} catch (ClassCastException e) {
		Log.e("FragmentMarcosFull",
				"El Activity debe implementar la interfaz OnFragmentIterationListener");
	}
}

/**
 * Reads every setting from the argument bundle: the favourites flag ("veniomos_de_favoritos"),
 * compact mode, the photo path ("foto"), the category, the frame list ("lista") with its start
 * position ("posicion") and the sticker albums ("lista_stickers"). Both lists are dereferenced for
 * their size, so the bundle must carry them. imageHelper is created here and used later for
 * sharing, wallpaper and gallery copies.
 */
@SuppressWarnings("unchecked")
@Override
public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	setHasOptionsMenu(true); // menu barra superior
	Bundle args = getArguments();
	if (args != null) {
		arguments = getArguments();
		fromFavorites = args.getBoolean("veniomos_de_favoritos", false);
		stickerViews = new ArrayList<View>();

		versionCompacta = args.getBoolean("versionCompacta", false);

		// sin "foto" (favoritos, editor) la ruta es un temporal libre donde se escribe la imagen
		// compuesta para compartir, fondo y guardar en la SD
		photoFile = args.getString("foto") != null ? new File(args.getString("foto")) : createTempFile(); // ruta del fichero de la foto

		mgr = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		imageHelper = new MediaUtils();
		fontNames = imageHelper.listFontFiles(getActivity());

		category = args.getString("categoria"); // marcos, postales, etc..
		frames = (List<Photo>) args.getSerializable("lista"); // lista
																// actual
		currentIndex = args.getInt("posicion"); // posicion
		// Cached so the wrap-around checks need no size call; deleteFavorite and restoreState keep
		// it equal to frames.size().
		frameCount = frames.size(); // actualizar campo
		stickerData = (List<Album>) args.getSerializable("lista_stickers");
		stickerDataCount = stickerData.size();
	}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	super.onCreateView(inflater, container, savedInstanceState);
	rootView = inflater.inflate(R.layout.fragment_marcos_full, container,
			false);

	Display display = ((WindowManager) getActivity().getSystemService(
			Context.WINDOW_SERVICE)).getDefaultDisplay();

	DisplayMetrics metrics = getResources().getDisplayMetrics();

	Point size = getScreenSize(display);

	// The screen size is stored before the photo is decoded further down, because
	// decodeScaledBitmap scales to half of screenWidth; decoded earlier it would target a zero
	// width.
	screenWidth = size.x;
	screenHeight = size.y;

	density = metrics.density;

	// asignamos tamaño del canvas
	this.outputSize = (int) (screenWidth - screenWidth * .2f);
	layoutMarcos = rootView.findViewById(R.id.layoutMarcos);
	scrollView = rootView.findViewById(R.id.scrollviewMarcos);
	// The thumbnail strip starts hidden; showScrollView and hideScrollView test against VISIBLE,
	// and onBackPressed uses that state to decide what back does.
	scrollView.setVisibility(ScrollView.INVISIBLE);

	progressBar = rootView.findViewById(R.id.pbLoading);
	previewView = rootView.findViewById(R.id.muestra);

	cobertura_superior = rootView
			.findViewById(R.id.cobertura_superior);
	cobertura_inferior = rootView
			.findViewById(R.id.cobertura_inferior);
	cobertura_izq = rootView.findViewById(R.id.cobertura_izq);
	cobertura_der = rootView.findViewById(R.id.cobertura_der);

	fotoView = rootView.findViewById(R.id.foto);
	fotoView.setVisibility(View.GONE);
	final Photo fichero_temporal = new Photo();
	fichero_temporal.setDrawable(new BitmapDrawable(getActivity()
			.getResources(), decodeScaledBitmap(photoFile)));
	fichero_temporal.setSelected(true);

	fotoView.setImageDrawable(fichero_temporal.getDrawable());

	fotoView.setOnTouchListener(this);
	// MATRIX scale type makes setImageMatrix take effect; both matrices start as identity, so the
	// photo is drawn at the view's top-left until alignPhotoToFrame moves it.
	fotoView.setScaleType(ImageView.ScaleType.MATRIX);
	savedPhotoMatrix.reset();
	photoMatrix.set(savedPhotoMatrix);
	fotoView.setImageMatrix(photoMatrix);
	
	fotoView.setMinimumWidth(screenWidth);
	fotoView.setMinimumHeight(screenHeight);
	fotoView.setVisibility(View.GONE);

	lienzoFrag = rootView.findViewById(R.id.lienzo);
	lienzoFrag.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
		}
	});

	fondoFalso = rootView.findViewById(R.id.fondoFalso);

	// contendor de todas las imagenes.

	zonatrabajo = rootView.findViewById(R.id.zonatrabajo);

	return rootView;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);

	preloadNeighbors(); // precarga las imagenes anterior y siguiente
	loadThumbnails();

	/* Mostramos el banner en el menu */
	Log.d("PUBLICIDAD", "la vista ha sido creada a\u00f1adimos el banner");
	RelativeLayout banner = view
			.findViewById(R.id.lbanner);

	// The banner container is handed to the host, which fills it; listener must have been set by
	// onAttach before this runs.
	listener.showBanner(banner);

	menuTexto = rootView.findViewById(R.id.menuTexto);
	menuStickers = rootView.findViewById(R.id.menuStickers);
	menuAcciones = rootView.findViewById(R.id.menuAcciones);
	//botones submenu stickers
	addingStickerButton = rootView.findViewById(R.id.menuStickers_add);
	espejoButton = rootView.findViewById(R.id.menuStickers_espejo);
	borrarStickerButton = rootView.findViewById(R.id.menuStickers_borrar);
	//botones submenu texto
	anadirTextoButton = rootView.findViewById(R.id.menuTexto_add);
	editarTextoButton = rootView.findViewById(R.id.menuTexto_editar);
	sombraycolorButton = rootView.findViewById(R.id.menuTexto_sombraycolor);
	borrarTextoButton = rootView.findViewById(R.id.menuTexto_borrar);
	fuentesButton = rootView.findViewById(R.id.menuTexto_fuentes);
//menu compartir acciones
	compartirButton = rootView.findViewById(R.id.menuAcciones_compartir);
	fondoResultanteButton = rootView.findViewById(R.id.menuAcciones_fondo);
	sdButton = rootView.findViewById(R.id.menuAcciones_sd);
	borrarFavoritoButton = rootView.findViewById(R.id.menuAcciones_BorrarFavorito);
	//botones principales
	okButton = rootView.findViewById(R.id.botonok);
	marcosButton = rootView.findViewById(R.id.boton_marcos);
	flechaDerButton = rootView.findViewById(R.id.boton_flecha_der);
	flechaIzqButton = rootView.findViewById(R.id.boton_flecha_izq);



	// ocultamos todas las etiquetas (labels) de los botones
	hideMenuLabels();

	
	// The delete-favourite action shows only when the screen came from favourites, matching
	// deleteFavorite, which does nothing otherwise.
	if(!fromFavorites){
		borrarFavoritoButton.setVisibility(View.GONE);

	}else{
		borrarFavoritoButton.setVisibility(View.VISIBLE);
	}
	
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	//manejadores de botones generales (fijos) no relativos a menus.
	okButton.setOnClickListener(botonClickHandler);
	// Each button wired below shares botonClickHandler, which dispatches on the view id.
	marcosButton.setOnClickListener(botonClickHandler);
	flechaDerButton.setOnClickListener(botonClickHandler);
	flechaIzqButton.setOnClickListener(botonClickHandler);

	// submenu texto
	anadirTextoButton.setOnClickListener(botonClickHandler);
	editarTextoButton.setOnClickListener(botonClickHandler);
	sombraycolorButton.setOnClickListener(botonClickHandler);
	borrarTextoButton.setOnClickListener(botonClickHandler);
	fuentesButton.setOnClickListener(botonClickHandler);
	// submenu stickers
	addingStickerButton.setOnClickListener(botonClickHandler);
	borrarStickerButton.setOnClickListener(botonClickHandler);
	espejoButton.setOnClickListener(botonClickHandler);
	//submenu accion final
	compartirButton.setOnClickListener(botonClickHandler);
	fondoResultanteButton.setOnClickListener(botonClickHandler);
	sdButton.setOnClickListener(botonClickHandler);
	borrarFavoritoButton.setOnClickListener(botonClickHandler);
	
	//ocultamos todos los menus cuando se pulse sobre el fondo
	menuTexto.setClosedOnTouchOutside(true);
	menuStickers.setClosedOnTouchOutside(true);
	menuAcciones.setClosedOnTouchOutside(true);

	// Opening the text menu closes the other two and enables the text edit buttons only when a
	// text overlay is chosen; while help labels are shown (menuOpen) the listener is idle, so
	// showMenuLabels can open all three menus at once.
	menuTexto.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {			
		@Override
		public void onMenuToggle(boolean opened) {
			// si el menu esta abierto
			if(!menuOpen){
				if(menuTexto.isOpened()){
					
					closeAccionesAndStickersMenus();
					
					if(textMode){
						setTextButtonsEnabled(true);
					} else {
						setTextButtonsEnabled(false);
					}
				}
			}
		}
	});
		
	// Opening the actions menu closes the others and deselects every overlay, which also clears
	// stickerMode and textMode.
	menuAcciones.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
		
		@Override
		public void onMenuToggle(boolean opened) {
			if(!menuOpen){
				if(menuAcciones.isOpened()){
					closeTextoAndStickersMenus();
					clearSelection(-1);
				}
			}
		}
	});
	
	// The sticker buttons' enabled state follows stickerMode on close as well as on open, since
	// that step sits outside the isOpened check.
	menuStickers.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
		
		@Override
		public void onMenuToggle(boolean opened) {
			if(!menuOpen){
				if(menuStickers.isOpened()){
					closeAccionesAndTextoMenus();
				}
				if(stickerMode){
					setStickerButtonsEnabled(true);
				} else {
					setStickerButtonsEnabled(false);
				}
			}
		}
	});
}

@Override
public void onViewStateRestored(Bundle savedInstanceState) {
	super.onViewStateRestored(savedInstanceState);
}

@Override
public void onResume() {
	Log.e("DEBUG", "onResume of postales");
	super.onResume();
}

@Override
public void onPause() {
	Log.e("DEBUG", "OnPause of postales");
	super.onPause();
}

@Override
public void onDetach() {
	// Leaving the screen empties the Volley cache and cancels queued requests, first with a filter
	// that matches any request and then by the app tag, so late responses are not delivered to a
	// detached fragment; an interstitial is requested on the way out.
	AppController.getInstance().getRequestQueue().getCache().clear();
	listener.closeDrawerIfOpen();
	// cancelar todas las peticiones pendientes.
	AppController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
		@Override
		public boolean apply(Request<?> request) {
			return true;
		}
	});
	AppController.getInstance().getRequestQueue().cancelAll(AppController.TAG);
	AppController.getInstance().cancelPendingRequests(AppController.TAG);
	showInterstitial();
	System.gc();
	super.onDetach();
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	menu.clear();
	inflater.inflate(R.menu.menu_marcos, menu);
	MenuItem itemFavorito = menu
			.findItem(R.id.boton_favoritos_marcos);
	// The add-to-favourites item is hidden when the frame already came from favourites.
	if (fromFavorites) { 
		
		itemFavorito.setVisible(false);
	} else {
		itemFavorito.setVisible(true);
	}

}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Returns true for the camera and gallery items and false for the others, including the help
	// and favourites items.
	boolean devolver = true;

	int id = item.getItemId();

	if (id == R.id.usarimagencamara) {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size picture into a fresh temp file given as EXTRA_OUTPUT;
		// onActivityResult decodes that same tempFile, so it must not be replaced before the
		// result arrives.
		pendingRequestCode = cameraRequestCode;
		tempFile = createTempFile();
		Log.d("fichero", "nombre de fichero temporal para la foto" + tempFile.toString());
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempFile));
		startActivityForResult(cameraIntent, pendingRequestCode);
	} else if (id == R.id.usarimagengaleria) {
		pendingRequestCode = galleryRequestCode;
		Intent intentGaleria = new Intent(Intent.ACTION_PICK);
		intentGaleria.setType("image/*");
		startActivityForResult(intentGaleria, pendingRequestCode);
	} else if (id == R.id.boton_favoritos_marcos) {
		// The current frame is stored under the marcos album title, then the host refreshes its
		// menus.
		AppController.getInstance().getAlbumStore().addPhoto(getString(R.string.tituloTipoMarcos), frames.get(currentIndex));
		Toast.makeText(getActivity(), getString(R.string.anadidoFavoritos), Toast.LENGTH_SHORT).show();
		listener.updateMenuVisibility();
		devolver = false;
	} else if (id == R.id.ayuda) {
		if(!menuOpen){
			showMenuLabels();
		} else {
			hideMenuLabels();
		}
		return false;
	} else{
		devolver = false;
	}
	return devolver;

}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Cancelled results are ignored. A camera result decodes tempFile and re-centres the photo in
	// the frame's window; a gallery result first copies the picked content into a new temp file,
	// since decodeScaledBitmap reads a File, and shows it without re-centring. Any other request
	// code shows a load error.
	if (resultCode == Activity.RESULT_OK) {
		if (requestCode == cameraRequestCode) {

			final Photo fichero_temporal = new Photo(); // creo nueva foto
			fichero_temporal.setDrawable(new BitmapDrawable(getActivity()
					.getResources(), decodeScaledBitmap(tempFile)));
			fichero_temporal.setSelected(true);

			fotoView.setImageDrawable(fichero_temporal.getDrawable());
			alignPhotoToFrame(frames.get(currentIndex).getDrawable());

		} else if (requestCode == galleryRequestCode) {
			if (data.getData() != null) {
				/* creamos el file */
				tempFile = createTempFile();
				Log.d("fichero", "creamos fichero temporal" + tempFile.toString());
				Uri uri = data.getData();
				try {
					InputStream in = getActivity().getContentResolver().openInputStream(uri);
					OutputStream outStream = new FileOutputStream(tempFile);
					// Copies in 8 KB chunks until read returns -1 at end of stream.
					byte[] buf = new byte[8192];
					int numBytesRead;
					while ((numBytesRead = in.read(buf)) != -1) {
						outStream.write(buf, 0, numBytesRead);
					}
					in.close();
					outStream.close();
				} catch (FileNotFoundException e) {
					Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
					Toast.makeText(getActivity(), "No a sido posible acceder al archivo", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Log.e("ERROR", "No ha sido posible ercribir el archivo" + e.toString());	
					Toast.makeText(getActivity(), "No ha sido posible ercribir el archivo", Toast.LENGTH_SHORT).show();
				}
				catch (NullPointerException e){
					Log.e("ERROR", "Error al escribir archivo" + e.toString());	
					Toast.makeText(getActivity(), "Error al escribir archivo", Toast.LENGTH_SHORT).show();
				}
				
				// The copy's absolute path is kept as the Photo's extra; only its drawable reaches
				// fotoView.
				Photo fichero_temp_foto = new Photo();
				fichero_temp_foto.setDrawable(new BitmapDrawable(
						getActivity().getResources(),
						decodeScaledBitmap(tempFile)));
				fichero_temp_foto.setSelected(true);
				fichero_temp_foto.setExtra(tempFile.getAbsolutePath());
				fotoView.setImageDrawable(fichero_temp_foto.getDrawable());
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.errorCargarImagen),
					Toast.LENGTH_SHORT).show();
		}

	}

}

@Override
public void onBackPressed() {
	// Back first closes the thumbnail list. Otherwise it leaves for the main screen when opened
	// from favorites, or for the marcos menu.
	if (scrollView.getVisibility() == ScrollView.VISIBLE) {
		resetEditState();
	} else {
		if (fromFavorites) {
			listener.showDefaultMenu();
		} else {
			listener.showMarcosMenu();
		}
	}
}

@Override
public boolean onTouch(View v, MotionEvent event) {
	// Every touch on the photo first closes the menus, hides the strip and deselects overlays.
	// scale restarts at 0.5 on each event and is replaced only by factors of at least 0.5, so zoom
	// cannot go below half the size held at gesture start: fingers 200 px apart at the second down
	// and 80 px now give 0.4, clamped to 0.5; 300 px gives 1.5.
	float scale = 0.5f;
	resetEditState();
	clearSelection(-1);
	final ImageView view = (ImageView) v;

	// Masking drops the pointer index bits so a second finger's down and up events match
	// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
	switch (event.getAction() & MotionEvent.ACTION_MASK) {
	case MotionEvent.ACTION_DOWN:
		setCoversAlpha(true);
		savedPhotoMatrix.set(photoMatrix);
		start.set(event.getX(), event.getY());
		touchMode = DRAG;
		lastEvent = null;
		break;
	case MotionEvent.ACTION_UP:
		// ACTION_UP restores full opacity and falls through so the gesture state is also reset.
		setCoversAlpha(false);
	case MotionEvent.ACTION_POINTER_UP:
		touchMode = NONE;
		lastEvent = null;
		break;
		
	case MotionEvent.ACTION_MOVE:

		// Dragging rebuilds from the saved matrix plus the total offset from the first touch: a
		// finger that went down at (100,100) and is now at (130,90) shifts the photo by (30,-10)
		// from where it was.
		if (touchMode == DRAG) {
			// mover la foto por la pantalla
			photoMatrix.set(savedPhotoMatrix);
			float dx = event.getX() - start.x;
			float dy = event.getY() - start.y;

			photoMatrix.postTranslate(dx, dy);
		}

		else if (touchMode == ZOOM) {
			float newDistance = spacing(event);

			// Distances of 10 px or less are skipped so nearly touching fingers do not produce
			// huge or unstable factors.
			if (newDistance > 10f) {
				photoMatrix.set(savedPhotoMatrix);
				float factorEscala = newDistance / initialEventSpacing;
				if (!(factorEscala < 0.5f)) {
					scale = factorEscala;
				}

				photoMatrix.postScale(scale, scale,
						mid.x, mid.y);

			}

			//--rotacion --->
			newRot = rotation(event);
			// Rotation is the current finger-line angle minus angleX, applied about the same
			// midpoint as the zoom: 30 degrees at the second down and 45 now rotate by 15.
			float r = newRot - angleX;
			photoMatrix.postRotate(r, mid.x, mid.y);
		}
		break;
	case MotionEvent.ACTION_POINTER_DOWN:
		// Gesture baselines are taken when the second finger lands; ZOOM starts only if the
		// fingers are more than 10 px apart, and savedPhotoMatrix is re-snapshotted then so zoom
		// and rotation build on the drag done so far.
		initialEventSpacing = spacing(event);
		xdistance1 = getDeltaX(event);
		ydistance1 = getDeltaY(event);
		if (initialEventSpacing > 10f) {
			savedPhotoMatrix.set(photoMatrix);
			midPoint(mid, event);
			touchMode = ZOOM;
		}

		lastEvent = new float[4];
		lastEvent[0] = event.getX(0);
		lastEvent[1] = event.getX(1);
		lastEvent[2] = event.getY(0);
		lastEvent[3] = event.getY(1);

		// rotacion
		angleX = rotation(event);

		break;
	default:
		break;
	}

	// The matrix is reapplied after every event; returning true keeps the rest of the gesture
	// coming to this listener.
	view.setImageMatrix(photoMatrix);


	return true;
}

/**
 * trans true gives 0.6 alpha to the frame and the four covers, false restores 1.0.
 */
private void setCoversAlpha(boolean trans){
	if(trans){
		lienzoFrag.setAlpha(0.6f);
		cobertura_superior.setAlpha(0.6f);
		cobertura_inferior.setAlpha(0.6f);
		cobertura_izq.setAlpha(0.6f);
		cobertura_der.setAlpha(0.6f);
	} else {
		lienzoFrag.setAlpha(1.0f);
		cobertura_superior.setAlpha(1.0f);
		cobertura_inferior.setAlpha(1.0f);
		cobertura_izq.setAlpha(1.0f);
		cobertura_der.setAlpha(1.0f);
	}
	
	
}


public void countFrameAction() {
	// The frame-strip button is the caller in this class; with the threshold at 20, the 20th press
	// asks for an interstitial and the count goes back to 0.
	frameActionCount++;
	if (frameActionCount >= actionThreshold) {
		showInterstitial();
		frameActionCount = 0;
	}
}

/**
 * Borrar imagen de favoritos
 */
private void deleteFavorite() {

	// Acts only when the screen came from favourites. The frame is removed from the album store
	// and from the list, and frameCount drops with it; an emptied list sends the user back to the
	// default menu.
	if (fromFavorites) {
		AppController.getInstance().getAlbumStore().removePhoto(frames.get(currentIndex), getString(R.string.tituloTipoMarcos));
		frames.remove(currentIndex);
		frameCount -= 1;
		if (frames.size() == 0) {
			listener.updateMenuVisibility();
			listener.showDefaultMenu();
		} else {
			// After removal currentIndex already points at the next item, so stepping back lands
			// on the one before the deleted frame. Example: [A,B,C] with B deleted becomes [A,C]
			// and shows A; deleting index 0 wraps to the last item. The strip is rebuilt, so each
			// thumbnail's tag is again its frame's index.
			showPrevious();
			loadThumbnails();
		}

	}

}

/**
 * Obtener tamaño de pantalla
 * 
 * @param display
 *            objeto pantalla
 * @return Punto en resolucion de pantalla
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
private static Point getScreenSize(Display display) {
	Point size = new Point();
	// display.getSize is used from API 13 on; older releases read the deprecated width and height
	// getters.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		display.getSize(size);
	} else {
		size.x = display.getWidth();
		size.y = display.getHeight();
	}
	return size;
}

/**
 * Pide al host un intersticial
 */
public void showInterstitial() {
	// The host decides whether an ad actually shows; this is called on each arrow step, on save,
	// on SD copy, on detach and when an action counter reaches its threshold.
	listener.showInterstitial();
}

/**
 * Se llama al cambiar de marco.
 * 
 * @param index
 */
public void onPageChanged(int index) {
}

/**
 * Carga el marco actual y sus vecinos izq y der.
 */
private void preloadNeighbors() {
	// Loads the current frame, then neighbours on both sides with wrap-around. Twice as many
	// neighbours are loaded when MediaUtils.getNetworkType returns networkWifi.
	showProgress();
	int neighbours = neighbourCount;
	if (MediaUtils.getNetworkType(getActivity().getApplicationContext()) == MediaUtils.networkWifi) {
		neighbours = neighbourCount * 2;
	}

	loadFrame(frames.get(currentIndex));
	nextIndex = currentIndex;
	previousIndex = currentIndex;

	// Worked case, 10 frames, currentIndex 0, Wi-Fi (4 neighbours): 10 > 5, so two rounds load 9
	// and 1, then 8 and 2, leaving previousIndex 8 and nextIndex 2. Without Wi-Fi one round runs
	// for more than 3 frames. With exactly 3 frames, or 3 to 5 on Wi-Fi, one frame is loaded on
	// each side; with fewer than 3 only the current one loads.
	if (frames.size() > neighbours + 1) {
		for (int i = 0; i < (neighbours / 2); i++) {
			previousIndex--;
			// Stepping back from 0 wraps to the last index; nextIndex wraps to 0 past the end.
			if (previousIndex == -1) {
				previousIndex = frameCount - 1; // coge desde el
												// final.
			}
			loadFrame(frames.get(previousIndex));
			nextIndex++;
			if (nextIndex >= frames.size()) {
				nextIndex = 0;
			}
			loadFrame(frames.get(nextIndex));
		}
	} else if (frames.size() >= 3) {

		previousIndex--;
		if (previousIndex == -1) {
			previousIndex = frameCount - 1;
		}
		loadFrame(frames.get(previousIndex));
		nextIndex++;
		if (nextIndex >= frames.size()) {
			nextIndex = 0;
		}
		loadFrame(frames.get(nextIndex));
	}
}

/**
 * Centres the photo on the frame's transparent window. The work runs 100 ms later on a Handler so
 * the frame view has been laid out and its screen position is known. findCenter returns the window
 * centre in screen coordinates; subtracting zonatrabajo's screen origin turns it into workspace
 * coordinates, and subtracting half the photo's intrinsic size gives the translation. Example:
 * centre (540,900), workspace origin (0,200), photo 400x300 give a translation of (340,550).
 */
public void alignPhotoToFrame(final Drawable image) {
	final Handler handler = new Handler();
	// codigo se ejecutara despues de 0.1 segundos
	handler.postDelayed(new Runnable() {
		@Override
		public void run() {
			Log.d("BuscarVentana1",  "**********************************************");
			Log.d("BuscarVentana",  "Punto centroEnDrawableMarco bitmap marc");
			ImageView canvasImageFrame = rootView.findViewById(R.id.lienzo);
			Point centroEnDrawableMarco = findCenter(canvasImageFrame.getDrawable());
			Log.d("BuscarVentana1", "punto centro ventana absoluto " + centroEnDrawableMarco.x + "," + centroEnDrawableMarco.y);
			int[] location = new int[2];
			// obtener punto 0,0 original antes de mover la fotografia.
			canvasImageFrame.getLocationOnScreen(location);		
			int[] workspaceLocation = new int[2];
			zonatrabajo.getLocationOnScreen(workspaceLocation);
			
			Log.d("BuscarVentana2", "cero relativo: " + workspaceLocation[0] + "," + workspaceLocation[1] );	
			// Both matrices restart from identity, so an earlier drag, zoom or rotation is dropped
			// and the next gesture starts from the aligned position.
			savedPhotoMatrix.reset();
			photoMatrix.reset();
			float[] translation = new float[2];	

				float ancho = fotoView.getDrawable().getIntrinsicWidth(); 
				float alto = fotoView.getDrawable().getIntrinsicHeight();
				float[] punto = { ancho/2, alto/2 };
				Log.d("BuscarVentana3", "FOTO dimensiones: "+ ancho + "," + alto);
				Log.d("BuscarVentana3", "FOTO punto centro es: " + punto[0] + "," + punto[1]);

				// With photoMatrix just reset, mapping leaves the centre at half the intrinsic
				// width and height.
				photoMatrix.mapPoints(punto);
				Log.d("BuscarVentana3", "FOTO punto centro  formateado es: " + punto[0] + "," + punto[1]);
				
				Log.d("BuscarVentana2", "posicion marco en pantalla es: " + location[0] + "," + location[1]);

				translation[0] = centroEnDrawableMarco.x - workspaceLocation[0]-punto[0];
				translation[1] = centroEnDrawableMarco.y - workspaceLocation[1]-punto[1];

				Log.d("BuscarVentana3", "translate foto a "  +  translation[0] + "," + translation[1] + " valores absolutos" );

				photoMatrix.set(fotoView.getImageMatrix());
				Log.d("BuscarVentana3", "FOTO matriz: "+ photoMatrix.toString());

				// setTranslate replaces the whole matrix with a pure translation, so the copy from
				// getImageMatrix above does not survive into the result.
				photoMatrix.setTranslate(translation[0],translation[1]);
				
				fotoView.setImageMatrix(photoMatrix);
	
		
// tap calculation

				int[] locacion = new int[2];
				Rect rectangulo = new Rect();
				canvasImageFrame.getLocationOnScreen(locacion);
				rectangulo.left = locacion[0];
				rectangulo.top = locacion[1];
				rectangulo.right = locacion[0] + canvasImageFrame.getWidth();
				rectangulo.bottom = locacion[1] + canvasImageFrame.getHeight();   
				
				Log.d("Tapas" , "coordenadas1 lienzo son :  (" + rectangulo.left + "," + rectangulo.top + ") y (" + rectangulo.right + "," + rectangulo.bottom + ")");


				int[] locacion2 = new int[2];
				Rect rectangulo2 = new Rect();
				canvasImageFrame.getLocationOnScreen(locacion2);
				rectangulo2.left = locacion2[0];
				rectangulo2.top = locacion2[1];
				rectangulo2.bottom = locacion2[0] +canvasImageFrame.getMeasuredWidth();
				rectangulo2.right = locacion2[1] +canvasImageFrame.getMeasuredHeight();   
				
				Log.d("Tapas" , "coordenadas2 lienzo son :  (" + rectangulo2.left + "," + rectangulo2.top + ") y (" + rectangulo2.right + "," + rectangulo2.bottom + ")");

				Rect rectangulo3 = new Rect();
				rectangulo3.left = canvasImageFrame.getLeft();
				rectangulo3.top = canvasImageFrame.getTop();
				rectangulo3.bottom = canvasImageFrame.getBottom();
				rectangulo3.right = canvasImageFrame.getRight();  
				
				Log.d("Tapas" , "coordenadas3 lienzo son :  (" + rectangulo3.left + "," + rectangulo3.top + ") y (" + rectangulo3.right + "," + rectangulo3.bottom + ")");

		}
	}, 100);

}

/**
 * Mostrar imagen anterior
 */
public void showPrevious() {
	// Steps back with wrap-around, from 0 to frameCount - 1, shows that frame and extends the
	// preload window one more place back: with 10 frames, current 0 and previousIndex 8, it shows
	// 9 and loads 7.
	showInterstitial();
	currentIndex -= 1;
	if (currentIndex == -1) {
		currentIndex = frameCount - 1;
	}

	onPageChanged(currentIndex);

	displayFrame(frames.get(currentIndex));

	previousIndex -= 1;
	if (previousIndex == -1) {
		previousIndex = frameCount - 1;
	}

	loadFrame(frames.get(previousIndex));
}

/**
 * Ver siguiente imagen
 */
public void showNext() {
	showInterstitial();

	// From the last frame currentIndex wraps to 0; nextIndex moves one step past the preloaded
	// edge and that frame is fetched, e.g. with 10 frames, current 9 and nextIndex 1, frame 0
	// shows and 2 is loaded.
	currentIndex += 1;

	if (currentIndex == frameCount) {
		currentIndex = 0;
	}
	onPageChanged(currentIndex);

	displayFrame(frames.get(currentIndex));

	nextIndex += 1;

	if (nextIndex >= frames.size()) {
		nextIndex = 0;
	}
	loadFrame(frames.get(nextIndex));
}

/**
 * Recuperar estado anterior.
 * 
 * @param savedInstanceState
 *            estado del dato.
 */
@SuppressWarnings("unchecked")
public void restoreState(Bundle args) {

	// Reads the same keys as onCreate and rebuilds the cached count, the preloads and the
	// thumbnail strip for the new list.
	frames = (List<Photo>) args
			.getSerializable("lista");
	currentIndex = args.getInt("posicion");
	frameCount = frames.size();

	preloadNeighbors();
	loadThumbnails();
}

/**
 * @param view
 *            View para convertir mapa bit
 */
public static Bitmap viewToBitmap(View view) {
	// The view must have been laid out, as createBitmap rejects a zero width or height. draw
	// paints the view with its current image matrix, so a moved photo keeps its place in the copy.
	Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
			Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);
	view.draw(canvas);
	return bitmap;
}

// animaciones
private void hideScrollView() {
	if (scrollView.getVisibility() == ScrollView.VISIBLE) {
		scrollView.setVisibility(ScrollView.INVISIBLE);
	}
}

private void showScrollView() {
	if (scrollView.getVisibility() != ScrollView.VISIBLE) {
		// The strip slides in with animation type 3 before becoming visible; hiding it has no
		// animation.
		animateLayout(true, layoutMarcos, 3);
		scrollView.setVisibility(ScrollView.VISIBLE);
	}
}

/**
 * Agrega la imagen como sticker.
 */
public void addSticker(Drawable imagen) {
	
	// The overlay's number is stickerViews.size(), which becomes its index once addStickerView
	// appends it. The drawable must be a BitmapDrawable.
	closeAccionesAndTextoMenus(); // desplegables submenu acciones
	StickerOverlay stickerView = new StickerOverlay(getActivity(), this,
			(BitmapDrawable) imagen, stickerViews.size());
	addStickerView(stickerView);
	
}

/**
 * despues de cambiar la fuente se guarda el tipo de fuente y su nombre en el
 * textView correspondiente
 */
@Override
public void onFontSelected(Typeface font, String fontName) {
	// Applies the chosen font to the selected overlay only if it is text; unlike the colour and
	// shadow callbacks it does not refresh the preview.
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {
		((TouchTextView) view).setFontFace(font, fontName);
	}
}

/**
 * The colour, shadow and alpha callbacks each change one property of the selected text overlay and
 * then redraw the preview; a selected sticker is left unchanged.
 */
@Override
public void onTextColorChanged(int color) {
	// cambiar color del texto seleccionado
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {

		((TouchTextView) view).set_Color(color);
	}
	updatePreview();
}

@Override
public void onShadowColorChanged(int color) {
	// cambiar color de la sombra del texto seleccionado
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {

		((TouchTextView) view).set_ColorSombra(color);
	}
	updatePreview();
}

@Override
public void onShadowHeightChanged(float altura) {
	// cambiar la altura de la sombra del texto seleccionado
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {

		((TouchTextView) view).set_alturaSombra(altura);
	}
	updatePreview();
}

@Override
public void onShadowBlurChanged(float dispersion) {
	// cambiar la dispersion de la sombra del texto seleccionado
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {

		((TouchTextView) view).set_dispersionSombra(dispersion);
	}
	updatePreview();
}

@Override
public void onAlphaChanged(int alpha) {
	// cambiar la transparencia del texto seleccionado
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {

		((TouchTextView) view).set_ColorAlpha(alpha);
	}
	updatePreview();

}

/**
 * @param texto
 *            guarda texto en el sticker
 */
protected void setTextOnSticker(String texto) {
	// Replaces the selected overlay's text; sticker overlays are left as they are.
	closeAccionesAndStickersMenus();
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {

		((TouchTextView) view).set_Text(texto);
	}
}

/**
 * Recorta el bitmap al area ocupada por el marco.
 * 
 * @param bitmap
 *            tipo de imagen
 * @return El bitmap devuelto
 */
protected Bitmap cropToFrame (Bitmap bitmap) {
	// getX and getY give the frame view's position in its parent; the image matrix holds the
	// drawable's scale at indices 0 and 4 and its translation at 2 and 5. Example: view at
	// (108,200), scale 0.5, translation (0,40) and a 1728x1728 drawable give an 864x864 rectangle
	// from (108,240) to (972,1104).
	int x = (int) lienzoFrag.getX();
	int y=  (int) lienzoFrag.getY();
	
	Matrix matrix = lienzoFrag.getImageMatrix(); 
	float[] valores = new float[9];
	
	matrix.getValues(valores);
	
	float x_orig = valores[2];
	float top_orig = valores[5];
	float ancho = valores[0] * lienzoFrag.getDrawable().getIntrinsicWidth();
	float alto = valores[4] * lienzoFrag.getDrawable().getIntrinsicHeight();

	// Each edge is the frame view's position plus the matrix translation, so a frame
	// letterboxed in its view or a view offset in the workspace is cut where it is drawn.
	int x1 = (int) Math.ceil(x + x_orig);
	int y1 = (int) Math.ceil(y + top_orig);
	int x2 = ((int) (x + x_orig)) + ((int) Math.ceil(ancho));
	int y2 = ((int) Math.ceil(y + top_orig)) + ((int) Math.ceil(alto));

	// The rectangle is read in the composite's coordinates, which match the frame's parent because
	// renderFinalImage draws the frame at its left and top.
	cropRect = new Rect(x1, y1, x2, y2);

	Bitmap temporal = Bitmap.createBitmap(cropRect.width(), cropRect.height(),
			bitmap.getConfig());
	Canvas canvas = new Canvas(temporal);
	Paint paint = new Paint();
	Rect destRect = new Rect(0, 0, cropRect.width(), cropRect.height());
	canvas.drawBitmap(bitmap, cropRect, destRect, paint);
	return temporal;
}

/**
 * crear imagen superpuesta
 */
protected Bitmap renderFinalImage() {
	// Layers bottom to top: background capture, photo view at the origin, frame at its own left
	// and top, then each overlay in list order, so later overlays cover earlier ones. The result
	// takes the background's size and config and is then cut to the frame.
	Bitmap fondo = MediaUtils.captureView(fondoFalso);
	Bitmap pic = viewToBitmap(fotoView);
	Bitmap cuadro = Bitmap.createBitmap(fondo.getWidth(), fondo.getHeight(), fondo.getConfig());
	Canvas canvas= new Canvas(cuadro);
	Paint paint = new Paint();
	canvas.drawBitmap(fondo, 0, 0, paint);
	canvas.drawBitmap(pic, 0, 0, paint);
	
	Bitmap marcoBitmap = MediaUtils.captureView(lienzoFrag);
	canvas.drawBitmap(marcoBitmap, lienzoFrag.getLeft(), lienzoFrag.getTop(), paint);
	// Each pass allocates a new full-size bitmap through overlayBitmaps, with the overlay capture
	// placed at (0,0).
	for(int i =0; i < stickerViews.size(); i++){
		Bitmap temporal = MediaUtils.captureView(stickerViews.get(i));
		cuadro = overlayBitmaps(cuadro, temporal); 
	}
	
	return cropToFrame(cuadro);
}

/**
 * guarda imagen superpuesta
 * 
 * @return Fichero
 */
public File saveFrame(File file) {
	// With null, picks the first free name z1.jpg, z2.jpg… under Galeria/<galleryFolder> in the app's
	// external files folder; numbering starts at 1 because i is raised before the first check.
	File destination;
	if (file == null) {
		File galeriaDir = new File(getActivity().getExternalFilesDir(null), "Galeria");
		if (!galeriaDir.exists()) {
			galeriaDir.mkdirs();
		}
		destination = new File(galeriaDir, galleryFolder);
		if (!destination.exists()) {
			destination.mkdirs();
		}
		int i = 0;
		String nombreZ = "z" + i + ".jpg";
		
		do {
			i++;
			nombreZ = "z" + i + ".jpg";
			file = new File(destination, nombreZ);
		}  while (file.exists());
	} else {
		// With a file given, the composite is written into that file itself, replacing what it
		// held; the check below is on its folder.
		destination = file.getParentFile();
	}

	OutputStream os;

	// The composite is rendered before the write; the callers in the button handler call
	// clearSelection(-1) first so no overlay is drawn as selected.
	Bitmap mapaBits = renderFinalImage();

	try {
		// Nothing is written when the folder is not writable, and write errors are only logged;
		// the file is returned either way, holding a JPEG at quality 90 when written.
		if (destination.canWrite()) {
			file.createNewFile();
			os = new FileOutputStream(file);
			mapaBits.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
		}

	} catch (FileNotFoundException e) {
		Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
	} catch (IOException e) {
		Log.e("ERROR", "No ha sido posible ercribir el archivo" + e.toString());
	}
	
	return file;
}

/**
 * Superpone un bitmap sobre otro
 */
protected Bitmap overlayBitmaps(Bitmap base, Bitmap stickerBitmapParam) {
	// The result has the base's size and config; the overlay is drawn unscaled at (0,0), so it
	// must already share the base's coordinates.
	Bitmap bmOverlay = Bitmap.createBitmap(base.getWidth(),
			base.getHeight(), base.getConfig());
	Canvas canvas = new Canvas(bmOverlay);
	Paint paint = new Paint();
	canvas.drawBitmap(base, 0, 0, paint);
	canvas.drawBitmap(stickerBitmapParam, 0, 0, paint);
	return bmOverlay;
}

/**
 * Appends the view to the workspace and to stickerViews in the same step, so list index and
 * drawing order agree; stickerCount follows the list size.
 */
private void addStickerView(StickerOverlay v) {
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	zonatrabajo.addView(v);
	stickerViews.add(v);
	v.invalidate();
	stickerCount++;
}

/**
 * Text overlays share the list and numbering with stickers, so one selectedIndex covers both
 * kinds.
 */
protected void addTextView(TouchTextView v) {
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	zonatrabajo.addView(v);
	stickerViews.add(v);
	v.invalidate();
	stickerCount++;
}

private boolean deleteSelected() {

	// Does nothing without a selection. Later overlays shift down one place and are renumbered,
	// e.g. deleting B from [A,B,C] leaves C as number 1; selection is then cleared and the edit
	// buttons disabled. The result is true in every case.
	if (stickerViews.size() > 0 && selectedIndex != -1) {
		zonatrabajo.removeView(stickerViews.get(selectedIndex));
		stickerViews.remove(selectedIndex);
		updateStickerNumbers(selectedIndex);
		stickerCount--;
		selectedIndex = -1;
		resetEditState();
	}
	return true;
}

/**
 * Corrige el numero de cada sticker a partir del indice dado
 * 
 * @param index
 *            indice inicial
 */
public void updateStickerNumbers(int index) {
	// Numbers from index to the end are rewritten to equal their list positions; an index at or
	// past the end changes nothing.
	if (index < stickerViews.size()) {
		for (int i = index; i < stickerViews.size(); i++) {
			if (stickerViews.get(i) instanceof StickerOverlay) {
				((StickerOverlay) stickerViews.get(i)).set_NumberView(i);
			} else if (stickerViews.get(i) instanceof TouchTextView) {
				((TouchTextView) stickerViews.get(i)).set_NumberView(i);
			}
		}
	}
}

/**
 * Selecciona sticker
 * 
 * @param index
 *            indice del sticker
 */
public void selectItem(int index) {
	// Records the index and unmarks every other overlay; the mode flags are left as they are
	// unless index is -1.
	this.selectedIndex = index;
	clearSelection(this.selectedIndex);

}

/**
 * Matches the exact strings "STICKER" and "TEXTO". The flags set here decide which edit buttons
 * the menu toggle listeners enable; resetEditState, called last, disables all edit buttons until a
 * menu opens.
 */
public void onModeSelected(String mode) {
	// elegida opcion en el menu desplegable
	if (mode.compareTo("STICKER") == 0) {
		setStickerButtonsEnabled(true);
		setTextButtonsEnabled(false);
		stickerMode = true;
		textMode = false;
		resetEditState();

	}
	if (mode.compareTo("TEXTO") == 0) {
		closeAccionesAndStickersMenus();
		
		textMode = true;
		stickerMode = false;
		setTextButtonsEnabled(true);
		setStickerButtonsEnabled(false);
		resetEditState();
	}
}

/**
 * Actualiza la muestra con el texto seleccionado
 */
public void updatePreview() {

	// Renders the selected text overlay into the preview image; with a sticker selected the
	// preview is left as it was.
	Object view = stickerViews.get(selectedIndex);
	if (view instanceof TouchTextView) {
		previewView.setImageBitmap(((TouchTextView) view)
				.createTextBitmap());
	}
}

public void clearSelection(int index) {
	// deselecciona todos los stickers menos el del indice indicado

	for (int i = 0; i < stickerViews.size(); i++) {
		Object view = stickerViews.get(i);
		if (i != index) {
			if (view instanceof StickerOverlay) {
				((StickerOverlay) view).setmSelected(false);
			}
			if (view instanceof TouchTextView) {
				((TouchTextView) view).setmSelected(false);
			}
		}
	}
	// -1 means no overlay is chosen, so neither kind of edit is active.
	if (index == -1) {
		stickerMode = false;
		textMode = false;
	}

}

// imagenes en scala
private Bitmap decodeScaledBitmap(File image) {

	// Decodes in two passes, bounds only and then a power-of-two sample, followed by an exact
	// matrix scale to half the screen width with the aspect kept. Example with screenWidth 1080: a
	// 4000x3000 photo targets 540x405; halving runs while half the width exceeds 540, giving
	// 1000x750 at sample 4, and the final scale of 0.54 yields 540x405. A missing file gives null.
	float altura_final = 0;

	try {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(
				new FileInputStream(image.getAbsolutePath()), null, options);
		int ancho_original = options.outWidth;
		int altura_original = options.outHeight;
		float ratio_aspecto = (float) ancho_original / altura_original;
		float ancho_maximo;
		// Both aspect branches aim at the same width; only the halving loop below differs, testing
		// width for landscape and square images and height for portrait ones.
		if (ratio_aspecto >= 1) {
			ancho_maximo = screenWidth / 2;
			altura_final = ancho_maximo / ratio_aspecto;
		} else if (ratio_aspecto < 1) {
			ancho_maximo = screenWidth / 2;
			altura_final = ancho_maximo / ratio_aspecto;
		} else {
			ancho_maximo = 0;
		}
		int ancho_final = (int) ancho_maximo;
		int alto_final = (int) altura_final;
		int n_veces_escala = 1;

		if (ratio_aspecto >= 1) {
			while ((ancho_original / 2) > ancho_final) {
				ancho_original /= 2;
				altura_original /= 2;
				n_veces_escala *= 2;
			}

		} else if (ratio_aspecto < 1) {
			// Portrait case, 3000x4000 at screenWidth 1080: the target is 540x720; halving while
			// half the height exceeds 720 stops at 750x1000 with sample 4, and the matrix then
			// scales by 0.72 to 540x720.
			while ((altura_original / 2) > alto_final) {
				ancho_original /= 2;
				altura_original /= 2;
				n_veces_escala *= 2;
			}
		}

		// The second pass reads the file again with a fresh stream; inScaled false stops density
		// scaling, so the decoded size is the sampled size the scale below expects.
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inSampleSize = n_veces_escala;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap imagen_escalada = BitmapFactory.decodeStream(
				new FileInputStream(image.getAbsolutePath()), null, options);
		// Scales from the sampled size counted in the loop to the exact target; both axes use the
		// same ratio when the original sides divided evenly.
		Matrix matrix = new Matrix();
		matrix.postScale((float) ancho_final / ancho_original,
				(float) alto_final / altura_original);

		return Bitmap.createBitmap(imagen_escalada, 0, 0,
				imagen_escalada.getWidth(), imagen_escalada.getHeight(),
				matrix, true);
	} catch (FileNotFoundException e) {
		return null;
	}

}

/**
 * Picks the largest power of two that keeps both halved sides at least the requested size.
 * Example: 4000x3000 asked for 540x405 gives halves 2000x1500; 1 and 2 pass, and at 4 the check
 * 2000/4 = 500 < 540 fails, so the result is 4.
 */
static public int calculateInSampleSize(BitmapFactory.Options options,
		int reqWidth, int reqHeight) {
	final int height = options.outHeight;
	final int width = options.outWidth;
	int inSampleSize = 1;

	if (height > reqHeight || width > reqWidth) {

		final int halfHeight = height / 2;
		final int halfWidth = width / 2;

		while ((halfHeight / inSampleSize) >= reqHeight
				&& (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
	}

	return inSampleSize;
}

/**
 * Targets half the screen width, with the height taken from the image's aspect, through
 * calculateInSampleSize; a null result is logged and returned.
 */
private Bitmap decodeStream (InputStream fichero) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(fichero, null, options);

		float altura_original = options.outHeight;
		float ratio_aspecto = options.outWidth / altura_original;
		float ancho_maximo = screenWidth / 2.0f;

		options.inSampleSize = calculateInSampleSize(options, (int) ancho_maximo,
				(int) (ancho_maximo / ratio_aspecto));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(fichero, null, options);

		if (bitmap == null) {
			Log.d("fichero", "bitmap esta vacio");
		}

		return bitmap;
}

/**
 * Metodo de calcular el espaciado entre puntos al segundo toma de contacto
 * El espaciado puede ser usado para escalar cada vez que se hace zoom por
 * ejemplo
 * @param event
 * @return espacio entre puntos
 */
private float spacing(MotionEvent event) {
	// Straight-line distance between the first two pointers, e.g. offsets of 3 and 4 px give 5.
	double x = event.getX(0) - event.getX(1);
	double y = event.getY(0) - event.getY(1);
	return (float) Math.sqrt(x * x + y * y);
}

 /**
 * Metodo para calcular el 'delta' x entre los dos puntos del segundo toque.
 * @param event
 * @return delta entre x
 */
private float getDeltaX(MotionEvent event) {
	return (event.getX(0) - event.getX(1));
}

/**
 * Metodo para calcular el delta y entre los dos puntos del segundo toque.
 * @param event
 * @return delta entre y
 */
private float getDeltaY(MotionEvent event) {
	return (event.getY(0) - event.getY(1));
}

/**
 * Sets point to the average of the first two pointers; onTouch uses it as the pivot for zoom and
 * rotation.
 */
private void midPoint(PointF point, MotionEvent event) {
	float x = event.getX(0) + event.getX(1);
	float y = event.getY(0) + event.getY(1);
	point.set(x / 2, y / 2);
}


/**
 * Angle in degrees of the line from pointer 1 to pointer 0, from atan2, in the range -180 to 180;
 * equal x and y offsets give 45.
 */
private float rotation(MotionEvent event) {
	double delta_x = (event.getX(0) - event.getX(1));
	double delta_y = (event.getY(0) - event.getY(1));
	double x_y_final = Math.atan2(delta_y, delta_x);
	return (float) Math.toDegrees(x_y_final);
}

/**
 * Busca el centro de la zona transparente del marco y lo devuelve en
 * coordenadas de pantalla.
 */
public Point findCenter(Drawable drawable) {
	// Samples a 9x9 grid at each tenth of the frame bitmap and averages the points whose pixel is
	// transparent. Example: a 1000x1000 frame with a window over x 300-700 and y 200-600 averages
	// to (500,400). With no transparent sample the bitmap centre is used. The point is then mapped
	// through lienzoFrag's image matrix and offset by the view's screen position, giving screen
	// coordinates. The drawable must be a BitmapDrawable.
	Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
	Log.d("BuscarVentana", "bitmap marco original mide : " + bitmap.getWidth() + " " + bitmap.getHeight());
	Point puntocentro = new Point(0, 0);
	// rejilla de 9x9 puntos de muestra
	Point[] listaPuntos = new Point[81];

	int porcionX = bitmap.getWidth() / 10;
	int porcionY = bitmap.getHeight() / 10;
	int contador = 0;
	for (int x = 1; x < 10; x++) {
		for (int y = 1; y < 10; y++) {
			listaPuntos[contador] = new Point(porcionX * x, porcionY * y);

			contador++;
		}
	}

	contador = 0;
	for (int k = 0; k < 81; k++) {
		// A sample matches only when all four channels of the pixel are 0; any partly opaque pixel
		// counts as frame.
		if (bitmap.getPixel(listaPuntos[k].x, listaPuntos[k].y) == Color.TRANSPARENT) {
			puntocentro.x = puntocentro.x + listaPuntos[k].x;
			puntocentro.y = puntocentro.y + listaPuntos[k].y;
			contador++;
		}
	}

	if (contador > 0) {
		puntocentro.x = puntocentro.x / contador;
		puntocentro.y = puntocentro.y / contador;
		Log.d("BuscarVentana", "Punto centro es: " + puntocentro.x + "," + puntocentro.y);
	} else {
		puntocentro.x = bitmap.getWidth() / 2;
		puntocentro.y = bitmap.getHeight() / 2;
		Log.d("BuscarVentana", "Punto centro no encontrado usamos valores por defecto *************: " + puntocentro.x + "," + puntocentro.y);
	}
	
	ImageView canvasImageFrame = rootView.findViewById(R.id.lienzo);
	Log.d("BuscarVentana1", "Punto centroEnDrawableMarco bitmap marco es: " + puntocentro.x + "," + puntocentro.y);
	float[] mappedPoints = new float[2];
	mappedPoints[0] = puntocentro.x;
	mappedPoints[1] = puntocentro.y;
	// The matrix maps drawable pixels to view pixels, covering how the frame is fitted inside
	// lienzoFrag; adding the view's screen location then gives screen coordinates.
	canvasMatrix.reset();
	canvasMatrix.set(lienzoFrag.getImageMatrix());
	canvasMatrix.mapPoints(mappedPoints);
	int[] location = new int[2];
	canvasImageFrame.getLocationOnScreen(location);
	puntocentro.x = (int) mappedPoints[0] + location[0];
	puntocentro.y = (int) mappedPoints[1] + location[1];
	Log.d("BuscarVentana1", "posicion falso cero : " + location[0] + "," + location[1]);
	return puntocentro;
}


public void showProgress() {
	progressBar.setVisibility(View.VISIBLE);
}

/**
 * The OK handler reads this INVISIBLE state as no frame download pending before it saves.
 */
public void hideProgress() {
	progressBar.setVisibility(View.INVISIBLE);
}

/**
 * Rebuilds the thumbnail strip from scratch, one NetworkImageView per frame loaded through the
 * shared imageLoader. A tap makes the tagged frame current, starts loading it and hides the strip,
 * without moving previousIndex or nextIndex.
 */
public void loadThumbnails() {
	layoutMarcos.removeAllViews();
	layoutMarcos.setPadding(5, 5, 5, 5);
	for (int i = 0; i < frameCount; i++) {
		NetworkImageView thumbnail = new NetworkImageView(getActivity());
		thumbnail.setAdjustViewBounds(true);
		thumbnail.setPadding(5, 5, 5, 5);
		thumbnail.setTag(i);
		thumbnail.setImageUrl(frames.get(i).getOriginalUrl(), imageLoader);
		layoutMarcos.addView(thumbnail);
		thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View thumbView) {
				currentIndex = (Integer) thumbView.getTag();
				showProgress();
				loadFrame(frames.get(currentIndex));
				hideScrollView();
			}
		});

	}
}

/**
 * tipoAnimacion 1 to 4 picks the show or hide animation; with animations on it must be in that
 * range. The layout also gets a LayoutAnimationController with a 0.25 child delay, and its
 * visibility is set right after the animation starts.
 */
private void animateLayout(boolean show, LinearLayout layout,
		int tipoAnimacion) {

	if (animacionesActivadas) {
		AnimationSet animationN = new AnimationSet(true);
		Animation animation = null;
			
		if (show) {
			if (tipoAnimacion == 1) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.subir_botones);
			} else if (tipoAnimacion == 2) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.mostrar);
			} else if (tipoAnimacion == 3) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.mostrar_bajando);
			} else if (tipoAnimacion == 4) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_in_right);
			}
		} else {
			if (tipoAnimacion == 1) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.bajar_botones);
			} else if (tipoAnimacion == 2) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.ocultar_arriba);
			} else if (tipoAnimacion == 3) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.ocultar_arriba);
			} else if (tipoAnimacion == 4) {
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_out_left);
			}
		}
		animation.setDuration(500);
		animationN.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				animationN, 0.25f);
		layout.setLayoutAnimation(controller);
		layout.startAnimation(animation);
		if (show) {
			layout.setVisibility(View.VISIBLE);
			layout.bringToFront();
		} else {
			layout.setVisibility(View.INVISIBLE);
		}

	}

	else {
		if (show) {
			layout.setVisibility(View.VISIBLE);
			layout.bringToFront();
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

}

/**
 * Frames marked selected are local: the spinner is hidden and the current one is shown. Others
 * are downloaded through Volley.
 */
private void loadFrame(final Photo nuevoMarco) {

	// carga de imagenes a traves de Volley
	
	if (nuevoMarco.isSelected()) {
		// A local frame is displayed only when it is the current one; local neighbours need no
		// preload.
		hideProgress();
		if (nuevoMarco == frames.get(currentIndex)) {
			displayFrame(nuevoMarco);
			fotoView.setVisibility(View.VISIBLE);
		}
	} else {
		// recuperamos la url desde donde debemos descargar la imagen
		String url = nuevoMarco.getOriginalUrl();
		// Downloads go through the shared ImageLoader. Volley may answer at once from its cache,
		// or first with an immediate null bitmap and later with the image, so null responses are
		// skipped. The drawable is stored on the Photo, letting displayFrame reuse it without
		// another request; only a response for the current frame is shown and aligned.
		AppController.getInstance().getImageLoader()
				.get(url, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "error al descargar la imagen",
								Toast.LENGTH_LONG).show();
						hideProgress();
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						if (response.getBitmap() != null) {
							nuevoMarco.setDrawable(new BitmapDrawable(
									getResources(), response.getBitmap()));
							if (nuevoMarco == frames.get(currentIndex)) {
								hideProgress();
								displayFrame(frames.get(currentIndex));
								fotoView.setVisibility(View.VISIBLE);
								alignPhotoToFrame(frames.get(currentIndex).getDrawable());								
							}

						}

					}
				});

	}
}

private void displayFrame(final Photo currentFrame) {
	// Clears the old image first. A local frame without a drawable builds one from the path kept
	// in the current frame's extra and is re-aligned; a remote frame without a drawable shows the
	// spinner and goes through loadFrame, whose response displays it. The frame title is stored as
	// the view's tag.
	lienzoFrag.setImageDrawable(null); // borrar imagen previa
	if (currentFrame.isSelected()) {
		if (currentFrame.getDrawable() == null) {

			currentFrame.setDrawable(new BitmapDrawable(getResources(),
					frames.get(currentIndex).getExtra()));
			lienzoFrag.setTag(frames.get(currentIndex).getTitle());
			alignPhotoToFrame(currentFrame.getDrawable());

		}

		lienzoFrag.setImageDrawable(currentFrame.getDrawable());
		lienzoFrag.setTag(frames.get(currentIndex).getTitle());
		hideProgress();

	} else {
		if (currentFrame.getDrawable() == null) {

			showProgress();
			loadFrame(currentFrame);

		} else {
			hideProgress();

			lienzoFrag.setImageDrawable(currentFrame.getDrawable());
			lienzoFrag.setTag(frames.get(currentIndex).getTitle());
			alignPhotoToFrame(currentFrame.getDrawable());

		}
	}

}

/**
 * Fetches the image at url and adds it as a new sticker; a null bitmap, such as Volley's immediate
 * answer on a cache miss, is skipped.
 */
@Override
public void onWallLoad(String url) {
	AppController.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(), "error msg wall fetch",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response.getBitmap() != null) {
				addSticker(new BitmapDrawable(getActivity().getResources(),
						response.getBitmap()));
			}

		}
	});
}

/**
 * Help mode. menuOpen is set before the menus are opened so the toggle listeners, which would
 * close the other menus, stay idle; all edit buttons are enabled so their labels can be read,
 * while the button handler still checks the mode flags.
 */
public void showMenuLabels(){
	clearSelection(-1);
	menuOpen = true;

	setStickerButtonsEnabled(true);
	setTextButtonsEnabled(true);

	menuTexto.open(false);
	menuStickers.open(false);
	menuAcciones.open(false);
	
	
	addingStickerButton.setLabelVisibility(View.VISIBLE);
	espejoButton.setLabelVisibility(View.VISIBLE);
	borrarStickerButton.setLabelVisibility(View.VISIBLE);
	
	anadirTextoButton.setLabelVisibility(View.VISIBLE);
	editarTextoButton.setLabelVisibility(View.VISIBLE);
	sombraycolorButton.setLabelVisibility(View.VISIBLE);
	borrarTextoButton.setLabelVisibility(View.VISIBLE);
	fuentesButton.setLabelVisibility(View.VISIBLE);
	
	fondoResultanteButton.setLabelVisibility(View.VISIBLE);
	sdButton.setLabelVisibility(View.VISIBLE);
	compartirButton.setLabelVisibility(View.VISIBLE);
	borrarFavoritoButton.setLabelVisibility(View.VISIBLE);

}

/**
 * menuOpen is cleared before the menus close, so the toggle listeners respond again to these
 * closes and to later opens.
 */
public void hideMenuLabels(){
	menuOpen = false;
	
	fondoResultanteButton.setLabelVisibility(View.INVISIBLE);
	sdButton.setLabelVisibility(View.INVISIBLE);
	compartirButton.setLabelVisibility(View.INVISIBLE);
	addingStickerButton.setLabelVisibility(View.INVISIBLE);
	espejoButton.setLabelVisibility(View.INVISIBLE);
	borrarStickerButton.setLabelVisibility(View.INVISIBLE);
	anadirTextoButton.setLabelVisibility(View.INVISIBLE);
	editarTextoButton.setLabelVisibility(View.INVISIBLE);
	sombraycolorButton.setLabelVisibility(View.INVISIBLE);
	borrarTextoButton.setLabelVisibility(View.INVISIBLE);
	fuentesButton.setLabelVisibility(View.INVISIBLE);
	borrarFavoritoButton.setLabelVisibility(View.INVISIBLE);
	
	menuTexto.close(true);
	menuStickers.close(true);
	menuAcciones.close(true);
}

/**
 * Disables every text and sticker edit button; the add buttons stay enabled.
 */
private void disableEditButtons(){
	editarTextoButton.setEnabled(false);
	sombraycolorButton.setEnabled(false);
	borrarTextoButton.setEnabled(false);
	fuentesButton.setEnabled(false);
	espejoButton.setEnabled(false);
	borrarStickerButton.setEnabled(false);
}

private void setTextButtonsEnabled(boolean enabled){
	editarTextoButton.setEnabled(enabled);
	sombraycolorButton.setEnabled(enabled);
	borrarTextoButton.setEnabled(enabled);
	fuentesButton.setEnabled(enabled);
}

private void setStickerButtonsEnabled(boolean enabled){
	espejoButton.setEnabled(enabled);
	borrarStickerButton.setEnabled(enabled);
}

/**
 * Counted separately from frame actions; with the threshold at 20 the 20th edit asks for an
 * interstitial and the count restarts at 0.
 */
public void countEditAction() {
	editActionCount++;
	if (editActionCount >= actionThreshold) {
		showInterstitial();
		editActionCount = 0;
	}
}


// escuchador de botones
private FloatingActionButton okButton, marcosButton, flechaDerButton,
		flechaIzqButton, sdButton, borrarStickerButton, borrarTextoButton,
		editarTextoButton;

/**
 * Every click first hides the labels, and the thumbnail list unless it is its own toggle.
 */
private View.OnClickListener botonClickHandler = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.boton_marcos) hideScrollView();
		hideMenuLabels();
		switch (v.getId()) {
		// boton imagen siguiente
		case R.id.boton_flecha_der:
			showNext();

			break;
		// boton imagen anterior
		case R.id.boton_flecha_izq:
			showPrevious();
			break;
		// boton menu marcos desplegable
		case R.id.boton_marcos:
			countFrameAction();
			if (scrollView.getVisibility() == ScrollView.VISIBLE) {
				hideScrollView();
			} else {
				showScrollView();
			}
			break;
		case R.id.botonok:
			
			// Saving waits for any frame download, acting only while the spinner is hidden.
			// saveFrame(null) creates the gallery folder, so listFiles below has a directory to
			// read; each file in it becomes a local Photo with its path as extra, passed to the
			// host under "lista".
			if (progressBar.getVisibility() == View.INVISIBLE) {

				Log.d("FragmentMarcosFull", "imagen guardada en la galeria de la app");
				Toast.makeText(getActivity(), getString(R.string.imagenguardada),
						Toast.LENGTH_SHORT).show();
				showInterstitial();
				clearSelection(-1);// borrado bordes

				//guardar el archivo en la carpeta de galerias-marcos
				saveFrame(null); // nulo porque es una nueva imagen
				File galeriaDir = new File(getActivity().getExternalFilesDir(null),"Galeria");
				File[] fileList = new File(galeriaDir,galleryFolder).listFiles();
				
				Photo fichero_temporal = null;
				
				ArrayList<Photo> fotos = new ArrayList<Photo>();
				for(int i = 0; i < fileList.length; i++){
					if(fileList[i] != null){
						fichero_temporal = new Photo();
						fichero_temporal.setSelected(true);
						fichero_temporal.setExtra(fileList[i].getPath());
						fotos.add(fichero_temporal);
					}
				}
				
				Bundle argumentos = new Bundle();
				argumentos.putSerializable("lista", fotos);
				listener.updateMenuVisibility();
				
				if (versionCompacta) {
					listener.showPersonalPostales();
				
				} else {
					listener.showSavedPostals(argumentos);
				}

			}
			break;

		case R.id.menuStickers_add:
			countEditAction();
			openStickerPicker();
			break;
			
		// The edit buttons act only on an item of their kind chosen for editing: the help labels
		// enable them all with nothing chosen.
		case R.id.menuStickers_borrar:
			countEditAction();
			if (stickerMode)
				deleteSelected();
			break;
			
		case R.id.menuStickers_espejo:
			countEditAction();
			// flip casts the selected overlay to StickerOverlay; stickerMode is the guard that a
			// sticker is the chosen item.
			if (stickerMode)
				((StickerOverlay)stickerViews.get(selectedIndex)).flip();
			break;

		case R.id.menuTexto_add: 
			addTextDialog();
		
			break;
			
		case R.id.menuTexto_borrar:
			countEditAction();
			if (textMode)
				deleteSelected();
			break;
			
		case R.id.menuTexto_editar:
			if (textMode)
				editTextDialog();
			break;
		case R.id.menuTexto_fuentes:
			if (textMode)
				openFontDialog();
			break;
		case R.id.menuTexto_sombraycolor:
			if (textMode)
				openTextShadowDialog();
			break;
			
		case R.id.menuAcciones_BorrarFavorito:
			deleteFavorite();
			break;
			
		case R.id.menuAcciones_compartir:
			// Selection is cleared so no overlay is drawn as selected, then the composite written
			// into photoFile is shared by its path.
			clearSelection(-1);
			imageHelper.shareFile(getActivity(),
					saveFrame(photoFile).getAbsolutePath());
			break;

		case R.id.menuAcciones_fondo:
			// Same composite as for sharing, handed to attachImage instead.
			clearSelection(-1);
			imageHelper.attachImage(getActivity(),
					saveFrame(photoFile).getAbsolutePath());
			break;
		case R.id.menuAcciones_sd:
			clearSelection(-1);
			// Copies the composite, rendered into photoFile as for sharing.
			imageHelper.copyFileToGallery(true, getActivity(), null,
					saveFrame(photoFile).getAbsolutePath());
			showInterstitial();
			break;
		default:
			break;
		}
	}
};

private void closeAccionesAndTextoMenus() {
	// cierra los submenus de acciones y texto.
	hideScrollView();
	if(menuAcciones.isOpened()){
		menuAcciones.close(true);
	}
	if(menuTexto.isOpened()){
		menuTexto.close(true);
	}
}

/**
 * Hides the strip, disables the edit buttons, clears menuOpen and closes all three menus with
 * their labels hidden; onTouch calls it on each touch of the photo.
 */
private void resetEditState(){
	
	hideScrollView();
	
	menuOpen = false;
	disableEditButtons();
	hideMenuLabels();
}

private void closeAccionesAndStickersMenus(){
	hideScrollView(); // oculta layout con miniaturas de marcos
	
	if(menuAcciones.isOpened())
		menuAcciones.close(true);
	
	if(menuStickers.isOpened())
		menuStickers.close(true);
}

private void closeTextoAndStickersMenus(){
	hideScrollView(); // oculta layout con miniaturas de marcos
	
	if(menuTexto.isOpened())
		menuTexto.close(true);
	
	if(menuStickers.isOpened())
		menuStickers.close(true);
	
}

/**
 * Needs selectedIndex on a text overlay, as the cast shows. The text sample is cut to its first 15
 * characters, so a 20-character text sends 15, and the current colours, alpha and shadow go along
 * so the dialog starts from them. setTargetFragment lets the dialog's ShadowListener calls come
 * back here.
 */
public void openTextShadowDialog(){
	countEditAction();

	// obtenemos el objeto seleccionado
	TouchTextView selectedText = (TouchTextView) stickerViews
			.get(selectedIndex);
	
	Bundle args = new Bundle();

	String sampleForDialog = selectedText.getTEXT();
	if (sampleForDialog.length() > 15) {
		sampleForDialog = sampleForDialog.substring(0, 15);
	}
	
	args.putString("texto", sampleForDialog);
	args.putString("fuente", selectedText.getNombreFuente()); //se pasa el nombre de la fuente
	args.putInt("color", selectedText.getColor());
	args.putInt("alpha", selectedText.getColorAlpha());
	args.putInt("sombra", selectedText.getColorSombra());
	args.putFloat("altura_sombra", selectedText.getAlturaSombra());
	args.putFloat("dispersion_sombra", selectedText.getDispersionSombra());
	FragmentManager fm = getFragmentManager();

	ShadowDialog dialogFragment = new ShadowDialog();
	dialogFragment.setArguments(args);
	dialogFragment
			.setTargetFragment(FrameFragment.this, 0);
	dialogFragment.show(fm, "tagFuentes");		
}

/**
 * Same sample rule as the shadow dialog; the choice returns through onFontSelected. Both dialogs
 * are shown with the tag "tagFuentes".
 */
public void openFontDialog() {
	
	countEditAction();
	String sampleForDialog; // muestra de como maximo 15 caracteres

	// obtenemos el objeto seleccionado
	TouchTextView selectedText = (TouchTextView) stickerViews
			.get(selectedIndex);
	sampleForDialog = selectedText.getTEXT();
	if (sampleForDialog.length() > 15) {
		sampleForDialog = sampleForDialog.substring(0, 15);
	}
	Bundle args = new Bundle();
	args.putString("muestra", sampleForDialog);
	args.putInt("color", selectedText.getColor());
	FragmentManager fm = getFragmentManager();

	FontPickerDialog dialogFragment = new FontPickerDialog();
	dialogFragment.setArguments(args);
	dialogFragment
			.setTargetFragment(FrameFragment.this, 0);
	dialogFragment.show(fm, "tagFuentes");
}

public void addTextDialog() {
	editText = new EditText(getActivity());
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	editText.setLayoutParams(layoutParams);

	// The keyboard request is posted so it runs after the focus change finishes, when the field
	// can take input.
	editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			editText.post(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = 
						(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

	                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);			
	            } 
	        }); 
	    }
	});

	editText.requestFocus();
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setTitle(getString(R.string.title1));
	builder.setMessage(getString(R.string.message1));
	builder.setCancelable(true);
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {						

		}
	});
	builder.setView(editText);
	builder.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String text = editText.getText().toString();
					// Empty input adds nothing. The new overlay is numbered stickerViews.size(),
					// its future index, and receives outputSize.
					if (!text.isEmpty()) {
						closeAccionesAndStickersMenus();
						TouchTextView tv = new TouchTextView(getActivity(), FrameFragment.this, text, 
								stickerViews.size(), outputSize);
						addTextView(tv);
						setTextButtonsEnabled(true);
					}
				}
			});
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	});

	builder.show();
}

/**
 * Prefills the selected text overlay's text; OK with an empty field leaves it unchanged. Counted
 * as an edit action, unlike adding text.
 */
private void editTextDialog() {
	countEditAction();
	editText = new EditText(getActivity());
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
	editText.setLayoutParams(lp);
	editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			editText.post(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = 
						(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

	                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);			
	            } 
	        }); 
	    }
	});
	editText.requestFocus();
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setTitle(getString(R.string.title2));
	builder.setMessage(getString(R.string.message2));
	builder.setCancelable(true);
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {		

		}
	});
	// obtenemos el texto seleccionado
	String textoDelCuadroDeDialogo = ((TouchTextView) stickerViews
			.get(selectedIndex)).getTEXT();
	editText.setText(textoDelCuadroDeDialogo);
	editText.setFocusableInTouchMode(true);
	editText.requestFocus();
	builder.setView(editText);
	builder.setPositiveButton("Ok",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!editText.getText().toString().isEmpty()) {
						closeAccionesAndStickersMenus();
						setTextOnSticker(editText.getText().toString());
					}
				}
			});
	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	});
	builder.show();

}

/**
 * The sticker dialog receives the creation bundle unchanged; its results come back through this
 * fragment as target.
 */
public void openStickerPicker() {
	FragmentManager fm = getFragmentManager();

	CustomStickerFragment dialogFragment = new CustomStickerFragment();
	dialogFragment.setArguments(arguments);
	dialogFragment.setTargetFragment(FrameFragment.this, 0);
	dialogFragment.show(fm, "tagPersonalizado");
}


/**
 * Fichero de la foto recibida en los argumentos
 */
File photoFile;

/**
 * @return fichero temporal libre en la carpeta temp
 */
public File createTempFile() {
	// Returns the first free tempN.jpg starting at temp1.jpg. The folder is created here; the file
	// is only named.
	File temporal;
	File tempDir = new File(getActivity().getExternalFilesDir(null),
			"temp");
	tempDir.mkdirs();

	
	 // Example: with temp1.jpg and temp2.jpg present the loop returns temp3.jpg; temp0.jpg is
	 // never chosen.
	 int i = 0;
		String nombreZ = "temp" + i + ".jpg";
		do {
			i++;
			nombreZ = "temp" + i + ".jpg";
			temporal = new File(tempDir, nombreZ);

		} while (temporal.exists());
	
	return temporal;
}


// interfaz con la activity
public interface FrameFragmentListener {
	public void showBanner(RelativeLayout banner);
	/**
	 * Receives a bundle whose "lista" holds the saved gallery files as local Photos.
	 */
	public void showSavedPostals (Bundle b);
	public void updateMenuVisibility(); 
	public void showMarcosMenu();
	public void showPersonalPostales();
	public void showDefaultMenu();	
	/**
	 * Asked for through showInterstitial and the two action counters; the host decides what shows.
	 */
	public void showInterstitial();
	public void closeDrawerIfOpen(); 
	
}

}
