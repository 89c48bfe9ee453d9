/*
 * Persists the app's album catalogues and favourites as Gson JSON strings in private
 * SharedPreferences files. Each catalogue (Stickers, Fondos, Marcos, Postales, Publi) is one JSON
 * array of Album under a fixed key in its own file. The load methods parse it back and sort it by
 * album name, and the get...Photos helpers search those sorted lists for one album's photos. The
 * FAVORITOS file keeps one JSON array per category key, of Photo or of String, and each change to
 * it reads the whole array, edits it in memory and commits it back. PORTADAS holds a single Album
 * object.
 */
package com.elrador.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumStore {
    /**
     * One handle per data file, opened in the constructor and reused by all methods; each file
     * keeps its own keys, so the same key name in two files does not collide.
     */
    SharedPreferences datosPrefs;
    SharedPreferences stickersPrefs;
    SharedPreferences fondosPrefs;
    SharedPreferences marcosPrefs;
    SharedPreferences publiPrefs;
    SharedPreferences postalesPrefs;
    SharedPreferences favoritosPrefs;
    SharedPreferences portadasPrefs;

    Context context;

    /**
     * Each writing method starts by replacing this with an editor on the file it is about to
     * change, then commits it in the same call.
     */
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    private final static String TAG = AlbumStore.class.getSimpleName();

    // Constructor
    public AlbumStore(Context context) {
        // Each name selects a separate file private to this app; holding the handles here lets
        // later calls skip the lookup.
        this.context = context;

        datosPrefs = this.context.getSharedPreferences("DATOS", mode);
        postalesPrefs = this.context.getSharedPreferences("POSTALES", mode);
        stickersPrefs = this.context.getSharedPreferences("STICKERS", mode);
        fondosPrefs = this.context.getSharedPreferences("FONDOS", mode);
        marcosPrefs = this.context.getSharedPreferences("MARCOS", mode);
        publiPrefs = this.context.getSharedPreferences("PUBLI", mode);
        favoritosPrefs = this.context.getSharedPreferences("FAVORITOS", mode);
        portadasPrefs = this.context.getSharedPreferences("PORTADAS", mode);
    }

    /**
     * Empties six of the eight files with asynchronous apply(); FAVORITOS and PORTADAS are left
     * untouched, so favourites and the stored cover remain after this call.
     */
    public void clearAll(){
        datosPrefs.edit().clear().apply();
        postalesPrefs.edit().clear().apply();
        stickersPrefs.edit().clear().apply();
        fondosPrefs.edit().clear().apply();
        marcosPrefs.edit().clear().apply();
        publiPrefs.edit().clear().apply();
    }



    // Marcos
    public void saveMarcos(List<Album> albums) {
        // Replaces the whole catalogue under its key with the list as a JSON array; an empty list
        // stores [] and later loads as an empty list, not null. commit() writes synchronously on
        // the calling thread.
        editor = marcosPrefs.edit();

        Gson gson = new Gson();
        Log.d(TAG, "Albums Marcos: " + gson.toJson(albums));
        editor.putString("Albums_Marcos", gson.toJson(albums));
        editor.commit();
    }

    /**
     * The key is Album_Postales, spelled differently from the other catalogues' Albums_ prefix;
     * loadPostales reads the same string, so change both together.
     */
    public void savePostales(List<Album> albums) {
        editor = postalesPrefs.edit();
        Gson gson = new Gson();
        Log.d(TAG, "Albums postales: " + gson.toJson(albums));
        editor.putString("Album_Postales", gson.toJson(albums));

        editor.commit();
    }

    public void saveFondos(List<Album> albums) {
        editor = fondosPrefs.edit();
        Gson gson = new Gson();
        Log.d(TAG, "Albums: " + gson.toJson(albums));
        editor.putString("Albums_Fondos", gson.toJson(albums));

        editor.commit();
    }


    public void saveStickers(List<Album> albums) {
        editor = stickersPrefs.edit();
        Gson gson = new Gson();
        Log.d(TAG, "Albums: " + gson.toJson(albums));
        editor.putString("Albums_Stickers", gson.toJson(albums));
        editor.commit();
    }

    /**
     * This key contains spaces; loadPublis must read exactly the same string.
     */
    public void savePublis(List<Album> albums) {
        editor = publiPrefs.edit();
        Gson gson = new Gson();
        Log.d(TAG, "Albums: " + gson.toJson(albums));
        editor.putString("Albums Publi interna", gson.toJson(albums));
        editor.commit();
    }

    // Obtener Album
    public List<Album> loadStickers() {
        // Null signals that nothing is stored under the key, as before the first save or after
        // clearAll, and callers such as getStickerPhotos check for it before iterating.
        List<Album> albums = null;
        List<Album> tempList = new ArrayList<Album>();
        if (stickersPrefs.contains("Albums_Stickers")) {
            // Obtiene string json
            String jsonAlbums = stickersPrefs.getString("Albums_Stickers", null);
            // Lo convierte
            Gson gson = new Gson();
            Album[] arrayAlbum = gson.fromJson(jsonAlbums, Album[].class);
            tempList = Arrays.asList(arrayAlbum);
            // Copied into an ArrayList because Arrays.asList returns a fixed-size view; the caller
            // gets a list it can add to and remove from.
            albums = new ArrayList<Album>(tempList);

            // Sorts in place by getAlbumName ignoring case, so saved order is not kept: [beta,
            // Alpha, gamma] loads as [Alpha, beta, gamma]. A null album name would throw
            // NullPointerException here.
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album albumOne, Album albumTwo) {
                    return compareByName(albumOne, albumTwo);
                }

                public int compareByName(Album albumOne, Album albumTwo) {
                    return albumOne.getAlbumName().compareToIgnoreCase(albumTwo.getAlbumName());
                }



            });
        }
        return albums;
    }

    // Obtener albumes Publi interna
    public List<Album>  loadPublis() {
        // Same parse, copy and sort steps as loadStickers, reading the key savePublis writes.
        List<Album> albums = null;
        List<Album> tempList = new ArrayList<Album>();
        if (publiPrefs.contains("Albums Publi interna")) {
            // Obtiene string json
            String jsonAlbums = publiPrefs.getString("Albums Publi interna", null);
            // Lo convierte
            Gson gson = new Gson();
            Album[] arrayAlbum = gson.fromJson(jsonAlbums, Album[].class);
            tempList = Arrays.asList(arrayAlbum);
            albums = new ArrayList<Album>(tempList);

            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album albumOne, Album albumTwo) {
                    return compareByName(albumOne, albumTwo);
                }

                public int compareByName(Album albumOne, Album albumTwo) {
                    return albumOne.getAlbumName().compareToIgnoreCase(albumTwo.getAlbumName());
                }


            });
        }
        return albums;
    }


    // Obtener albumes Fondos
    public List<Album>  loadFondos() {
        // Same steps as loadStickers for the Fondos catalogue; null while the key is absent.
        List<Album> albums = null;
        List<Album> tempList = new ArrayList<Album>();
        if (fondosPrefs.contains("Albums_Fondos")) {
            // Obtiene string json
            String jsonAlbums = fondosPrefs.getString("Albums_Fondos", null);
            // Lo convierte
            Gson gson = new Gson();
            Album[] arrayAlbum = gson.fromJson(jsonAlbums, Album[].class);
            tempList = Arrays.asList(arrayAlbum);
            albums = new ArrayList<Album>(tempList);

            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album albumOne, Album albumTwo) {
                    return compareByName(albumOne, albumTwo);
                }

                public int compareByName(Album albumOne, Album albumTwo) {
                    return albumOne.getAlbumName().compareToIgnoreCase(albumTwo.getAlbumName());
                }


            });
        }
        return albums;
    }


    // Marcos
    public List<Album>  loadMarcos() {
        // Same steps as loadStickers for the Marcos catalogue; null while the key is absent.
        List<Album> albums = null;
        List<Album> tempList = new ArrayList<Album>();
        if (marcosPrefs.contains("Albums_Marcos")) {
            // Obtiene string json
            String jsonAlbums = marcosPrefs.getString("Albums_Marcos", null);
            // Lo convierte
            Gson gson = new Gson();
            Album[] arrayAlbum = gson.fromJson(jsonAlbums, Album[].class);
            tempList = Arrays.asList(arrayAlbum);
            albums = new ArrayList<Album>(tempList);

            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album albumOne, Album albumTwo) {
                    return compareByName(albumOne, albumTwo);
                }

                public int compareByName(Album albumOne, Album albumTwo) {
                    return albumOne.getAlbumName().compareToIgnoreCase(albumTwo.getAlbumName());
                }


            });
        }
        return albums;
    }

    // Obtener albumes Postales
    public List<Album>  loadPostales() {
        // Same steps as loadStickers, reading the Album_Postales key written by savePostales.
        List<Album> albums = null;
        List<Album> tempList = new ArrayList<Album>();
        if (postalesPrefs.contains("Album_Postales")) {
            // Obtiene string json
            String jsonAlbums = postalesPrefs.getString("Album_Postales", null);
            // Lo convierte
            Gson gson = new Gson();
            Album[] arrayAlbum = gson.fromJson(jsonAlbums, Album[].class);
            tempList = Arrays.asList(arrayAlbum);
            albums = new ArrayList<Album>(tempList);

            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album albumOne, Album albumTwo) {
                    return compareByName(albumOne, albumTwo);
                }

                public int compareByName(Album albumOne, Album albumTwo) {
                    return albumOne.getAlbumName().compareToIgnoreCase(albumTwo.getAlbumName());
                }


            });
        }
        return albums;
    }

    // Guardar Postal y sus parametros
    public void  addPhoto(String categoria, Photo photo) {
        // Fotos del album
        List<Photo> tempPhoto = new ArrayList<Photo>();
        // Chequea si hay fotos en ese album
        if (favoritosPrefs.contains(categoria)) {
            // Prepara para obtener las fotos del array json
            String jsonPhotos = favoritosPrefs.getString(categoria, null);
            // Las convierte en un array
            Gson gson = new Gson();
            Photo[] arrayPhoto = gson.fromJson(jsonPhotos, Photo[].class);
            // Lo convierte en un List
            tempPhoto = Arrays.asList(arrayPhoto);
            // Copied into a growable ArrayList because the remove and add below would throw
            // UnsupportedOperationException on the fixed-size Arrays.asList view. If the category
            // has no key yet, the list stays empty and this call creates it.
            tempPhoto = new ArrayList<Photo>(tempPhoto);

        }

        // At most one stale entry is dropped before appending, and the match rule depends on the
        // incoming photo. With an id, the first unselected entry with an equal id goes. With a
        // null id and a selected photo, the loop stops at the first selected entry and removes it
        // only if getExtra is equal; a null-id unselected photo removes nothing. Example: [A id 5
        // unselected, B selected extra x] plus a selected null-id photo with extra x gives [A,
        // new].
        for (int i = 0; i < tempPhoto.size(); i++) {
            if(photo.getId() != null) {
                if (!tempPhoto.get(i).isSelected()) {
                    if (tempPhoto.get(i).getId().compareTo(photo.getId()) == 0) {
                        //Borra foto existente
                        tempPhoto.remove(i);
                        break;
                    }
                }
            }else{
                if ((tempPhoto.get(i).isSelected()) && (photo.isSelected())) {
                    if (photo.getExtra().compareTo(tempPhoto.get(i).getExtra()) == 0) {
                        //Borra foto existente
                        tempPhoto.remove(i);
                    }
                    break;
                }
            }
        }

        //Agrega foto
        tempPhoto.add(photo);

        //Prepara para guardar
        editor = favoritosPrefs.edit();
        Gson gson = new Gson();
        Log.d("CONTENIDO", "Postales del album: " + categoria + " GUARDADAS");
        // Convierte y guarda array en json
        editor.putString(categoria, gson.toJson(tempPhoto));
        editor.commit();
    }

    // Obtiene las postales de un album
    public List<Photo> getPhotos(String categoria) {
        // Lista temporales a devolver
        List<Photo> photos = null;
        // Returns null both for a missing key and for a stored empty array, which removePhoto can
        // leave behind, so callers need only a null check.
        List<Photo> tempPhoto = new ArrayList<Photo>();
        // Chequea si las hay
        if (favoritosPrefs.contains(categoria)) {
            // Obtie string json
            String jsonPhotos = favoritosPrefs.getString(categoria, null);
            // Lo convierte en array de photos
            Gson gson = new Gson();
            Photo[] arrayPhoto = gson.fromJson(jsonPhotos, Photo[].class);
            // Finalmente los convierte en lista
            tempPhoto = Arrays.asList(arrayPhoto);
            photos = new ArrayList<Photo>(tempPhoto);
            if(photos.size() == 0)
                photos = null;
        }

        return photos;
    }

    public boolean  removePhoto(Photo photo, String categoria) {
        // Stays false when the category is absent or no entry matches.
        boolean encontro = false;
        // Fotos del album
        List<Photo> tempPhoto = new ArrayList<Photo>();
        // Chequea si hay fotos en ese album
        if (favoritosPrefs.contains(categoria)) {
            // Prepara para obtener las fotos del array json
            String jsonPhotos = favoritosPrefs.getString(categoria, null);
            // Las convierte en un array
            Gson gson = new Gson();
            Photo[] arrayPhoto = gson.fromJson(jsonPhotos, Photo[].class);
            // Lo convierte en un List
            tempPhoto = Arrays.asList(arrayPhoto);
            tempPhoto = new ArrayList<Photo>(tempPhoto);

        }

        // An entry matches only if its isSelected equals the photo's: selected photos are matched
        // by getExtra, unselected ones by getId, and the first match is removed. Example: removing
        // an unselected id 7 from [selected extra a, unselected id 7] skips the first and removes
        // the second, returning true.
        for (int i = 0; i < tempPhoto.size(); i++) {
            if(tempPhoto.get(i).isSelected() == photo.isSelected()) {
                if (photo.isSelected()) {
                    if(tempPhoto.get(i).getExtra().compareTo(photo.getExtra()) == 0){
                        tempPhoto.remove(i);
                        encontro = true;
                        break;
                    }
                } else {
                    if(tempPhoto.get(i).getId().compareTo(photo.getId()) == 0){
                        tempPhoto.remove(i);
                        encontro = true;
                        break;
                    }
            }
        }
        }

        //Prepara para guardar
        editor = favoritosPrefs.edit();
        // The list is written back even when nothing matched, so an absent category ends up stored
        // as [], which getPhotos and loadPhotos still report as null.
        Gson gson = new Gson();
        Log.d("CONTENIDO", "Postales del album: " + categoria + " GUARDADAS");
        // Convierte y guarda array en json
        editor.putString(categoria, gson.toJson(tempPhoto));
        editor.commit();

        return encontro;
    }



    public void  removeString(String text, String category) {
        // Textos de la categoria
        List<String> tempTexts = new ArrayList<String>();
        // Chequea si hay textos en esa categoria
        if (favoritosPrefs.contains(category)) {
            // Prepara para obtener los textos del array json
            String jsonTexts = favoritosPrefs.getString(category, null);
            // Los convierte en un array
            Gson gson = new Gson();
            // Texts share the FAVORITOS file with photos, so a category key must hold only one
            // kind: the JSON is parsed as String[] here and as Photo[] by the photo methods.
            String[] arrayTexts = gson.fromJson(jsonTexts, String[].class);
            // Lo convierte en un List
            tempTexts = Arrays.asList(arrayTexts);
            tempTexts = new ArrayList<String>(tempTexts);

        }

        // Removes only the first text equal to text by case-sensitive compareTo; the list is
        // rewritten even when none matched.
        for (int i = 0; i < tempTexts.size(); i++) {
            if(tempTexts.get(i).compareTo(text) == 0){
                tempTexts.remove(i);
                break;
            }
        }



        //Prepara para guardar
        editor = favoritosPrefs.edit();
        Gson gson = new Gson();
        Log.d("CONTENIDO", "Postales del album: " + category + " GUARDADAS");
        // Convierte y guarda array en json
        editor.putString(category, gson.toJson(tempTexts));
        editor.commit();
    }

    public void  replacePhoto(String categoria, Photo photo) {
        // Fotos del album
        List<Photo> tempPhoto = new ArrayList<Photo>();
        // Chequea si hay fotos en ese album
        if (favoritosPrefs.contains(categoria)) {
            // Prepara para obtener las fotos del array json
            String jsonPhotos = favoritosPrefs.getString(categoria, null);
            // Las convierte en un array
            Gson gson = new Gson();
            Photo[] arrayPhoto = gson.fromJson(jsonPhotos, Photo[].class);
            // Lo convierte en un List
            tempPhoto = Arrays.asList(arrayPhoto);
            tempPhoto = new ArrayList<Photo>(tempPhoto);

        }

        // Matches on getId alone, whatever the selected flag, and appends photo after removing the
        // first match, so the replaced entry moves to the end: [id 1, id 2, id 3] replacing id 2
        // gives [id 1, id 3, new id 2]. With no match the photo is simply appended.
        for (int i = 0; i < tempPhoto.size(); i++) {
            if(tempPhoto.get(i).getId().compareTo(photo.getId()) == 0){
                //Borra foto existente
                tempPhoto.remove(i);
                break;
            }
        }

        //Agrega foto
        tempPhoto.add(photo);

        //Prepara para guardar
        editor = favoritosPrefs.edit();
        Gson gson = new Gson();
        Log.d("CONTENIDO", "Postales del album: " + categoria + " GUARDADAS");
        // Convierte y guarda array en json
        editor.putString(categoria, gson.toJson(tempPhoto));
        editor.commit();
    }


    // Obtiene las postales de un album
    public List<Photo> loadPhotos(String categoria) {
        // Same result as getPhotos: null when the key is missing or its array is empty, otherwise
        // a growable copy in stored order.
        List<Photo> photos = null;
        List<Photo> tempPhoto = new ArrayList<Photo>();
        if (favoritosPrefs.contains(categoria)) {
            String jsonPhotos = favoritosPrefs.getString(categoria, null);
            Gson gson = new Gson();
            Photo[] arrayPhoto = gson.fromJson(jsonPhotos, Photo[].class);
            tempPhoto = Arrays.asList(arrayPhoto);
            photos = new ArrayList<Photo>(tempPhoto);
            if(photos.size() == 0)
                photos = null;
        }

        return photos;
    }



    // Guarda un texto en la lista de la categoria
    public void saveString(String category, String text) {
        // Textos de la categoria
        List<String> tempTexts = new ArrayList<String>();
        // Chequea si hay textos en esa categoria
        if (favoritosPrefs.contains(category)) {
            // Prepara para obtener los textos del array json
            String jsonTexts = favoritosPrefs.getString(category, null);
            // Los convierte en un array
            Gson gson = new Gson();
            String[] arrayTexts = gson.fromJson(jsonTexts, String[].class);
            // Lo convierte en un List
            tempTexts = Arrays.asList(arrayTexts);
            tempTexts = new ArrayList<String>(tempTexts);

        }

        // Dropping an equal text before appending keeps each text once and moves a re-saved one to
        // the end: [a, b, c] saving b gives [a, c, b].
        for (int i = 0; i < tempTexts.size(); i++) {
            if(tempTexts.get(i).compareTo(text) == 0){
                //Borra texto existente
                tempTexts.remove(i);
                break;
            }
        }

        //Agrega texto
        tempTexts.add(text);

        //Prepara para guardar
        editor = favoritosPrefs.edit();
        Gson gson = new Gson();
        Log.d("CONTENIDO", "Postales del album: " + category + " GUARDADAS");
        // Convierte y guarda array en json
        editor.putString(category, gson.toJson(tempTexts));
        editor.commit();
    }

    // Obtiene los textos de una categoria
    public List<String> loadStrings(String category) {
        // Null when the category is missing or empty; otherwise the texts in stored order, most
        // recently saved last.
        List<String> texts = null;
        List<String> tempTexts = new ArrayList<String>();
        if (favoritosPrefs.contains(category)) {
            String jsonTexts = favoritosPrefs.getString(category, null);
            Gson gson = new Gson();
            String[] arrayTexts = gson.fromJson(jsonTexts, String[].class);
            tempTexts = Arrays.asList(arrayTexts);
            texts = new ArrayList<String>(tempTexts);
            if(texts.size() == 0)
                texts = null;
        }

        return texts;
    }


    // Portadas
    public void savePortada(Album album) {
        // Stores one Album as a JSON object, not an array, under its key, replacing any earlier
        // cover; loadPortada parses it with Album.class to match.
        editor = portadasPrefs.edit();

        Gson gson = new Gson();
        Log.d(TAG, "Albums portadas guardado: " + gson.toJson(album));
        editor.putString("Album_Portadas", gson.toJson(album));
        editor.commit();
    }

    // Obtener Album de portadas
    public Album  loadPortada() {
        // Returns null until savePortada has stored an album; clearAll does not remove it.
        Album album = null;
        if (portadasPrefs != null) {
            if (portadasPrefs.contains("Album_Portadas")) {
                // Obtiene string json
                String jsonAlbum = portadasPrefs.getString("Album_Portadas", null);
                // Lo convierte
                Gson gson = new Gson();
                album = gson.fromJson(jsonAlbum, Album.class);
            }

        }
        return album;
    }



    public List<Photo> getStickerPhotos(String albumName){
        // Loads and sorts the whole Stickers catalogue on each call, then returns the photos of
        // the first album whose getName equals albumName ignoring case; the match uses getName
        // while sorting uses getAlbumName. Returns null when no catalogue is stored or no album
        // matches.
        List<Photo> photos = null;
        List<Album> albums = loadStickers();
        if (albums == null)
            return null;
        for(int i = 0; i < albums.size(); i++){
            if(albums.get(i).getName().compareToIgnoreCase(albumName) == 0){
                photos = albums.get(i).getPhotos();
                break;
            }
        }
        return photos;
    }

    public List<Photo> getFondoPhotos(String albumName){
        // Same lookup as getStickerPhotos over the Fondos catalogue; null when nothing is stored
        // or no name matches.
        List<Photo> photos = null;
        List<Album> albums = loadFondos();
        if (albums == null)
            return null;
        for(int i = 0; i < albums.size(); i++){
            if(albums.get(i).getName().compareToIgnoreCase(albumName) == 0){
                photos = albums.get(i).getPhotos();
                break;
            }
        }
        return photos;
    }


    public List<Photo> getMarcoPhotos(String albumName){
        // Same lookup as getStickerPhotos over the Marcos catalogue; null when nothing is stored
        // or no name matches.
        List<Photo> photos = null;
        List<Album> albums = loadMarcos();
        if (albums == null)
            return null;
        for(int i = 0; i < albums.size(); i++){
            if(albums.get(i).getName().compareToIgnoreCase(albumName) == 0){
                photos = albums.get(i).getPhotos();
                break;
            }
        }
        return photos;
    }

    public List<Photo> getPostalPhotos(String albumName){
        // Same lookup as getStickerPhotos over the Postales catalogue; null when nothing is stored
        // or no name matches.
        List<Photo> photos = null;
        List<Album> albums = loadPostales();
        if (albums == null)
            return null;
        for(int i = 0; i < albums.size(); i++){
            if(albums.get(i).getName().compareToIgnoreCase(albumName) == 0){
                photos = albums.get(i).getPhotos();
                break;
            }
        }
        return photos;
    }
}
