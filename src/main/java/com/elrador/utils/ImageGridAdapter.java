/*
 * Fills a grid with one network image per URL of a fixed array. Every cell loads through the
 * single ImageLoader that AppController hands out.
 */
package com.elrador.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elrador.app.AppController;

/**
 * Grid cells for a list of image URLs. Each cell is a NetworkImageView with id 100 + position.
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private String[] urls;
    /**
     * Fetched when the adapter is built, so AppController must already be set up by then.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ImageGridAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkImageView cell = (NetworkImageView) convertView;
        // Only new cells get their bounds and padding set here, and a recycled cell keeps the ones
        // it was given.
        if (cell == null) {
            cell = new NetworkImageView(context);
            cell.setAdjustViewBounds(true);
            cell.setPadding(5, 5, 5, 5);
        }
        // Set on every bind, so a recycled cell takes its new position's id. Position 3 gives id
        // 103.
        cell.setId(100 + position);
        cell.setImageUrl(urls[position], imageLoader);
        return cell;
    }
}
