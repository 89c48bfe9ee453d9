package com.elrador.postales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.AutoSlideTimer;
import com.elrador.utils.BaseFragment;
import com.elrador.utils.MediaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for one list of postales: taps and swipes page through it with wraparound,
 * neighbours are preloaded, and an action menu saves, shares, sets as wallpaper, opens the editor
 * or deletes favourites.
 */
public class PostalesFullFragment extends BaseFragment implements View.OnTouchListener {


    private PostalesFullListener listener;
    /**
     * Non-null only while a slideshow runs; every place that stops it cancels it and sets it back
     * to null, and that null is what the other handlers test.
     */
    private AutoSlideTimer slideTimer;

    /**
     * Botones de navegacion
     */
    private FloatingActionButton wallpaperButton;
    private FloatingActionButton shareButton;

    private FloatingActionButton sdButton;
    private FloatingActionButton nextButton;
    private FloatingActionButton prevButton;
    private FloatingActionButton useEditorButton;
    private FloatingActionButton deleteButton;
    private FloatingActionMenu actionMenu;


    /**
     * Referencias a los elementos de la vista
     */
    View rootView;
    ImageView fakeBackground;
    ImageView canvasView;

    MediaUtils imageHelper;
    File tempFile;
    ProgressBar loadingBar;
    RelativeLayout bannerLayout;
    String category;



    /**
     * Postales que se muestran y albumes de stickers disponibles
     */
    List<Photo> postales = new ArrayList<>();
    List<Album> stickers = new ArrayList<>();

    /* Indices que se usaran para navegar por la galeria
     * */
    int currentIndex = 0, nextIndex = 0, prevIndex = 0, postalesCount = 0, preloadCount = 2;

    /**
     * Tracks whether the action labels are shown, so the help menu item can toggle them.
     */
    boolean menuOpen = false;

    /*Detecta si el usuario es pulsado la lista o si se ha desplazado*/
    float touchDownX, touchUpX;


    /**
     * Indica si existen STICKERS
     */
    Boolean hasStickers = false;

    int lastIndex = 0;

    /**
     * Indica que esta visualizamos la lista de favoritos y no las postales de una categoria cualquiera
     */
    private boolean fromFavorites = false;


    /**
     * The host activity must implement this. The fragment hands banner and ad control to it and
     * asks it to navigate.
     */
    public interface PostalesFullListener {

        void hideBanner(RelativeLayout banner);

        void releaseResources();

        void refreshAds();

        void showPostalesMenu(Boolean comeFromSlideShow);

        void openEditor(Bundle extra);

        void updateMenuVisibility();

        void showFavoritesMenu();

        void showBanner(RelativeLayout banner);
    }


