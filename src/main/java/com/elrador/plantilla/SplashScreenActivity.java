/*
 * Runs the app's start-up screen: it resets preferences after an app update, copies advertising
 * IDs and settings from the bundled ids.xml into shared preferences, loads previously stored
 * albums, applies the saved language, and then asks Flickr for two album lists under one timeout.
 * The two list responses fill the category lists and the cover album, and pendingRequests counts
 * the lists still unanswered. The timer's tick ends the wait early once everything reports synced.
 * When the wait ends, stored photos are merged into fresh albums with matching photoset and owner
 * IDs. A missing answer shows a retry dialog; otherwise the user accepts cookies if not done yet,
 * the albums are stored and MainActivity starts.
 */
package com.elrador.plantilla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.utils.AutoSlideTimer;
import com.elrador.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SplashScreenActivity extends Activity {



	ProgressBar loadingBar;
	/**
	 * Path of the app's external files directory, or null when external storage isn't mounted or
	 * the directory lookup threw.
	 */
	String storagePath;
	/**
	 * Lower-cased device language code, replaced by the stored "idioma" preference when present;
	 * saveAlbums uses it to choose postcard and frame albums by subname.
	 */
	String language;
	private AutoSlideTimer timer;
	private final String screenName = "splash_screen";
	private final long timeoutSeconds = 20L;	//tiempo maximo de sincronizacion con Flickr de los Albums
	TextView syncText;
	/**
	 * Direction of the text color pulse in onTick: false while red, green and blue climb, true
	 * while they fall.
	 */
	boolean fadingBack;
	int red;
	int green;
	int blue;
	boolean ready = false;
	/**
	 * Number of album-list requests sent but not yet answered: each fetch method adds one after
	 * queuing and its success listener takes one away, while the error listeners leave it alone,
	 * so a failed request keeps it above zero.
	 */
	private int pendingRequests;
	/**
	 * Album whose category is "portadas" in the app account's list; the wait can only end early
	 * once this exists and is synced.
	 */
	private Album coverAlbum;
	/**
	 * Cover album read from the album store at start-up, whose photos are reused if the fresh
	 * cover has the same photoset and owner IDs.
	 */
	private Album savedCoverAlbum;

	/**
	 * Albums parsed from the current responses; saveAlbums filters and stores them, and the retry
	 * button empties them.
	 */
	private ArrayList<Album> postcards = new ArrayList<Album>();
	private ArrayList<Album> stickers = new ArrayList<Album>();
	private ArrayList<Album> frames = new ArrayList<Album>();
	private ArrayList<Album> backgrounds = new ArrayList<Album>();
	/**
	 * Sticker-account albums with category "publi"; each starts syncing as soon as it is parsed,
	 * and all must be synced before the early finish.
	 */
	private ArrayList<Album> publis = new ArrayList<Album>();

	/**
	 * Albums read from the album store, cut down by loadSavedAlbums to those already synced;
	 * mergeSavedAlbums copies their photos into matching fresh albums.
	 */
	private ArrayList<Album> savedPostcards = new ArrayList<Album>();
	private ArrayList<Album> savedStickers = new ArrayList<Album>();
	private ArrayList<Album> savedFrames = new ArrayList<Album>();
	private ArrayList<Album> savedBackgrounds = new ArrayList<Album>();

	private boolean idsPending = true;
	private AlertDialog dialog;

	//IDs DE LAS DISTIN2AS REDES DE PUBLI
	private String mopubNativeId;
	/**
	 * Values read from ids.xml by loadAdIds and copied into shared preferences only when not null.
	 */
	private String mopubInterId;
	private String mopubBannerId;

	private String admobInterId;
	private String admobNativeId;
	private String admobBannerId;

	private String facebookInterId;
	private String facebookAppId;
	private String facebookNativeId;
	private String facebookBannerId;

	private String mobFoxInterId;
	private String mobFoxBannerId;

	private String tutorialLinkEs;
	private String tutorialLinkGeneric;

	/**
	 * Also copied to preferences; a value of zero triggers the missing-id toast in loadAdIds.
	 */
	private int adSeparator;
	private boolean compactVersion;
	/**
	 * Starts true, so a failed ids.xml parse still stores versionSinRandom as true, while
	 * versionCompacta is stored as false and separador_anuncios as 0.
	 */
	private boolean noRandomVersion = true;
	private String appColor;
	private long startTime;
	private long endTime;
	/**
	 * Seconds added to timeoutSeconds when the timer is built; with 0 the wait lasts (20 + 0) *
	 * 1000 = 20000 ms.
	 */
	int extraDelay = 0;
	/**
	 * Mirror of the "cookiesAceptada" preference; while false, the consent dialog appears before
	 * leaving the screen.
	 */
	private boolean cookiesAccepted = false;
	/**
	 * Flickr REST endpoint followed by "?"; the request URLs append parameters that each begin
	 * with "&", giving "?&method=...".
	 */
	String flickrRestUrl = Album.restUrl() + "?";
	String jsonFormat = "json&nojsoncallback=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("Punto de control", "Splashscreen oncreate");

		super.onCreate(savedInstanceState);
		// Reset here so a recreated activity counts its list requests from zero.
		pendingRequests = 0;
		idsPending = true;
		// It must run before loadAdIds and before the cookie and language reads, because clearing
		// the file also removes the stored ad IDs, the cookie consent and the chosen language.
		checkAppVersion(); //Si han actualizado la app borramos todas las Shared Preferences

		loadAdIds(); //Carga el XML con las IDs de publi
		// Loaded before the requests are sent so mergeSavedAlbums has the stored lists when the
		// wait ends.
		loadSavedAlbums();

		language = MediaUtils.getLanguageCode(this).toLowerCase();

		// Restore preferences
		SharedPreferences settings = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		cookiesAccepted = settings.getBoolean("cookiesAceptada", false);

		//leemos el idioma guardado (o ninguno si es el primer lanzamiento o se ha borrado)
		if (settings.contains("idioma")) {
			// A stored language wins over the device language; it is not lower-cased, which
			// saveAlbums tolerates by comparing case-insensitively.
			language = settings.getString("idioma", " ");
		}

		if (language != null) {
			// Applied before setContentView so the layout and the getString calls below resolve in
			// this language.
			setLocale(language);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				// getExternalFilesDir may return null; the resulting NullPointerException leaves
				// storagePath null and shows the same SD error.
				storagePath = getExternalFilesDir(null)
						.getPath();
			}
			catch (NullPointerException exc){
				Toast.makeText(getApplicationContext(),
						getString(R.string.errorSD),
						Toast.LENGTH_LONG).show();
			}
		} else { // en caso de no existir la SD o no tener permisos no hay ruta de almacenamiento
			storagePath = null;
			Toast.makeText(getApplicationContext(),
					getString(R.string.errorSD),
					Toast.LENGTH_LONG).show();
		}

		// Makes sure an empty fototemp.jpg exists in the external files directory; a failure only
		// logs and shows a toast, and start-up continues.
		File fotoTempFile = new File(getExternalFilesDir(null)+ "/fototemp.jpg");
		if(!fotoTempFile.exists())  {
			try {fotoTempFile.createNewFile();}
			catch (IOException e) {Log.e("ERROR", "No a sido posible acceder al archivo temporal"+ e.toString());
				Toast.makeText(getApplicationContext(),getString(R.string.errorSD2), Toast.LENGTH_LONG).show();}
		}
		loadingBar = findViewById(R.id.loading);
		syncText = findViewById(R.id.text_sincronizando);
		// Called after findViewById because startSyncTimer at once changes the visibility of
		// syncText and loadingBar.
		startSyncTimer(); //Siempre se hace porque auque tengamos albums guardados debemos comprobar si hay mas abajo
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the retry dialog from outliving the activity's window; a user who
		// only leaves the screen finds it again. The wait ends with the screen, so it shows
		// nothing and starts nothing afterwards.
		super.onDestroy();
		if(timer != null)
			timer.cancel();
		if(dialog!= null)
			dialog.dismiss();
	}

	private void startSyncTimer() {
		// Both list requests are queued first; each raises pendingRequests by one, so the count is
		// 2 until answers arrive.
		fetchStickerAlbums();
		fetchAlbums();

		syncText.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		// Restarts the color pulse from black on every attempt, retries included.
		red = 0;
		green = 0;
		blue = 0;
		fadingBack = false;
		//TIEMPO MAXIMO DE SINCRONIZACION CON FLICKR DE LOS ALBUMS
		timer = new AutoSlideTimer((timeoutSeconds + extraDelay)*1000,100L){
			@Override
			public void onFinish() {
				int error = 0;
				// Any request still unanswered when the wait ends (a failed request counts as
				// unanswered) counts as a failed sync, even if the other one succeeded.
				if(pendingRequests == 0){
					Log.d("CONTENIDO", "Se han descargado todas las cabeceras de albums");
					error =0;
        }else{
            Log.e("CONTENIDO","NO se han descargado todas las cabeceras de albums");
            error =1;
        }
				// Clears Volley's cache and cancels every queued request, first with a filter that
				// accepts all of them and then by AppController.TAG, so late list answers no
				// longer change the lists or the count after the merge.
				AppController.getInstance().getRequestQueue().getCache().clear();
				AppController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				AppController.getInstance().getRequestQueue().cancelAll(AppController.TAG);
				AppController.getInstance().cancelPendingRequests(AppController.TAG);

				// Runs on both outcomes, so the saved photos are attached even when the retry
				// dialog follows.
				mergeSavedAlbums();
				if(error !=0) {
					// Only reachable from the timeout itself, because the early path in onTick
					// requires pendingRequests == 0.
					showNoInternetDialog();
				} else {
					// Stops this timer, which matters when onFinish was reached early from onTick
					// while the countdown was still running.
					cancel();
					// On first launch, or after an update cleared the preferences, consent is
					// asked in a dialog that can't be cancelled, before anything is saved.
					if (!cookiesAccepted) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
						builder.setTitle(getString(R.string.tituloCookies));
						builder.setMessage(getString(R.string.mensajeCookies));
						builder.setCancelable(false);
						builder.setPositiveButton(getString(R.string.acepto),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										// Consent is stored before moving on so later launches
										// skip the dialog.
										cookiesAccepted = true;
										SharedPreferences.Editor editor = getSharedPreferences("MisPreferencias", MODE_PRIVATE).edit();
										editor.putBoolean("cookiesAceptada", cookiesAccepted);
										editor.commit();
										saveAlbums();
										Intent myIntent = new Intent().setClass(SplashScreenActivity.this, MainActivity.class);
										startActivity(myIntent);
										finish();
									}
								});
						builder.setNegativeButton(getString(R.string.salir),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										// Leaving without consent ends the activity without saving
										// albums.
										finish();
									}
								});
						builder.show();
					} else {
						// saveAlbums filters postcards and frames by language in place before
						// storing them; then MainActivity replaces this screen.
						saveAlbums();
						Intent myIntent = new Intent().setClass(SplashScreenActivity.this, MainActivity.class);
						startActivity(myIntent);
						finish();
					}
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Pulse: from 0 the three channels rise 16 per tick, so blue reaches 256 after 16
				// ticks. The next tick sees it at or above 255 and starts the fall, and once it
				// drops below 0 it rises again.
				if(blue >= 255){
					fadingBack = true;
				}
				if(blue < 0){
					fadingBack = false;
				}
				
				if (!fadingBack){
					red+=16;
					green+=16;
					blue+=16;
				}
				else{
					red-=16;
					green-=16;
					blue-=16;
				}
				syncText.setTextColor(Color.rgb(red, green, blue));
				// Ends the wait early, without waiting for the full timeout, once both list
				// requests have answered and the cover album and the cover's "publi" albums report
				// their photos as synced. If there is no cover album, the wait only ends through
				// the timeout.
				if(pendingRequests == 0 && coverAlbum != null && coverAlbum.isSynced() && publisSynced()) {
					syncText.setVisibility(View.INVISIBLE);
					onFinish();
				}
			}
		};
		timer.start();
	}


	private void mergeSavedAlbums() {
		// Paired with logElapsedTime at the end, which logs whole seconds.
		recordStartTime();
		// Match on photoset ID and owner ID, both ignoring case; a different cover keeps whatever
		// its own sync produced.
		if((savedCoverAlbum != null) &&(coverAlbum !=null) && (coverAlbum.getPhotosetId().compareToIgnoreCase(savedCoverAlbum.getPhotosetId())==0) && (coverAlbum.getOwnerId().compareToIgnoreCase(savedCoverAlbum.getOwnerId())==0)){
			// Stored photos win when there are any; otherwise a cover that hasn't synced yet asks
			// for its photos again. Example: a saved cover with 5 photos and an unsynced fresh
			// cover with the same IDs gives the fresh cover those 5 photos, marked synced.
			if(savedCoverAlbum.getPhotos() !=null && savedCoverAlbum.getPhotos().size() > 0){
				coverAlbum.setPhotos(savedCoverAlbum.getPhotos());
				coverAlbum.setSynced(true);
			}else if (coverAlbum.isSynced() == false){
				coverAlbum.requestPhotos();
			}
		}

		// Each fresh postcard is compared with every stored one. A match by photoset and owner ID,
		// ignoring case, takes the stored photos and is marked synced, and if several stored
		// albums match, the last one wins. Fresh albums with no match stay unsynced.
		if(savedPostcards != null && savedPostcards.size() > 0 && (postcards != null && postcards.size() > 0)){
			for(int i = 0; i < postcards.size(); i++){
				for(int j = 0; j < savedPostcards.size(); j++){
					if(savedPostcards.get(j).getPhotosetId().compareToIgnoreCase(postcards.get(i).getPhotosetId())==0&&
							(postcards.get(i).getOwnerId().compareToIgnoreCase(savedPostcards.get(j).getOwnerId())==0)){
						postcards.get(i).setSynced(true);
						postcards.get(i).setPhotos(savedPostcards.get(j).getPhotos());		
					}
				}
			}

		}
		// Stickers, frames and backgrounds below use the same pairing as the postcards.
		if(savedStickers != null && savedStickers.size() > 0 && (stickers != null && stickers.size() > 0)){
			for(int i = 0; i < stickers.size(); i++){
				for(int j = 0; j < savedStickers.size(); j++){
					if(savedStickers.get(j).getPhotosetId().compareToIgnoreCase(stickers.get(i).getPhotosetId())==0 &&
							(stickers.get(i).getOwnerId().compareToIgnoreCase(savedStickers.get(j).getOwnerId())==0)){
						stickers.get(i).setSynced(true);
						stickers.get(i).setPhotos(savedStickers.get(j).getPhotos());
					}
				}
			}
		}
		if((savedFrames != null) && (savedFrames.size() > 0) && (frames != null) && (frames.size() > 0)){
			for(int i = 0; i < frames.size(); i++){
				for(int j = 0; j < savedFrames.size(); j++){
					if(savedFrames.get(j).getPhotosetId().compareToIgnoreCase(frames.get(i).getPhotosetId())==0 &&
							(frames.get(i).getOwnerId().compareToIgnoreCase(savedFrames.get(j).getOwnerId())==0)){
						frames.get(i).setSynced(true);
						frames.get(i).setPhotos(savedFrames.get(j).getPhotos());	
					}
				}
			}
		}

		if(savedBackgrounds != null && savedBackgrounds.size() > 0 && (backgrounds != null && backgrounds.size() > 0)){
			for(int i = 0; i < backgrounds.size(); i++){
				for(int j = 0; j < savedBackgrounds.size(); j++){
					if(savedBackgrounds.get(j).getPhotosetId().compareToIgnoreCase(backgrounds.get(i).getPhotosetId())==0&&
							(backgrounds.get(i).getOwnerId().compareToIgnoreCase(savedBackgrounds.get(j).getOwnerId())==0)){
						backgrounds.get(i).setSynced(true);
						backgrounds.get(i).setPhotos(savedBackgrounds.get(j).getPhotos());
					}
				}
			}
		}
		logElapsedTime();
	}


	/** The "publi" albums kept for the cover's strip have their photos, like the cover album. */
	private boolean publisSynced() {
		// An empty list counts as synced, so an account without "publi" albums doesn't block the
		// early finish.
		for (Album album : publis) {
			if (!album.isSynced()) return false;
		}
		return true;
	}

	private void loadSavedAlbums() {
		// The cover is kept as stored; mergeSavedAlbums checks whether it has photos instead of
		// filtering it here.
		savedCoverAlbum = AppController.getInstance().getAlbumStore().loadPortada();
		// The store's results are cast to ArrayList; a null result leaves the field null, which
		// the null checks here and in mergeSavedAlbums allow.
		savedPostcards = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadPostales();
		savedStickers = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
		savedFrames = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadMarcos();
		savedBackgrounds = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadFondos();

		if(savedStickers != null) {
			// Removing at i shifts the next album into slot i, so i-- makes the loop look at that
			// slot again; e.g. [synced, unsynced, unsynced, synced] keeps the first and the last.
			for (int i = 0; i < savedStickers.size(); i++) {
				if (!savedStickers.get(i).isSynced()) {
					savedStickers.remove(i);
					i--;
				}
			}
		}
		
		if(savedFrames != null) {
			for (int i = 0; i < savedFrames.size(); i++) {
				if (!savedFrames.get(i).isSynced()) {
					savedFrames.remove(i);
					i--;
				}
			}
		}
		
		if(savedBackgrounds != null) {
			for (int i = 0; i < savedBackgrounds.size(); i++) {
				if (!savedBackgrounds.get(i).isSynced()) {
					savedBackgrounds.remove(i);
					i--;
				}
			}
		}

		if(savedPostcards != null) {
			for (int i = 0; i < savedPostcards.size(); i++) {
				if (!savedPostcards.get(i).isSynced()) {
					savedPostcards.remove(i);
					i--;
				}
			}
		}
	}

	private void fetchStickerAlbums(){
		// Uses the shared account (Flickr_User_ID_comun), while fetchAlbums uses the app's own
		// account; both use the same key.
		final String apiKey = getString(R.string.Flickr_Key_comercial);
		final String userId = getString(R.string.Flickr_User_ID_comun);
		final String getListUrl = flickrRestUrl + "&method=flickr.photosets.getList" +
				"&api_key=" + apiKey  +
				"&user_id=" +userId + 
				"&format=json&nojsoncallback=1";		
		// la api_key no se escribe en el log
		Log.d("CONTENIDO","Pedimos albums STIKERs: "+getListUrl.replace(apiKey, "***"));
		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, getListUrl,
				null, new Response.Listener<JSONObject>() {                

			@Override
			public void onResponse(JSONObject response) {                    
				Log.d("CONTENIDO","Albums Response: " + response.toString()); 
				try {
					// A missing field throws JSONException, which ends the loop: albums added
					// before it stay, later ones are lost, and the count is still lowered below.
					JSONObject photosets = response.getJSONObject("photosets");
					JSONArray photosetArray = photosets.getJSONArray("photoset"); 
					for(int i =0; i < photosetArray.length(); i++){                 	    
						JSONObject photoset = (JSONObject) photosetArray.get(i);                                
						Album album = new Album(  photoset.getString("id")  ,photoset.getJSONObject("title").getString("_content"),          
								 "Flikr"
								,photoset.getString("primary")
								,photoset.getString("secret")
								,photoset.getString("server")
								,photoset.getString("farm")
								,photoset.getString("photos") //numero de photos
								,photoset.getString("date_create")
								,photoset.getString("date_update"));
						album.setApiKey(apiKey);
						album.setUserId(userId);
						album.setSynced(false);  //Como no hemos sincronizado todavia las fotos de momento false
						// Only sticker and "publi" albums are taken from this shared account; the
						// "publi" ones (the cover's strip of promoted apps) sync their photos at once.
						if(album.getCategory().compareTo("stickers") == 0){
							stickers.add(album); 
						}
						else   if(album.getCategory().compareTo("publi") == 0){
							publis.add(album);
							album.startSync();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Lowered on every delivered response, whether it parsed or not; errors never
				// reach this line.
				pendingRequests--;
			}
		}, new Response.ErrorListener() {                
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("CONTENIDO", "Volley Error: posicion 18 " + error.getMessage());
			}
		});
		// No caching, so each start-up or retry asks Flickr again.
		jsonObj.setShouldCache(false);        
		AppController.getInstance().addToRequestQueue(jsonObj, AppController.TAG);
		// Counted after queuing; the error listener above never undoes it.
		pendingRequests++;
	}

	public void fetchAlbums() {
		final String apiKey = getString(R.string.Flickr_Key_comercial);
		final String userId = getString(R.string.Flickr_User_ID);
		final String getListUrl = flickrRestUrl + "&method=flickr.photosets.getList" +
				"&api_key=" + apiKey  +
				"&user_id=" +userId + 
				"&format=json&nojsoncallback=1";		
		// la api_key no se escribe en el log
		Log.d("CONTENIDO","Pedimos albums Flikr: "+getListUrl.replace(apiKey, "***"));
		JsonObjectRequest jsonObj = new JsonObjectRequest(Request.Method.GET, getListUrl,
				null, new Response.Listener<JSONObject>() {                

			@Override
			public void onResponse(JSONObject response) {                    
				Log.d("CONTENIDO","Albums Response: " + response.toString()); 
				try {
					JSONObject photosets = response.getJSONObject("photosets");
					JSONArray photosetArray = photosets.getJSONArray("photoset"); 
					for(int i =0; i < photosetArray.length(); i++){                 	    
						JSONObject photoset = (JSONObject) photosetArray.get(i);                                
						Album album = new Album(  photoset.getString("id")
								,photoset.getJSONObject("title").getString("_content")              
								,"Flikr"
								,photoset.getString("primary")
								,photoset.getString("secret")
								,photoset.getString("server")
								,photoset.getString("farm")
								,photoset.getString("photos") //numero de photos
								,photoset.getString("date_create")
								,photoset.getString("date_update"));
						album.setApiKey(apiKey);
						album.setUserId(userId);
						album.setSynced(false);  //Como no hemos sincronizado todavia las fotos de momento false
						// The cover is matched case-sensitively; if several "portadas" albums come
						// back, each starts syncing and the last one stays in coverAlbum.
						if(album.getCategory().compareTo("portadas") == 0){
							coverAlbum = album;
							coverAlbum.startSync();
						}
						else if(getPackageName().compareTo(album.getPrefix()) == 0){
							if(album.getCategory().compareToIgnoreCase("postales") == 0){
								postcards.add(album); 
							}
							if(album.getCategory().compareToIgnoreCase("fondos") == 0){
										backgrounds.add(album);  
							}
							if(album.getCategory().compareToIgnoreCase("marcos") == 0){
										frames.add(album);  
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pendingRequests--;
			}
		}, new Response.ErrorListener() {                
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("CONTENIDO", "Volley Error: " + error.getMessage());
			}
		});
		jsonObj.setShouldCache(false);        
		AppController.getInstance().addToRequestQueue(jsonObj, AppController.TAG);
		pendingRequests++;
	}
	
	private void saveAlbums(){
		// Postcards narrow to the user's language when at least one album has it as subname,
		// otherwise to "es". Example: language "en" with subnames en, es, fr keeps en; language
		// "de" keeps es; with no es either, the list ends empty and is still saved.
		if(postcards.size() > 0){
			boolean langAvailable = false;

			for(int  i = 0; i< postcards.size(); i++){
				if(postcards.get(i).getSubname().compareToIgnoreCase(language)==0)  langAvailable = true;
			}

			if(langAvailable)
			{	
				for(int  i = 0; i< postcards.size(); i++){
					if(postcards.get(i).getSubname().compareToIgnoreCase(language)!=0){
						postcards.remove(i);
						i--;
					}
				}
			} else{
				for(int  i = 0; i< postcards.size(); i++){
					if(postcards.get(i).getSubname().compareToIgnoreCase("es")!=0){
						postcards.remove(i);
						i--;
					}
				}
			}
			for(int  i = 0; i< postcards.size(); i++){
				Log.d("CONTENIDO","guardamos album postales: " + postcards.get(i).getName());
			}
			AppController.getInstance().getAlbumStore().savePostales(postcards);
		}

		// Frames follow the same language rule; backgrounds and stickers below are stored without
		// filtering.
		if(frames.size() > 0){
			boolean langAvailable = false;

			for(int  i = 0; i< frames.size(); i++){
										if(frames.get(i).getSubname().compareToIgnoreCase(language)==0)  langAvailable = true;
			}

			if(langAvailable)
			{	
				for(int  i = 0; i< frames.size(); i++){
											if(frames.get(i).getSubname().compareToIgnoreCase(language)!=0){
												frames.remove(i);
												i--;
									}
				}
			} else{
				for(int  i = 0; i< frames.size(); i++){
								if(frames.get(i).getSubname().compareToIgnoreCase("es")!=0){
									frames.remove(i);
									i--;
						}
				}
			}
			for(int  i = 0; i< frames.size(); i++){
								Log.d("CONTENIDO","guardamos album Marcos: " + frames.get(i).getName());
			}
			AppController.getInstance().getAlbumStore().saveMarcos(frames);
		}

		if(backgrounds.size() > 0){
			for(int  i = 0; i< backgrounds.size(); i++){
										Log.d("CONTENIDO","guardamos album Fondos:  " + backgrounds.get(i).getName());
			}
			AppController.getInstance().getAlbumStore().saveFondos(backgrounds);
		}
		if(stickers.size() > 0){
			for(int  i = 0; i< stickers.size(); i++){
				Log.d("CONTENIDO","guardamos album Stickers:  " + stickers.get(i).getName());
			}
			AppController.getInstance().getAlbumStore().saveStickers(stickers);
		}
		// Each list is stored only if it held albums, so for an empty list no save call is made.
		if(publis.size() > 0){
			AppController.getInstance().getAlbumStore().savePublis(publis);
		}
		if(coverAlbum != null){
			AppController.getInstance().getAlbumStore().savePortada(coverAlbum);
		}
	}

	public void showNoInternetDialog()
			{
			// Hides the bar but leaves the sync text; a retry shows both again.
			loadingBar.setVisibility(View.INVISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error));
		builder.setMessage(getString(R.string.mensajeerrorinternet));
		// Can't be cancelled, so the user must choose between retrying and leaving.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.reintentar),
			new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
							{

								// Restarts both list requests and a new timeout from a zero count and
								// empty lists: the timeout cancelled the unanswered requests and the
								// publi albums' photo syncs, and an answered list is sent again.
								pendingRequests = 0;
								publis.clear();
								postcards.clear();
								stickers.clear();
								frames.clear();
								backgrounds.clear();
								// coverAlbum isn't cleared, so a cover from the earlier attempt
								// stays until a new list answer replaces it.
								startSyncTimer();
								dialog.cancel();
					}
				});
		builder.setNegativeButton(getString(R.string.salir),
			new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
							{

								finish();
							}
				});
		// Kept so onDestroy can dismiss it.
		dialog = builder.show();


	}

	private void loadAdIds() {
		AssetManager assetManager = getBaseContext().getAssets();
		// Reads assets/xml/ids.xml; ConfigXmlHandler receives the package name, and its getters
		// give this app's values after the parse.
		try (InputStream ims = assetManager.open("xml/ids.xml")) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			ConfigXmlHandler configXmlHandler = new ConfigXmlHandler(getPackageName());
			xr.setContentHandler(configXmlHandler);
			xr.parse(new InputSource(ims));

			mopubInterId = configXmlHandler.getInterId();
			mopubBannerId = configXmlHandler.getBannerId();
			mopubNativeId = configXmlHandler.getNativeId();

			admobBannerId = configXmlHandler.getBannerAdmobId();
			admobInterId = configXmlHandler.getInterAdmobId();
			admobNativeId = configXmlHandler.getNativeAdmobId();

			mobFoxBannerId = configXmlHandler.getMobFoxBannerId();
			mobFoxInterId = configXmlHandler.getMobFoxInterId();

			facebookBannerId = configXmlHandler.getFacebookBannerId();
			facebookInterId = configXmlHandler.getFacebookInterId();
			facebookNativeId = configXmlHandler.getFacebookNativeId();
			facebookAppId = configXmlHandler.getFacebookAppId();
			compactVersion = configXmlHandler.isCompactVersion();
			noRandomVersion = configXmlHandler.isNoRandomVersion();
			adSeparator = configXmlHandler.getAdSeparator();
			tutorialLinkEs = configXmlHandler.getTutorialLinkEs();
			tutorialLinkGeneric = configXmlHandler.getTutorialLinkGeneric();


			// An empty MoPub interstitial or banner ID, or a separator of 0, shows a toast, but
			// loading goes on.
			if (mopubInterId.isEmpty() || mopubBannerId.isEmpty() || adSeparator == 0){
				Toast.makeText(getBaseContext(), "Error no existe id para esta app", Toast.LENGTH_LONG).show();
			}
			appColor = configXmlHandler.getAppColor();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Error al cargar las ids de publicidad", Toast.LENGTH_SHORT).show();
		}
		//Actualizamos las shared preferences
		SharedPreferences.Editor editor = getSharedPreferences("MisPreferencias", MODE_PRIVATE).edit();
		// Strings are written only when not null; the two flags and the separator are always
		// written.
		if(mobFoxBannerId != null) editor.putString("idMobFoxBanner", mobFoxBannerId);
		if(mobFoxInterId != null) editor.putString("idMobFoxInter", mobFoxInterId);
		if(mopubInterId != null) editor.putString("interIdMopub", mopubInterId);
		if(mopubBannerId != null) editor.putString("bannerIdMopub", mopubBannerId);
		if(mopubNativeId != null) editor.putString("nativeIdMopub", mopubNativeId);
		if(admobBannerId != null) editor.putString("idBannerAdmob", admobBannerId);
		if(admobInterId != null) editor.putString("idInterAdmob", admobInterId);
		if(admobNativeId != null) editor.putString("idNativeAdmob", admobNativeId);
		if(facebookBannerId != null) editor.putString("idBannerFace", facebookBannerId);
		if(facebookInterId != null) editor.putString("idInterFace", facebookInterId);
		if(facebookNativeId != null) editor.putString("idNativeFace", facebookNativeId);
		if(facebookAppId != null) editor.putString("idAppFacebook", facebookAppId);
		if(tutorialLinkEs != null) editor.putString("LINKTUTORIAL_ES", tutorialLinkEs);
		if(tutorialLinkGeneric!= null) editor.putString("LINKTUTORIAL_GENERICO", tutorialLinkGeneric);
		if(appColor!= null) editor.putString("colorApp", appColor);
		editor.putBoolean("versionCompacta", compactVersion);
		editor.putBoolean("versionSinRandom", noRandomVersion);
		editor.putInt("separador_anuncios", adSeparator);

		editor.commit();
		// Set even after a failure.
		idsPending = false;
	}

	private void checkAppVersion() {
		SharedPreferences settings = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stays 0 when the package lookup fails, which matches the stored default on a fresh
		// install.
		int verCode = 0;
		try {
			verCode =  getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A stored code different from the current one wipes the whole preferences file and stores
		// the new code; on first launch the default 0 differs from any nonzero version code.
		if(verCode !=settings.getInt("verCode", 0)){
			// The clear goes through a second editor and commits first; the earlier editor's
			// verCode write commits after it, so the new code survives the wipe.
			getSharedPreferences("MisPreferencias", MODE_PRIVATE).edit().clear().commit();
			editor.putInt("verCode",verCode);
			editor.commit();
		}

	}

	@SuppressWarnings("deprecation")
	private void setLocale(String lang) { 
		// Sets the JVM default locale and the base context's resource configuration through the
		// deprecated updateConfiguration; only a language is given, no country.
		Locale myLocale = new Locale(lang); //defino el idioma
		Locale.setDefault(myLocale);  
		Configuration config = new Configuration(); //cargo configuracion
		config.locale = myLocale; //cargo pais+idioma
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());//Aplico los cambios	
	}
	public void recordStartTime() {
		startTime = Calendar.getInstance().getTimeInMillis();
	}

	public void logElapsedTime() {
		endTime = Calendar.getInstance().getTimeInMillis();
		long executionTime = endTime - startTime;
		// Integer division, so 1999 ms logs as 1 second.
		Log.d("CRONOMETRO", "ha pasado " + executionTime / 1000 + " segundos");
	}
}
