/*
 * LRU bitmap cache that Volley's ImageLoader reads and writes by URL, measured in kilobytes; the
 * default limit is one eighth of the VM's maximum heap.
 */
package com.elrador.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {

    public static int calculateCacheSize(){
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
        int cacheSize = maxMemory / 8;
        return cacheSize;
    }


    public BitmapLruCache() {
        this(calculateCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 400*100/1024 = 39 KB;
        // division rounds down, so bitmaps under 1 KB weigh 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