    public static PostalesFullFragment newInstance(Bundle arg) {
        PostalesFullFragment fragment = new PostalesFullFragment();
        if (arg != null)
            fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, only a log line is written and listener
        // stays null, so the first call through it throws NullPointerException.
        try {
            listener = (PostalesFullListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentPostalesFull", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //Muy importante tenemos un menu de opciones propio en otro layout en su propio xml
        imageHelper = new MediaUtils();
        Bundle arg = getArguments();
        if (arg != null) {
            // Keys read here must match what the opening screen puts in the bundle:
            // "veniomos_de_favoritos", "categoria", "lista" and "posicion". Without arguments the
            // list stays empty and postalesCount stays 0.
            fromFavorites = arg.getBoolean("veniomos_de_favoritos", false);
            // Shared scratch file for save, share and wallpaper. Each use overwrites it.
            tempFile = new File(getActivity().getExternalFilesDir(null) + "/fototemp.jpg");
            stickers = AppController.getInstance().getAlbumStore().loadStickers();
            if (stickers != null && stickers.size() > 0)
                hasStickers = true;
            category = arg.getString("categoria");

            postales = (List) arg.getSerializable("lista");
            currentIndex = arg.getInt("posicion");

            // Cached size; it must track every later removal from postales.
            postalesCount = postales.size(); //Cargamos el numero total de frases
        }
    }


    /**
     * In favourites mode, drops local postales whose file at getExtra() is gone. Outside
     * favourites it changes nothing.
     */
    private void removeMissingFiles() {
        for (int i = 0; i < postales.size(); i++) {
            Photo postal = postales.get(i);
            if (postal.isSelected() && !new File(postal.getExtra()).exists()) { //comprobamos si no existe
                if (fromFavorites) {
                    removeFavoriteAt(i);
                    // The removal shifts later items down one place, so the same index is checked
                    // again. Removing the last item also navigates back.
                    i--;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_postales_full, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //para estas vistas bloqueamos la orientacion portrait

        //Referencia a los elementos del layout postales_full
        loadingBar = rootView.findViewById(R.id.pbLoading);
        canvasView = rootView.findViewById(R.id.lienzo);
        canvasView.setOnTouchListener(this);
        fakeBackground = rootView.findViewById(R.id.fondoFalso);
        bannerLayout = rootView.findViewById(R.id.lbanner);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("PUBLICIDAD", "la vista ha sido creada añadimos el banner");

        // Same view as the bannerLayout field, because view is rootView here.
        RelativeLayout bannerLayout = view.findViewById(R.id.lbanner);
        listener.showBanner(bannerLayout); //Cedemos el control de las publicaciones al activity principal
        // Raised after the activity attaches its ad, so the banner draws above the full-screen
        // image.
        bannerLayout.bringToFront();
        actionMenu = rootView.findViewById(R.id.menuAcciones);
        /**
         * Controles principales para avanzar y retroceder
         * */
        nextButton = rootView.findViewById(R.id.boton_flecha_der);
        prevButton = rootView.findViewById(R.id.boton_flecha_izq);

        sdButton = rootView.findViewById(R.id.menuAcciones_sd);

        shareButton = rootView.findViewById(R.id.menuAcciones_compartir);
        wallpaperButton = rootView.findViewById(R.id.menuAcciones_fondo); //establecer fondo
        useEditorButton = rootView.findViewById(R.id.menuAcciones_usarEnEditor);
        deleteButton = rootView.findViewById(R.id.menuAcciones_BorrarFavorito);
        // Runs before the visibility choices below and leaves menuOpen false.
        hideActionLabels();
        // The editor button only shows when at least one sticker album exists. The editor case in
        // clickListener relies on that to read stickers.get(0).
        if (hasStickers)
            useEditorButton.setVisibility(View.VISIBLE);
        else
            useEditorButton.setVisibility(View.GONE);

        if (!fromFavorites)
            deleteButton.setVisibility(View.GONE);
        else
            deleteButton.setVisibility(View.VISIBLE);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //CargarListeners
        shareButton.setOnClickListener(clickListener);
        wallpaperButton.setOnClickListener(clickListener);
        sdButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        useEditorButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);


        actionMenu.setClosedOnTouchOutside(true);
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean status) {
                if (!menuOpen) {
                }
            }
        });

        // Needs canvasView and loadingBar, which are set in onCreateView, so it must not run
        // earlier.
        loadNeighbors();
        // Runs after the first load, so a missing local file can still be requested for display
        // before its entry is removed.
        removeMissingFiles();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        Log.e("DEBUG", "onResume of postales");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e("DEBUG", "OnPause of postales");
        // Stops the slideshow while the fragment is not visible. Otherwise onFinish would keep
        // calling showNext.
        if (slideTimer != null) {
            slideTimer.cancel(); //descartamos el AutoSlideTimer
            slideTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onDetach() {


        // Ad control goes back to the activity before the banner is restored to it.
        listener.releaseResources();//liberamos el control que tenemos de las publicaciones
        // This filter matches every request, so it cancels everything in the shared queue, not
        // only this fragment's image loads.
        AppController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        AppController.getInstance().getRequestQueue().cancelAll(AppController.TAG);
        AppController.getInstance().cancelPendingRequests(AppController.TAG);

        listener.hideBanner(bannerLayout); //Queremos que aparezca las publicaciones en el main activity
        System.gc();
        super.onDetach();
    }

    private void removeFavoriteAt(int position) {
        if (fromFavorites) {
            // The album-type string must be the same one addFavorite uses in
            // onOptionsItemSelected.
            AppController.getInstance().getAlbumStore().removePhoto(postales.get(position), getString(R.string.tituloTipoPostales));
            postales.remove(position);
            postalesCount--;
            currentIndex = indexAfterRemoval(currentIndex, position);
            prevIndex = indexAfterRemoval(prevIndex, position);
            nextIndex = indexAfterRemoval(nextIndex, position);

            // When the last favourite is removed, the favourites screen is refreshed and the user
            // leaves the viewer, because there is nothing left to show.
            if (postales.size() == 0) {
                listener.updateMenuVisibility();
                listener.showFavoritesMenu();
            }

        }
    }

    /**
     * An index into postales once the postal at removed has gone (postalesCount already counts
     * it out): past the removed postal it moves down with its postal; left past the end it moves
     * onto the new last postal.
     */
    private int indexAfterRemoval(int index, int removed) {
        return (removed < index || index == postalesCount) ? index - 1 : index;
    }

    /**
     * Deletes the favourite on screen and then moves to the one before it. This does nothing
     * outside favourites mode.
     */
    private void removeCurrentFavorite() {

        if (fromFavorites) {
            AppController.getInstance().getAlbumStore().removePhoto(postales.get(currentIndex), getString(R.string.tituloTipoPostales));
            postales.remove(currentIndex);
            postalesCount--;
            // The preload window's edges follow the removal; currentIndex itself is stepped back
            // by showPrevious below.
            prevIndex = indexAfterRemoval(prevIndex, currentIndex);
            nextIndex = indexAfterRemoval(nextIndex, currentIndex);

            if (postales.size() == 0) { //Caso especial, el ultimo elemento de la lista ha sido eliminado
                listener.updateMenuVisibility();
                listener.showFavoritesMenu();
            } else {
                // Example: with 5 items, removing index 2 leaves 4, and showPrevious then shows
                // index 1. Removing index 0 wraps to the new last item.
                showPrevious();
            }

        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items other screens added so only this fragment's menu shows.
        menu.clear(); // Primero borramos cualquier otro menu que se hubiese creado antes
        inflater.inflate(R.menu.menu_postales, menu);
        MenuItem addFav = menu.findItem(R.id.boton_favoritos_postales);
        // Adding to favourites is hidden when the list already is the favourites list.
        if (fromFavorites) {
            addFav.setVisible(false);
        } else {
            addFav.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns false even for handled items, so the event still reaches other handlers.
        switch (item.getItemId()) {

            case R.id.ayuda_postales:
                // Opening help also stops a running slideshow.
                if (slideTimer != null) {
                    slideTimer.cancel(); //descartamos el AutoSlideTimer
                    Toast.makeText(getActivity(), getString(R.string.mensaje_automatico_detenido), Toast.LENGTH_LONG).show();
                    slideTimer = null;
                }
                if (!menuOpen) {
                    showActionLabels();
                } else {
                    hideActionLabels();
                }
                break;
            case R.id.boton_favoritos_postales:
                // Guards against reading currentIndex from an empty list.
                if (postales.size() > 0) {
                    AppController.getInstance().getAlbumStore().addPhoto(getString(R.string.tituloTipoPostales), postales.get(currentIndex));
                    Toast.makeText(getActivity(), getString(R.string.anadidoFavoritos), Toast.LENGTH_SHORT).show();
                    listener.updateMenuVisibility();
                }
                break;

            case R.id.diapositivas:
                Toast.makeText(getActivity(), getString(R.string.mensaje_automatico_on), Toast.LENGTH_LONG).show();
                startSlideshow();
                break;
        }
        return false;
    }

    /**
     * Resumes the ad cycle before leaving in either case. From favourites it navigates back;
     * otherwise it closes with false because the close was not caused by a slideshow.
     */
    @Override
    public void onBackPressed() {
        if (fromFavorites) { //Si llegamos a esta vista de Postales desde Favoritos indicamos que pulse atras del todo
            refreshAds();
            listener.showFavoritesMenu();
        } else {
            refreshAds();
            listener.showPostalesMenu(false);
        }
    }

    public void refreshAds() {
        listener.refreshAds(); //Permitimos al Mainactivity administrar el ciclo de exhibicion
    }

    public void onPageChanged(int i) {
        //Nada por ahora
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        actionMenu.close(true);
        hideActionLabels();
        // While a slideshow runs, a touch only stops it, on its release, and does not navigate.
        if (slideTimer != null && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) { //si hay una reproducción automatica la detenemos
            slideTimer.cancel(); //descartamos el AutoSlideTimer
            Toast.makeText(getActivity(), getString(R.string.mensaje_automatico_detenido), Toast.LENGTH_LONG).show();
            slideTimer = null;
            return true;
        } else {
            // ACTION_MASK strips the pointer index so multi-touch events compare as plain DOWN/UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX(); //coordenadas iniciales
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpX = event.getX(); //coordenadas finales
                    // A release less than 10 px to the right of the press, including a plain tap
                    // or any leftward swipe, advances. Any other release goes back.
                    if (touchDownX + 10 > touchUpX) {
                        showNext();
                        return true;
                    } else if (touchDownX - 10 < touchUpX) {
                        showPrevious();
                        return true;
                    }
                    break;
            }
        }
        // Always consumes the event, so the canvas receives the whole gesture.
        return true;

    }

    /**
     * Steps back with wraparound. Example: with 5 postales, index 0 becomes 4.
     */
    public void showPrevious() {
        actionMenu.close(true);
        refreshAds();
        currentIndex = currentIndex - 1;
        if (currentIndex == -1) {
            currentIndex = postalesCount - 1;
        }

        onPageChanged(currentIndex);

        //establecemos las animaciones
        Animation slide_in_left = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                android.R.anim.slide_in_left);
        Animation slide_out_right = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                android.R.anim.slide_out_right);

        showPostal(postales.get(currentIndex));
        // Moves the preload window back one place so a further previous image is fetched. The
        // postal that leaves it at the front drops its full-size bitmap.
        if (nextIndex != currentIndex)
            postales.get(nextIndex).setDrawable(null);
        nextIndex--;
        if (nextIndex == -1) {
            nextIndex = postalesCount - 1;
        }
        prevIndex--;
        if (prevIndex == -1) {
            prevIndex = postalesCount - 1;
        }
        loadImage(postales.get(prevIndex));
    }


    /**
     * Steps forward with wraparound. Example: with 5 postales, index 4 becomes 0.
     */
    public void showNext() {
        actionMenu.close(true);
        refreshAds();
        currentIndex = currentIndex + 1;
        if (currentIndex == postalesCount) {
            currentIndex = 0;
        }

        onPageChanged(currentIndex);

        showPostal(postales.get(currentIndex)); //la imagen actual ya ha sido previamente cargada

        // Moves the preload window forward one place and fetches the new outermost image. The
        // postal that leaves it behind drops its full-size bitmap.
        if (prevIndex != currentIndex)
            postales.get(prevIndex).setDrawable(null);
        prevIndex++;
        if (prevIndex >= postales.size()) {
            prevIndex = 0;
        }
        nextIndex++; //actualizamos los indices anterior y siguiente

        if (nextIndex >= postales.size()) {
            nextIndex = 0; //volvemos a la primera imagen posicion =0
        }
        loadImage(postales.get(nextIndex));
    }

    /**
     * Replaces the list and position from a bundle with the same keys as the arguments, then
     * reloads around the new position.
     */
    public void restoreState(Bundle args) {
        postales = (List<Photo>) args.getSerializable("lista");
        currentIndex = args.getInt("posicion");
        postalesCount = postales.size(); //Cargamos el numero total de frases
        loadNeighbors();
    }

    /**
     * Shows the current postal and preloads pLoadCount/2 images on each side. This needs more than
     * pLoadCount+1 items. With 3 up to pLoadCount+1 items, only one image per side is preloaded.
     * With fewer than 3, nothing is preloaded.
     */
    private void loadNeighbors() {
        showLoading();
        int pLoadCount = preloadCount;
        // On Wi-Fi (networkWifi), twice as many neighbours are preloaded.
        if (MediaUtils.getNetworkType(getActivity().getApplicationContext()) == MediaUtils.networkWifi) {
            pLoadCount = preloadCount * 2;
        }

        //Efectuamos la carga de la imagen actual

        if (postales.get(currentIndex).isSelected()) {
            // Local postales are drawn straight from the file path in getExtra, with no request.
            canvasView.setImageDrawable(new BitmapDrawable(getResources(), postales.get(currentIndex).getExtra()));
            hideLoading();
        } else {
            loadImage(postales.get(currentIndex));
        }

        //Establecemos indices previos y siguientes
        nextIndex = currentIndex; //el siguiente sera el actual
        prevIndex = currentIndex; //el anterior el actual
        //Efectuamos la precaga de imagenes futuras
        if (postales.size() > (pLoadCount + 1)) {
            //Hacemos preload de las siguientes
            for (int i = 0; i < (pLoadCount / 2); i++) { //precargamos las imagenes anteriores y siguientes
                // Example: with 10 items, currentIndex 0 and pLoadCount 4, this loads 9, 8, 1 and
                // 2, and leaves prevIndex 8 and nextIndex 2.
                prevIndex--; //actualizamos el indice de la anterior y creamos la imagen en posicion j
                if (prevIndex == -1) {
                    prevIndex = postalesCount - 1;
                }
                loadImage(postales.get(prevIndex));

                nextIndex++;
                if (nextIndex >= postales.size()) {
                    nextIndex = 0; //volvemos a la primera imagen posicion =0
                }
                loadImage(postales.get(nextIndex));

            }
        } else if (postales.size() >= 3) {
            prevIndex--; //actualizamos el indice de la anterior y creamos la imagen en posicion j
            if (prevIndex == -1) {
                prevIndex = postalesCount - 1;
            }
            loadImage(postales.get(prevIndex));

            nextIndex++;
            if (nextIndex >= postales.size()) {
                nextIndex = 0; //volvemos a la primera imagen posicion =0
            }
            loadImage(postales.get(nextIndex));
        }
    }

    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        // Raised so the spinner stays above the canvas.
        loadingBar.bringToFront();
    }

    public void hideLoading() {
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches a network postal through the shared ImageLoader and caches the result on the Photo.
     * Local postales are skipped.
     */
    private void loadImage(final Photo photo) {
        if (!photo.isSelected()) { //si esta marcado como selected no pedimos la imagen a la red
            final String url = photo.getOriginalUrl();
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // hide the progress
                    hideLoading();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may first report an immediate response with a null
                    // bitmap; that call is ignored.
                    if (response.getBitmap() != null) {
                        photo.setDrawable(new BitmapDrawable(getResources(), response.getBitmap()));
                        // Only draws the image if the user has not paged away since it was
                        // requested.
                        if (photo == postales.get(currentIndex)) {
                            hideLoading();
                            showPostal(photo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Draws the cached drawable if there is one. For a local postal it decodes the file once; for
     * a network postal it shows the spinner and requests the image.
     */
    private void showPostal(Photo postal) {
        if (postal.isSelected()) { //si esta marcado como selected no pedimos la imagen a la red
            if (postal.getDrawable() == null)
                postal.setDrawable(new BitmapDrawable(getResources(), postales.get(currentIndex).getExtra()));
            canvasView.setImageDrawable(postal.getDrawable());
            hideLoading();
        } else {
            if (postal.getDrawable() == null) {
                showLoading();
                loadImage(postal);
            } else {
                hideLoading();
                canvasView.setImageDrawable(postal.getDrawable());
            }
        }
    }


    /**
     * Metodo principal para guardar los archivos en el almacenamiento.
     * Si el archivo recibido es null se genera un archivo nuevo zN.jpg en Galeria/postales y se devuelve la referencia
     * Si recibimos una referencia a un archivo este sera sobreescrito por el contenido de la imagen
     *
     * @param filePath archivo de destino o null
     * @return el archivo en el que se guarda la imagen
     */
    public File saveBitmap(File filePath) {

        // With a null argument, a new unused file is created; otherwise the given file is
        // overwritten.
        File file = filePath;
        File dir = null;
        String fileName;

        if (filePath == null) { //no se recibio un archivo explícito generamos uno nuevo
            dir = new File(getActivity().getExternalFilesDir(null), "Galeria");

            if (!dir.exists()) {
                dir.mkdirs();
            }
            dir = new File(dir, "postales");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Picks the first name not yet taken, starting at z1.jpg. Example: if z1 and z2 exist,
            // z3.jpg is used.
            int i = 0;
            do {
                i++;
                fileName = "z" + i + ".jpg";
                file = new File(dir, fileName);

            } while (file.exists());

        } else { //nos pasaron un archivo
            // Here dir is the folder holding the target file, as in the branch above, so the
            // canWrite check below is made on that folder.
            dir = file.getAbsoluteFile().getParentFile(); //obtenemos la referencia a la ruta
        }

        Bitmap bmp = null;


        // Uses the current postal's cached drawable, so it must have been loaded before this runs.
        bmp = MediaUtils.drawableToBitmap(postales.get(currentIndex).getDrawable());


        try {
            if (dir.canWrite()) {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG at quality 90.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
        } catch (IOException e) {
            Log.e("ERROR", "No ha sido posible ercribir el archivo" + e.toString());
        }
        // The file is returned whether or not anything was written.
        return file;
    }


    public void showActionLabels() {
        menuOpen = true;
        // Labels are shown with the menu; menuOpen records it for the help toggle.
        actionMenu.open(false);
        wallpaperButton.setLabelVisibility(View.VISIBLE);
        sdButton.setLabelVisibility(View.VISIBLE);
        shareButton.setLabelVisibility(View.VISIBLE);
        deleteButton.setLabelVisibility(View.VISIBLE);
        useEditorButton.setLabelVisibility(View.VISIBLE);
    }


    public void hideActionLabels() {
        menuOpen = false;
        // INVISIBLE keeps each label's space in the layout.
        wallpaperButton.setLabelVisibility(View.INVISIBLE);
        sdButton.setLabelVisibility(View.INVISIBLE);
        shareButton.setLabelVisibility(View.INVISIBLE);
        deleteButton.setLabelVisibility(View.INVISIBLE);
        useEditorButton.setLabelVisibility(View.INVISIBLE);
        actionMenu.close(true);
    }

    /**
     * Every button first hides the labels and stops any slideshow, then acts on the current
     * postal.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideActionLabels();
            if (slideTimer != null) { //si hay una reproducción automatica la detenemos
                slideTimer.cancel(); //descartamos el AutoSlideTimer
                Toast.makeText(getActivity(), getString(R.string.mensaje_automatico_detenido), Toast.LENGTH_LONG).show();
                slideTimer = null;
            }

            switch (v.getId()) {

                case R.id.boton_flecha_izq:
                    showPrevious();
                    break;

                case R.id.boton_flecha_der:
                    showNext();
                    break;
                case R.id.menuAcciones_sd: //Guardar en dispositivo****************************************
                    // Local postales use their original file. Network ones are first written from
                    // the drawable to tempFile.
                    if (postales.get(currentIndex).isSelected()) { // si esta seleccionado no la compartimos si no el archivo original
                        imageHelper.copyFileToGallery(true, getActivity(), null, postales.get(currentIndex).getExtra()); //nos aseguramos que el parámetro postal extra
                        //contengan la ruta absoluta y completa al archivo
                        refreshAds();
                    } else {

                        imageHelper.copyFileToGallery(true, getActivity(), null, saveBitmap(tempFile).getAbsolutePath()); //Guardamos la imagen
                        refreshAds(); //obligamos a que aparezcan los banner
                    }
                    break;
                case R.id.menuAcciones_compartir: //Compartir*********

                    if (postales.get(currentIndex).isSelected()) { // si esta seleccionado no la compartimos si no el archivo original
                        imageHelper.shareFile(getActivity(), postales.get(currentIndex).getExtra());
                    } else {
                        imageHelper.shareFile(getActivity(), saveBitmap(tempFile).getAbsolutePath());
                    }

                    break;
                case R.id.menuAcciones_fondo:

                    if (postales.get(currentIndex).isSelected()) { // si esta seleccionado no la compartimos si no el archivo original
                        imageHelper.attachImage(getActivity(), postales.get(currentIndex).getExtra());
                    } else {

                        // tempFile is written from a capture of the canvas, and saveBitmap then
                        // overwrites it with the postal's drawable before the wallpaper is set.
                        imageHelper.saveBitmap(false, getActivity(), MediaUtils.captureView(canvasView), tempFile);
                        imageHelper.attachImage(getActivity(), saveBitmap(tempFile).getAbsolutePath());
                    }


                    break;

                case R.id.menuAcciones_usarEnEditor:

                    // The banner goes back to the activity before the editor opens.
                    listener.hideBanner(bannerLayout);
                    refreshAds();
                    //Pasamos la lista al editor
                    Bundle args = new Bundle();
                    // The first sticker album's photos go to the editor. These casts require the
                    // store to return ArrayList instances.
                    ArrayList<Photo> lista = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getStickerPhotos(stickers.get(0).getName());
                    ArrayList<Album> listaStickers = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
                    args.putSerializable("Postal_extra", postales.get(currentIndex));
                    args.putSerializable("lista", lista);
                    args.putSerializable("lista_stickers", listaStickers);
                    listener.openEditor(args);

                    break;

                case R.id.menuAcciones_BorrarFavorito:

                    removeCurrentFavorite();

                    break;
            }
        }
    };


    /**
     * Advances once and then schedules the next call, so the slideshow moves forward every 3000 ms
     * until slideTimer is cancelled.
     */
    public void startSlideshow() {

        // Chosen again while one runs, the running timer is cancelled first, so one chain runs.
        if (slideTimer != null) {
            slideTimer.cancel(); //descartamos el AutoSlideTimer
        }
        showNext();
        slideTimer = new AutoSlideTimer(3000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Each restart creates a new timer and replaces slideTimer, so cancelling the
                // field stops the chain.
                startSlideshow(); // llamada recursiva con la imagen siguiente
            }
        };
        slideTimer.start();
    }


}
