/*
 * Shows a cover screen with a cover image, the version name, social and share buttons, and a strip
 * of up to 16 thumbnails that lead to store pages. onCreate loads the cover album and a list of
 * albums from the app's album store and picks the "prioridad" and "normal" albums for the device
 * language. onCreateView then builds the views, shuffles both photo lists and lays out priority
 * photos ahead of normal ones. Every button funnels into botonPulsadoPortada, which dispatches on
 * view id and hands most actions to the host activity through PortadaListener. Tapping a thumbnail
 * queries the Flickr getExif method for that photo and opens a Play Store page built from its
 * "camera" field.
 */
package com.elrador.plantilla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.BaseFragment;
import com.elrador.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PortadaFragment extends BaseFragment {

    /**
     * Assigned in onAttach from the host activity; if the cast fails it is only logged, and the
     * field stays null.
     */
    PortadaListener listener;
    /**
     * Counts consecutive taps on the cover layout; the 15th tap in a row calls onLogoTapped and
     * starts the count over from 0.
     */
    int logoClicks = 0;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    Album portadaCategory;
    String marketLink;

    String cacheDir;
    String tutorialLink = "";

    LinearLayout portadaLayout;
    LinearLayout adsLayout;

    private Album priorityCategory;
    private Album normalCategory;
    /**
     * Set in onCreate to the size of the normal list; it fixes how many thumbnails are built, even
     * though they are read from allImages, where priority photos come first.
     */
    private int adCount = 0;
    private List<Album> categories = new ArrayList<>();
    private List<Photo> normalImages = new ArrayList<>();
    private List<Photo> priorityImages = new ArrayList<>();
    private List<Photo> allImages = new ArrayList<>();
    /**
     * Raised once per getExif request and lowered in both the success and error callbacks, so it
     * counts requests still in flight.
     */
    int pendingRequests = 0;

    public interface PortadaListener {
        void onLogoTapped();
        void showDefaultMenu();
        void pauseAds();
        void openUrl(String url);
        void openPostales();
        void showInterstitial();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PortadaListener) activity;
        } catch (ClassCastException ignored) {
            Log.e("FragmentPortada", "El Activity debe implementar la interfaz lanzaInter");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        // The "LINKTUTORIAL" argument decides in onCreateView whether the tutorial button is
        // visible, and in openYoutube which URL it opens.
        Bundle parameters = getArguments();
        tutorialLink  = parameters.getString("LINKTUTORIAL");
        cacheDir = MediaUtils.getExternalPath(getActivity());
        marketLink = getString(R.string.LINK_MARKETTODASAPPS);
        // Lowercased here, though selectCategories compares subnames ignoring case anyway.
        String lang = MediaUtils.getLanguageCode(getActivity()).toLowerCase();

        portadaCategory = AppController.getInstance().getAlbumStore().loadPortada();
        categories = AppController.getInstance().getAlbumStore().loadPublis();
        // This must run before the next two lines, since it is what assigns priorityCategory and
        // normalCategory. Without an album for the language, its list stays empty.
        selectCategories(lang);
        if (priorityCategory != null) priorityImages = priorityCategory.getPhotos();
        if (normalCategory != null) normalImages = normalCategory.getPhotos();
        // Only the normal list sets the count: with 3 priority and 10 normal photos, 10 thumbnails
        // are built, the 3 priority photos followed by 7 normal ones.
        adCount = normalImages.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = inflater.inflate(R.layout.fragment_portada, container, false);

        portadaLayout = view.findViewById(R.id.layout_portada);
        // A cover image already saved under cacheDir is decoded from disk; only when that file is
        // missing is the cover loaded over the network.
        File portadaFile = new File(cacheDir, "layout_portada.jpg");

        NetworkImageView imagePortada = new NetworkImageView(getActivity());
        if (portadaFile.exists()){
            imagePortada.setImageBitmap(BitmapFactory.decodeFile(portadaFile.getAbsolutePath()));
        } else {
            imagePortada.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                }
            });
            imagePortada.setDefaultImageResId(R.drawable.logo);
            // findImageForLanguage returns null when no portada photo title matches the package
            // and language; the default logo is shown then.
            Photo portadaPhoto = findImageForLanguage(portadaCategory);
            if (portadaPhoto != null) imagePortada.setImageUrl(portadaPhoto.getOriginalUrl(),imageLoader);
            portadaLayout.addView(imagePortada);
        }

        TextView txtVersion = view.findViewById(R.id.nombreversion);
        txtVersion.setText("V. " + getVersionName());

        portadaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });

        ImageView imgPortada;
        imgPortada = view.findViewById(R.id.boton_portada_Twitter);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });
        // A link resource reading "NO TIENE" hides its button; the tutorial button below is also
        // hidden for that value, which is the default ConfigXmlHandler gives tutorial links when
        // an entry has none.
        if (getString(R.string.link_twitter).compareTo("NO TIENE") == 0) {
            imgPortada.setVisibility(View.GONE);
        }

        imgPortada = view.findViewById(R.id.boton_portada_Instagram);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });
        if (getString(R.string.link_instagram).compareTo("NO TIENE") == 0) {
            imgPortada.setVisibility(View.GONE);
        }

        imgPortada = view.findViewById(R.id.boton_portada_youtube);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });
        if (tutorialLink.isEmpty() || tutorialLink.compareTo("NO TIENE")==0) {
            imgPortada.setVisibility(View.GONE);
        }

        imgPortada = view.findViewById(R.id.boton_portada_Faceboock);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });

        imgPortada = view.findViewById(R.id.boton_portada_start);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });

        imgPortada = view.findViewById(R.id.boton_portada_votarAplicacion);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });

        imgPortada = view.findViewById(R.id.boton_portada__recomendarApp);
        imgPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botonPulsadoPortada(v);
            }
        });

        adsLayout = view.findViewById(R.id.layoutADs);
        // When i reaches 15, i is set to adCount so the loop ends after that pass, which gives at
        // most 16 thumbnails, indices 0 to 15.
        int limit = 15;
        Random rand = new Random();
        // Both lists are shuffled in place with one Random before being joined, so the order
        // changes within each group while priority photos still lead.
        Collections.shuffle(normalImages, rand);
        Collections.shuffle(priorityImages, rand);
        // allImages is a copy of priorityImages, so addAll leaves the album's list as it is.
        allImages = new ArrayList<>(priorityImages);
        allImages.addAll(normalImages);
        if (adCount != 0) {
            for (int i = 0; i < adCount; i++) {
                NetworkImageView thumbnail = new NetworkImageView(getActivity());
                thumbnail.setAdjustViewBounds(true);
                thumbnail.setPadding(5, 5, 5, 5);
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                Photo photo = allImages.get(i);
                // The photo id is kept on the view's tag so that the one click handler can tell
                // which thumbnail was tapped.
                thumbnail.setTag(photo.getId());
                thumbnail.setImageUrl(photo.getOriginalUrl(), imageLoader);
                adsLayout.addView(thumbnail);
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String photoIdTag = (String) v.getTag();
                        requestPhotoExif(photoIdTag);
                    }
                });
                if (i >= limit) {
                    i = adCount;
                }
            }
        }
        adsLayout.setPadding(5, 5, 5, 5);
        return view;
    }

    /**
     * Picks the cover photo whose lowercased title starts with the package name and ends with the
     * saved language; for example a title made of the package name followed by "_en" matches
     * language "en". The language falls back to "es" when no "idioma" preference exists. If
     * several titles match, the last in the album wins; with none, null is returned.
     */
    private Photo findImageForLanguage(Album portadaCategory) {
        SharedPreferences preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        String prefIdioma =
                preferences.contains("idioma") ?
                        preferences.getString("idioma", " ") : "es";

        List<Photo> photos = portadaCategory.getPhotos();
        Photo pic = null;

        for(int i = 0 ; i < photos.size(); i++){
            String photoTitle = photos.get(i).getTitle().toLowerCase();
            if (photoTitle.startsWith(getActivity().getPackageName()) && photoTitle.endsWith(prefIdioma.toLowerCase())) {
                pic = photos.get(i);
            }
        }
        return pic;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the host to pause its ads whenever this screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        listener.pauseAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the action bar again, since onCreate hid it, and removes the thumbnail views before
     * detaching.
     */
    @Override
    public void onDetach() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        adsLayout.removeAllViews();
        System.gc();
        super.onDetach();
    }

    /**
     * Back on this screen is passed to the host's showDefaultMenu.
     */
    @Override
    public void onBackPressed() {
        listener.showDefaultMenu();
    }

    /**
     * Shared handler for the cover layout and every button; the id is tested against each case in
     * turn, and since ids differ, at most one action runs per tap besides the tap counter update.
     */
    public void botonPulsadoPortada(View view) {
        int boton = view.getId();

        if (boton == R.id.layout_portada) {
            logoClicks++;
            if (logoClicks == 15){
                logoClicks = 0;
                listener.onLogoTapped();
            }
        }

        // Any other tap breaks the run, so 14 cover taps, then a button, then one more cover tap
        // leave the count at 1.
        if (boton != R.id.layout_portada) {
            logoClicks = 0;
        }

        if (boton == R.id.boton_portada__recomendarApp) {
            shareApp();
        }

        // rateApp is defined on MainActivity, so the host is cast to that class here.
        if (boton == R.id.boton_portada_votarAplicacion) {
            ((MainActivity)getActivity()).rateApp();
        }

        if (boton == R.id.boton_portada_Faceboock) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.LINK_FACEBOOCK)));
            startActivity(intent);
        }

        if (boton == R.id.boton_portada_Instagram) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.link_instagram)));
            startActivity(intent);
        }

        if (boton == R.id.boton_portada_Twitter) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.link_twitter)));
            startActivity(intent);
        }

        if (boton == R.id.boton_portada_youtube) {
            openYoutube();
        }

        if (boton == R.id.boton_portada_start) {
            // The postales are opened before the interstitial is shown.
            listener.openPostales();
            listener.showInterstitial();
        }
    }

    /**
     * Sends a text containing the store link for this package through the system chooser, titled
     * with the app name.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Descarga esta APP creo que te gustara.  https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    private void openYoutube() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(tutorialLink));
        startActivity(intent);
    }

    /**
     * Builds a REST call to flickr.photos.getExif for the tapped photo using the
     * Flickr_Key_comercial string, and queues it through Volley with caching off so that every tap
     * queries again. On success the photo's "camera" value, with spaces removed, is treated as a
     * package id: "com.foo bar" becomes com.foobar, and that store page is opened through the
     * listener.
     */
    private void requestPhotoExif(String id) {
        String apiKey = getString(R.string.Flickr_Key_comercial);
        String url = Album.restUrl() + "?"
                + "&method=flickr.photos.getExif"
                + "&api_key=" + apiKey
                + "&photo_id=" + id
                + "&format=json&nojsoncallback=1";

        pendingRequests ++;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("CONTENIDO", " Response: " + response.toString());

                        String storeLink;
                        try {
                            JSONObject photoObject = response.getJSONObject("photo");
                            String packageId = photoObject.getString("camera").replace(" ", "");
                            storeLink = "https://play.google.com/store/apps/details?id=" + packageId;
                            openStoreLink(storeLink);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pendingRequests--;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CONTENIDO", "Volley Error: " + error.getMessage());
                pendingRequests--;
            }

        });
        // Desashabilitar cache
        jsonObjReq.setShouldCache(false);

        // Añadimon el json object a al pool de peticiones para la descarga
        AppController.getInstance().addToRequestQueue(jsonObjReq, AppController.TAG);
    }

    /**
     * A null link is ignored; otherwise opening it is left to the host through openUrl.
     */
    private void openStoreLink(String link) {
        if (link != null){
            listener.openUrl(link);
        }
    }

    /**
     * Returns the versionName of this package, shown as "V. " plus that value; "0" is returned
     * only when the package lookup fails.
     */
    private String getVersionName(){
        String version = "0";

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Scans the album list twice, once for the name "prioridad" and once for "normal", each
     * ignoring case, and keeps an album whose subname equals lang; for example name "Normal" with
     * subname "ES" matches lang "es". When several albums match, the last wins. A match that is
     * not yet synced gets requestPhotos called, and onCreate reads getPhotos right after this
     * method returns.
     */
    public void selectCategories(String lang){
        for (int i = 0 ; i < categories.size(); i++){
            if (categories.get(i).getName().compareToIgnoreCase("prioridad") == 0){
                if (categories.get(i).getSubname().compareToIgnoreCase(lang) == 0){
                    priorityCategory = categories.get(i);
                    if (!priorityCategory.isSynced()) {
                        priorityCategory.requestPhotos();
                    }
                }
            }
        }

        for (int i = 0 ; i < categories.size(); i++){
            if (categories.get(i).getName().compareToIgnoreCase("normal") == 0){
                if (categories.get(i).getSubname().compareToIgnoreCase(lang) == 0){
                    normalCategory = categories.get(i);
                    if (!normalCategory.isSynced()) {
                        normalCategory.requestPhotos();
                    }
                }
            }
        }
    }
}
