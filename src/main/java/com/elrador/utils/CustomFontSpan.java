/*
 * A span that replaces the text paint's typeface with one loaded from the app's assets and turns
 * on subpixel text positioning, both when text is measured and when it is drawn. Typefaces sit in
 * a static LRU cache keyed by asset path, holding at most 12 entries, so many spans using one font
 * load its file once.
 */
package com.elrador.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomFontSpan extends MetricAffectingSpan {
	 /** Cache of previously loaded typefaces, keyed by asset path. */
    private static android.support.v4.util.LruCache<String, Typeface> sTypefaceCache =
            new android.support.v4.util.LruCache<String, Typeface>(12);

    private Typeface mTypeface;

	public CustomFontSpan(Context context, String typefaceName) {
        Typeface typeface = sTypefaceCache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);

            // Cache the loaded Typeface
            sTypefaceCache.put(typefaceName, typeface);
        }

        this.mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
    	paint.setTypeface(mTypeface);

        // OR-ing keeps the paint's existing flags; doing the same in both callbacks keeps measured
        // widths in line with drawn glyphs.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
    	paint.setTypeface(mTypeface);

        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
