/*
 * Application subclass holding the process-wide shared objects: onCreate stores this instance in a
 * static field and builds the album store, while the Volley request queue, image loader and bitmap
 * cache are created lazily on first use. Callers reach them through getInstance, which returns
 * null before onCreate has run.
 */
package com.elrador.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.elrador.util.AlbumStore;
import com.elrador.util.BitmapLruCache;

public class AppController extends Application {

    private AlbumStore albumStore;
    public static final String TAG = AppController.class
            .getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    BitmapLruCache bitmapCache;

    private static AppController sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        albumStore = new AlbumStore(this);
    }

    public static synchronized AppController getInstance() {
        return sInstance;
    }


    public AlbumStore getAlbumStore() {
        if (albumStore == null)
            albumStore = new AlbumStore(this);
        return albumStore;
    }


    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * getRequestQueue runs first so the queue field is set before the loader is built on it; the
     * loader and getBitmapCache share one cache.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    getBitmapCache());
        }
        return this.imageLoader;
    }

    public BitmapLruCache getBitmapCache(){
        if(bitmapCache == null){
            bitmapCache = new BitmapLruCache();
        }
        return bitmapCache;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    /**
     * Reads the field rather than calling getRequestQueue, so cancelling before any request was
     * queued creates no queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
