/*
 * Models one photoset and the photos it holds. The constructor splits a dotted, lower-cased album
 * name into prefix, category, name and subname. Both sync paths send the same
 * flickr.photosets.getPhotos GET through the shared Volley queue, rebuild the photos list from the
 * JSON reply and set synced. startSync goes through SyncTask, while requestPhotos enqueues
 * directly. apiKey and userId are read only when the URL is built, so set them before either call.
 */
package com.elrador.imagenes.online;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrador.app.AppController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album implements Serializable{

	/**
	 * Stays null after the no-argument constructor, and parseName skips a null name, so every
	 * derived part stays empty.
	 */
	String albumName = null;
	String photosetId = "";
	/**
	 * Response callbacks clear and refill this list in place; getPhotos hands out the same
	 * reference.
	 */
	private ArrayList<Photo> photos  =  new ArrayList<Photo>();
	String thumbnailUrl;
	String coverUrl;
	String description;
	String tags;
	String rawName;

	/**
	 * The no-argument constructor leaves these null, and string concatenation writes a null one
	 * into the URL as the text null.
	 */
	String apiKey;
	String userId;
	String name;
	String subname;
	String category;
	String prefix;
	String viewCount;
	String commentCount;
	String createdDate;
	String updatedDate;
	String extraInfo;
	String extraTag;
	
	String ownerName;
	String ownerId;
	String privacy;
	String location;

	/**
	 * Set true only after a reply's whole photo array parses; nothing here sets it back to false.
	 */
	boolean synced;
	

	/**
	 * Base URL of the Flickr REST service. The system property "flickr.rest" points runs and tests
	 * at a stand-in (stubs/flickr).
	 */
	public static String restUrl() {
		return System.getProperty("flickr.rest", "https://api.flickr.com/services/rest/");
	}

	/**
	 * Every derived and descriptive string starts empty rather than null, so getters return "" for
	 * names that parseName does not match.
	 */
	public Album() {
		albumName = null;

		prefix  = "";
		category  = "";
		name    = "";
		subname = "";
		
		description  = "";
		thumbnailUrl = "";
		createdDate  = "";
		updatedDate  = "";
		coverUrl     = "";
		tags         = "";
		
		location  = "";
		privacy   = "";
		viewCount = "";
		commentCount = "";
		extraInfo    = ""; 
		extraTag     = "";
		ownerName    = "";
		ownerId      = "";
		
		rawName="";
		
		synced = false;
	}			


	public Album(String pId, String aName, String desc, String thumb, String 
			dateCreated, String dateUpdated, String cover, String pTags,
			String owner, String   ownId) {
		// Runs first so the fields not given as arguments get their empty defaults.
		this();
		photosetId   = pId;
		// Lower-casing lets parseName match "portadas" and "publi" whatever the case of the input;
		// a null aName throws NullPointerException here.
		albumName    = aName.toLowerCase();
		description  = desc;
		thumbnailUrl = thumb;
		createdDate  = dateCreated;
		updatedDate  = dateUpdated;
		coverUrl     = cover;
		tags         = pTags;
		
		ownerName    = owner;
		ownerId      = ownId; 
		
		// Must follow the albumName assignment, since it reads only that field.
		parseName();
		
	}
	
	/**
	 * Splits on a literal dot. For "a.b.c.imagenes.fotos.cli" the six segments give prefix
	 * "a.b.c", category "imagenes", name "FOTOS" and subname "cli". Four segments match no branch
	 * and leave every part empty.
	 */
	private void parseName() { 

		if(albumName != null) {
			// String.split drops trailing empty strings, so "publi.x." yields two segments, not
			// three.
			String [] segments = albumName.split("\\.");

			if(segments.length == 1) { //no tiene prefijo asignado
				//imagenes/portadas
				if (albumName.compareTo("portadas")==0){
					category = "portadas";
					name     = "portadas";
				}
			} else if (segments.length == 2) { //imagenes.[contenido]
				category = segments[0];
				name = segments[1];
				// For "publi.banner", category is "publi" and both name and subname become
				// "banner".
				if ( category.compareTo("publi") == 0 ){
					subname = name;
				}
			} else if(segments.length == 3) {  // imagenes.[contenido].[clientes]

				category = segments[0];
				name     = segments[1];
				subname  = segments[2];


			} else if(segments.length >= 5) {  // [prefijo].[prefijo].[prefijo].imagenes.[contenido].[clientes]
				
				prefix = segments[0]+"."+segments[1]+"."+segments[2];

				category = segments[3];

				name     = segments[4];
				// Only this five-or-more form upper-cases the name; the shorter forms keep the
				// lower case from the constructor.
				name     = name.toUpperCase();

				if(segments.length > 5) {
					subname  = segments[5];
				} 
			}
		}
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public String getPrefix() {
		return prefix;
	}
	public String getCategory() {
		return category;
	}
	public String getName() {
		return name;
	}
	public String getSubname() {
		return subname;
	}


	public String getPhotosetId() {
		return photosetId;
	}

	public String getOwnerId() {
		return ownerId;
	}


	public String getAlbumName() {

		return albumName;
	}


	/**
	 * Read when a request URL is built, not when it is set, so a later change affects the next
	 * sync.
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public boolean isSynced() {
		return this.synced;
	}
	
	public void setSynced(boolean synced ) {
		this.synced = synced;
	}


		/**
		 * Inner, not static, so it reads and writes the enclosing album's userId, photos and
		 * synced. Its background step only enqueues a Volley request, so the task ends before any
		 * reply arrives.
		 */
		public class SyncTask extends AsyncTask<String, Integer, Boolean> {

		final String taskName="Descarga asincrona";
		private List<Album> albums = new ArrayList<Album>();

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(String... args) {
				return download(args);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				reportProgress(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onFinished(result);
			}

			protected Boolean download(String... args) {

				// Argument order matches startSync: apiKey, userId, category. Only the key is read
				// here; the user id comes from the field.
				requestPhotos(args[0], userId);
				// True whatever the network outcome, since the request has only been queued at
				// this point.
				return true;
			}

			protected void reportProgress(Integer... progress) {
			}

			protected void onFinished(Boolean result) {
				// Logs when the request is queued; the photos may not be loaded yet.
				Log.d("CONTENIDO",
						"Finalizado sincronizacion ASYNC de " + category);
			}

			private void requestPhotos(String api, String userId) {
				// %2C is an encoded comma separating the extras list. nojsoncallback=1 with
				// format=json asks for plain JSON that JsonObjectRequest can parse.
				String url =  restUrl() + "?&method=" +
						"flickr.photosets.getPhotos&api_key=" +
						api + 
						"&photoset_id=" + getPhotosetId() +
						"&user_id="   + userId + "&extras=url_s%2Curl_o%2Clast_update%2Cdate_upload%2Coriginal_format&format=json&nojsoncallback=1";

				JsonObjectRequest request =
						new JsonObjectRequest(Request.Method.GET, url,
								null, new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										parseResponse(response);
									}

									private void parseResponse(JSONObject response) {
										JSONArray photoArray = null;
										try {
											//partimos de la raiz
											JSONObject photoset;
											// Expects {"photoset":{"photo":[...]}}. A missing key
											// throws JSONException, which is caught, so the old
											// list and synced flag stay as they were.
											photoset = response.getJSONObject("photoset");
											photoArray = photoset.getJSONArray("photo");
											// A sync replaces the photos an earlier one added.
											photos.clear();

											for (int i = 0; i < photoArray.length(); i++) {

												JSONObject object;

												object = (JSONObject) photoArray.get(i);

												Photo p = new Photo();

												// getString throws if a key is absent, for example a
												// photo without url_o. That ends the loop with the
												// earlier photos already added and synced not set.
												p.setOriginalFormat(object.getString("originalformat"));

												p.setOriginalSecret
												(object.getString("originalsecret"));

												p.setId(object.getString("id"));

												p.setFarm(object.getString("farm"));
												
												p.setSecret(object.getString("secret"));

												p.setServer(object.getString("server"));

												p.setTitle(object.getString("title"));
												
												p.setSmallUrl(object.getString("url_s"));
												
												p.setLastUpdate(object.getString("lastupdate"));
												
												p.setDateUpload(object.getString("dateupload"));
												
												p.setOriginalUrl(object.getString("url_o"));

												photos.add(p);
											}
											// Reached only when every entry parsed.
											setSynced(true);
											
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								}, new Response.ErrorListener() {
									@Override

									public void onErrorResponse(VolleyError error) {
										// Only logs; photos and synced keep their previous values.
										Log.e("CONTENIDO", "Volley Error: " + error.getMessage());
									}
								});
				// Turns off Volley's response cache so each sync fetches the current photo list.
				request.setShouldCache(false);
				// The tag lets the shared queue find or cancel this request together with others
				// tagged the same.
				AppController.getInstance().addToRequestQueue(request, AppController.TAG);
			}




		}

		/**
		 * Passes apiKey, userId and category as arguments, but download reads only the first.
		 */
		public void startSync() {
			
			Log.d("CONTENIDO", "Iniciamos la sincronizacion ASYNC del album" + getName());
			
			// An AsyncTask instance can be executed only once, so each sync needs a new one;
			// execute must be called on the UI thread.
			SyncTask syncTask = new SyncTask();
			syncTask.execute(apiKey, userId, category);
		}

		/**
		 * Same request and parsing as SyncTask, enqueued straight from the calling thread, with
		 * extra log lines.
		 */
		public void requestPhotos() {
			String url =  restUrl() + "?&method=" +
					"flickr.photosets.getPhotos&api_key=" +
					apiKey + 
					"&photoset_id=" + getPhotosetId() +
					"&user_id="   + userId + "&extras=url_s%2Curl_o%2Clast_update%2Cdate_upload%2Coriginal_format&format=json&nojsoncallback=1";

			JsonObjectRequest request =
					new JsonObjectRequest(Request.Method.GET, url,
							null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									parseResponse(response);
								}

								private void parseResponse(JSONObject response) {
									JSONArray photoArray = null;
									
									try {
										//partimos de la raiz
										JSONObject photoset;
										photoset = response.getJSONObject("photoset");
										photoArray = photoset.getJSONArray("photo");
										// Runs only after photoset and photo were both found, so a
										// malformed reply leaves the previous list intact.
										photos.clear();

										for (int i = 0; i < photoArray.length(); i++) {

											JSONObject object;

											object = (JSONObject) photoArray.get(i);

											Photo p = new Photo();

											p.setOriginalFormat(object.getString("originalformat"));

											p.setOriginalSecret
											(object.getString("originalsecret"));

											p.setId(object.getString("id"));

											p.setFarm(object.getString("farm"));
											
											p.setSecret(object.getString("secret"));

											p.setServer(object.getString("server"));

											p.setTitle(object.getString("title"));
											
											p.setSmallUrl(object.getString("url_s"));
											
											p.setLastUpdate(object.getString("lastupdate"));
											
											p.setDateUpload(object.getString("dateupload"));
											
											p.setOriginalUrl(object.getString("url_o"));

											photos.add(p);
										}
										Log.d("CONTENIDO", "album: "+getName() + " a sincronizado su contenido");
										setSynced(true);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}, new Response.ErrorListener() {
								@Override

								public void onErrorResponse(VolleyError error) {
									Log.e("CONTENIDO", "Volley Error: " + error.getMessage());
								}
							});
			request.setShouldCache(false);
			Log.d("CONTENIDO", "album: "+getName() + " solicitamos sincronizacion de contenido");
			AppController.getInstance().addToRequestQueue(request, AppController.TAG);
		}


		/**
		 * Replaces the list reference; responses arriving afterwards fill the list passed here.
		 */
		public void setPhotos(ArrayList<Photo> photos) {
			this.photos = photos;
		}
	}
