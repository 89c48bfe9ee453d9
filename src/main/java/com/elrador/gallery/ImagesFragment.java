/*
 * Shows one photo at a time from the list passed in its arguments, stepping through it with
 * swipes, arrow buttons or a self-restarting slideshow timer, and runs file actions on the current
 * photo through MediaUtils and the album store. onCreate reads the list and start index,
 * onCreateView draws that photo, onViewCreated finds the buttons and onActivityCreated wires them,
 * so the buttons exist only after the view is created. position and total form a shared cursor:
 * next and previous wrap at both ends, and deleting shrinks both. The host activity, through
 * GalleryFullListener, owns the banner, ads, menu visibility and navigation away from this screen.
 */
package com.elrador.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagesFragment extends BaseFragment implements View.OnTouchListener {
    List<Photo> postales = new ArrayList<Photo>();
    List<Album> stickers = new ArrayList<Album>();
    /**
     * onAttach casts the host to this interface and only logs on failure, leaving listener null;
     * onViewCreated, onDetach, deletion and the buttons then call it without a check.
     */
    public interface GalleryFullListener {
        void showPersonalPostales();
        void hideBanner(RelativeLayout layoutPadre);
        void releaseResources();
        void showBanner(RelativeLayout padre);
        void openEditor(Bundle argumentos);
        void showDefaultMenu();
        void updateMenuVisibility();
        void refreshAds();
    }

    /**
     * Set on ACTION_UP and compared in onTouch with touchStartX, which is set on ACTION_DOWN.
     */
    float touchEndX;
    float touchStartX;

    File tempFile; // archivo temporal

    View rootView;
    private ImageView lienzoView;
    private ImageView fondoFalsoView;

    String category;

    int postAutomatico=0;
    RelativeLayout bannerLayout;

    /**
     * Index into postales; total caches its size and is kept in step by deleteCurrentPostal and
     * restoreState.
     */
    int position=0;
    int total=0;

    private boolean labelsShown = false;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton arrowRightButton;
    private FloatingActionButton arrowLeftButton;
    private FloatingActionButton saveToSdButton;
    private FloatingActionButton shareButton;
    private FloatingActionButton setAsBackgroundButton;
    private FloatingActionButton openInEditorButton;
    private FloatingActionButton deleteButton;

    private GalleryFullListener listener;
    MediaUtils shareHelper;
    private AutoSlideTimer slideTimer;
    /**
     * Boxed, so it is unboxed when onViewCreated tests it.
     */
    Boolean editorExists;
    boolean menuOpen = false;

    protected boolean autoHideEnabled = true;
    private boolean firstLoad = true;

    /**
     * A null bundle leaves the arguments unset, but onCreate reads getArguments() without a check,
     * so callers must pass one.
     */
    public static ImagesFragment newInstance(Bundle bundle){
        ImagesFragment fragment= new ImagesFragment();
        if(bundle!=null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GalleryFullListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentGaleriaFull", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        shareHelper= new MediaUtils();
        Bundle argumentos=this.getArguments();

        // Creates an empty file in the app's external files directory if none exists there; a
        // failure is only logged.
        tempFile = new File(getActivity().getExternalFilesDir(null) + "/fototemp" + ".jpg");
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
            }
        }

        // An explicit "editor_existe" argument wins; without it the "tieneEditor" preference
        // decides, defaulting to false.
        editorExists = argumentos.getBoolean("editor_existe",getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getBoolean("tieneEditor", false));
        category=argumentos.getString("categoria");
        postales = (List<Photo>) argumentos.getSerializable("lista");
        // "lista" must not be empty, and "posicion" must index into it: onCreateView shows it at
        // once.
        position = argumentos.getInt("posicion"); //partimos de la imagen escogida
        total=postales.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Cargamos la interfaz del fragment (vamos al xml y lo convertimos a View)
        rootView=inflater.inflate(R.layout.fragment_galeria_full, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        lienzoView = rootView.findViewById(R.id.lienzo);
        lienzoView.setOnTouchListener(this);

        // Must follow the lienzoView lookup, since showImage draws into it.
        showImage(postales.get(position));

        fondoFalsoView = rootView.findViewById(R.id.fondoFalso);
        bannerLayout = rootView.findViewById(R.id.lbanner);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Añade el banner de publicidad.
        Log.d("PUBLICIDAD","la vista ha sido creada a\u00f1adimos el banner");
        RelativeLayout layoutPadre = view.findViewById(R.id.lbanner);
        // The host fills the banner layout; onDetach and the editor action hand the same layout
        // back through hideBanner.
        listener.showBanner(layoutPadre);

        actionMenu = rootView.findViewById(R.id.menuAcciones);
        arrowRightButton = rootView.findViewById(R.id.boton_flecha_der);
        arrowLeftButton = rootView.findViewById(R.id.boton_flecha_izq);
        saveToSdButton = rootView.findViewById(R.id.menuAcciones_sd);
        shareButton = rootView.findViewById(R.id.menuAcciones_compartir);
        setAsBackgroundButton = rootView.findViewById(R.id.menuAcciones_fondo);
        openInEditorButton = rootView.findViewById(R.id.menuAcciones_usarEnEditor);
        deleteButton = rootView.findViewById(R.id.menuAcciones_BorrarPostalPropia);

        // The editor button is shown only when an editor is available; the other action buttons
        // are always present.
        if(editorExists){
            openInEditorButton.setVisibility(View.VISIBLE);
        }
        else {
            openInEditorButton.setVisibility(View.GONE);
        }

        // Starts with labels hidden and menuOpen false, so the first help tap shows them.
        hideLabels();
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wired here rather than in onCreateView because the buttons are looked up in
        // onViewCreated; before that the fields are null.
        shareButton.setOnClickListener(buttonClickListener);
        setAsBackgroundButton.setOnClickListener(buttonClickListener);
        saveToSdButton.setOnClickListener(buttonClickListener);
        arrowRightButton.setOnClickListener(buttonClickListener);
        arrowLeftButton.setOnClickListener(buttonClickListener);
        openInEditorButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        actionMenu.setClosedOnTouchOutside(true);
        // The toggle callback has no effect; menuOpen changes only through showLabels and
        // hideLabels.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (!menuOpen) {
                }
            }
        });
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
        // detenemos el post automatico
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Order on detach: remove the banner, let the host resume its ad cycle, then hand the
        // banner layout back.
        listener.releaseResources();
        onActionDone();
        listener.hideBanner(bannerLayout);
        System.gc();
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items already in the menu are not kept next to menu_galeria's; its
        // first item is the help entry, visible only while labelsShown is false.
        menu.clear();
        inflater.inflate(R.menu.menu_galeria, menu);
        MenuItem ayuda = menu.getItem(0);

        if(labelsShown){
            ayuda.setVisible(false);
        }
        else{
            ayuda.setVisible(true);
        }
    }

    //inicializamos las acciones para los items del menu de opciones superior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ayuda_postales:
                // The help item stops a running slideshow, then toggles labels using menuOpen.
                if (slideTimer != null) { // si tocamos el icono de ayuda durante un post-automatico lo detenemos
                    slideTimer.cancel();
                    Toast.makeText(getActivity(),getString(R.string.mensaje_automatico_detenido), Toast.LENGTH_LONG).show();
                    slideTimer = null;
                }
                if (!menuOpen) {
                    showLabels();
                }
                else {
                    hideLabels();
                }
                break;
            case R.id.boton_favoritos_galeria:
                // Adds the photo on screen to the postcards favorites, then lets the host refresh
                // its menu.
                AppController.getInstance().getAlbumStore().addPhoto(
                        getString(R.string.tituloTipoPostales), postales.get(position));
                Toast.makeText(getActivity(), getString(R.string.anadidoFavoritos), Toast.LENGTH_SHORT).show();
                listener.updateMenuVisibility();
                break;
            case R.id.diapositivas:
                Toast.makeText(getActivity(), getString(R.string.mensaje_automatico_on), Toast.LENGTH_LONG).show();
                startSlideshow();
                break;

        }
        return false;
    }


    @Override
    public void onBackPressed() {
        listener.showPersonalPostales();
    }

    /**
     * Deletes the current photo's file, removes it from the store and the list, then either leaves
     * the screen or steps back. With three photos at position 0, removal leaves total 2,
     * showPrevious turns 0 into -1 and wraps to 1, so the last remaining photo is shown; at
     * position 2 it moves to 1.
     */
    private void deleteCurrentPostal() {
        File postalFile = new File(postales.get(position).getExtra());
        postalFile.delete();

        // The host menu is refreshed only when the store reports that it removed the photo.
        if(AppController.getInstance().getAlbumStore().removePhoto(postales.get(position),getString(R.string.tituloTipoPostales))){
            listener.updateMenuVisibility();
        }

        postales.remove(position);
        total--;

        if (postales.size() == 0) {
            File directory = new File(getActivity().getExternalFilesDir(null), "Galeria");
            File postalesdir = new File(directory, "postales");
            File marcosdir = new File(directory, "marcos");

            // Si en este tipo de postal ya no hay postales revisamos que los otros tipos si contengan para seguir mostrando el fragment.
            // si no hay en los otros tipos avisamos de que la galeria esta vacia.

            File[] postalesFolder = postalesdir.listFiles();
            File[] marcosFolder = marcosdir.listFiles();

            // listFiles returns null for a missing folder, which counts the same as an empty one
            // here; only with both folders empty does the host show its default menu.
            if((postalesFolder == null || postalesFolder.length==0) && (marcosFolder == null || marcosFolder.length==0)) {
                listener.showDefaultMenu();
            }
            else{
                listener.showPersonalPostales();
            }
            return;
        }
        else {
            showPrevious();
        }
    }

    /**
     * Each navigation, save, editor opening and detach calls this, so the host refreshes ads on
     * every one.
     */
    public void onActionDone(){
        listener.refreshAds();
    }

    /**
     * Called after each move with the new index; it does nothing here, so subclasses can override
     * it.
     */
    public void onPositionChanged(int newPosition) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch first closes the menu and hides labels.
        actionMenu.close(true);
        hideLabels();

        // Si hay algun slideshow activado lo detenemos.
        if (slideTimer != null) {
            slideTimer.cancel();
            Toast.makeText(getActivity(), getString(R.string.mensaje_automatico_detenido), Toast.LENGTH_LONG).show();
            slideTimer = null;
            // Returns before reading the gesture, so the touch that stops a slideshow does not
            // also change the photo.
            return true;
        }

        // ACTION_MASK removes the pointer index bits, so only the action type is compared.
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            {    touchStartX = event.getX();   }
            break;

            case MotionEvent.ACTION_UP:
            {
                touchEndX = event.getX();
                // With start 100, an end of 100 or 105 shows the next photo (a tap or a finger
                // moved left also does); an end of 110 or more reaches the second branch, which
                // then always holds, and shows the previous one.
                if(touchStartX + 10 > touchEndX)
                {
                    showNext();
                }
                else if(touchStartX - 10 < touchEndX)
                {
                    showPrevious();
                }
            }
            break;
        }

        // Always consumes the event, so the image view gets no other touch handling.
        return true;
    }

    public void showPrevious(){
        actionMenu.close(true);
        onActionDone();
        position--;
        // Wraps backwards: at position 0 with total 5 it becomes -1, then 4; an empty list would
        // make it -1 and get would throw.
        if(position == -1 ) position = total -1;

        onPositionChanged(position);

        showImage(postales.get(position));
    }

    public void showNext(){
        actionMenu.close(true);
        onActionDone();

        position++;
        // Wraps forwards: at position 4 with total 5 it becomes 5, then 0.
        if(position == total) position = 0;
        onPositionChanged(position);

        showImage(postales.get(position));
    }

    private void showImage(Photo photo) {
        // getExtra is treated as a file path, which BitmapDrawable decodes; deleteCurrentPostal
        // and the share actions use the same path.
        lienzoView.setImageDrawable(new BitmapDrawable(getResources(), photo.getExtra()));
    }

    public void showLabels() {
        // Opens the menu without animation and sets menuOpen, which the help item reads to decide
        // whether to hide the labels next time.
        menuOpen = true;
        actionMenu.open(false);

        setAsBackgroundButton.setLabelVisibility(View.VISIBLE);
        saveToSdButton.setLabelVisibility(View.VISIBLE);
        shareButton.setLabelVisibility(View.VISIBLE);
        deleteButton.setLabelVisibility(View.VISIBLE);
        openInEditorButton.setLabelVisibility(View.VISIBLE);
    }

    public void hideLabels() {
        menuOpen = false;
        setAsBackgroundButton.setLabelVisibility(View.INVISIBLE);
        saveToSdButton.setLabelVisibility(View.INVISIBLE);
        shareButton.setLabelVisibility(View.INVISIBLE);
        deleteButton.setLabelVisibility(View.INVISIBLE);
        openInEditorButton.setLabelVisibility(View.INVISIBLE);
        actionMenu.close(true);
    }

    /**
     * Advances one photo, then starts a timer built with 3000 and 100 whose onFinish calls this
     * method again, so the loop runs until a touch, a button, the help item or onPause cancels it
     * and nulls slideTimer.
     */
    public void startSlideshow(){
        showNext();
        // A running timer is cancelled first so only one loop advances the photos.
        if (slideTimer != null) slideTimer.cancel();
        slideTimer = new AutoSlideTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startSlideshow();
            }
        };
        slideTimer.start();
    }

    /**
     * Expects the same "lista" and "posicion" keys as the arguments; the list must be non-empty
     * and the position inside it, since the photo is drawn at once.
     */
    public void restoreState(Bundle savedInstanceState) {
        postales = (List<Photo>) savedInstanceState.getSerializable("lista");
        position  = savedInstanceState.getInt("posicion");
        total=postales.size();
        showImage(postales.get(position));
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button first hides labels and stops a running slideshow, then performs its own
            // action.
            hideLabels();
            if(slideTimer != null) {
                slideTimer.cancel();
                Toast.makeText(getActivity(),getString(R.string.mensaje_automatico_detenido), Toast.LENGTH_LONG).show();
                slideTimer =null;
            }
            switch(v.getId()){
                case R.id.boton_flecha_der:
                    showNext();
                    break;
                case R.id.boton_flecha_izq:
                    showPrevious();
                    break;
                case R.id.menuAcciones_compartir:
                    shareHelper.shareFile(getActivity(),postales.get(position).getExtra());

                    break;
                case R.id.menuAcciones_fondo:
                    shareHelper.attachImage(getActivity(), postales.get(position).getExtra());

                    break;
                case R.id.menuAcciones_sd:
                    // After the copy, ads are refreshed like after the other completed actions.
                    shareHelper.copyFileToGallery(true, getActivity(), null, postales.get(position).getExtra());
                    onActionDone();
                    break;
                case R.id.menuAcciones_BorrarPostalPropia:
                    deleteCurrentPostal();
                    break;
                case R.id.menuAcciones_usarEnEditor:
                    listener.hideBanner(bannerLayout); // pasamos el layout que debera eliminar antes de abrir el editor.
                    onActionDone();

                    // listas de marcos y stickers para el editor.
                    stickers = AppController.getInstance().getAlbumStore().loadStickers();
                    // The sticker list must be non-empty: the first album's name selects the frame
                    // photos, and get(0) throws on an empty list.
                    List<Photo> listaMarcos = AppController.getInstance().getAlbumStore().getStickerPhotos(stickers.get(0).getName());
                    List<Album> listaStickers = AppController.getInstance().getAlbumStore().loadStickers();

                    Bundle extras = new Bundle();
                    Photo postalApartir = postales.get(position);

                    extras.putSerializable("Postal_extra", postalApartir);
                    // Raw casts to ArrayList let putSerializable accept the lists, and they throw
                    // ClassCastException if the store returns another List type.
                    extras.putSerializable("lista",(ArrayList)listaMarcos);
                    extras.putSerializable("lista_stickers",(ArrayList)listaStickers);

                    listener.openEditor(extras);
                    break;
            }
        }

    };
}
