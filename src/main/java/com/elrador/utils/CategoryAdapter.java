package com.elrador.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrador.imagenes.online.Album;

import java.util.ArrayList;

/**
 * One row per album showing its name. Each row is tagged with the album's name, which
 * CategoryDialog reports as the chosen category.
 */
public class CategoryAdapter extends ArrayAdapter<Album> {

    public CategoryAdapter(Context context, ArrayList<Album> albums) {
        super(context, android.R.layout.simple_list_item_1, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        String name = getItem(position).getName();
        row.setText(name);
        row.setTag(name);
        return row;
    }
}
