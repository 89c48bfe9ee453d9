package com.elrador.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per font file of the "fuentes" assets folder, showing the sample text in that font and
 * colour. Each row is tagged with the font's asset path ("fuentes/" + name), which the pickers
 * pass to Typeface.createFromAsset.
 */
public class FontListAdapter extends ArrayAdapter<String> {

    private Context context;
    private String sampleText;
    private int color = Color.BLACK;

    public FontListAdapter(Context context, ArrayList<String> names, String sample) {
        super(context, android.R.layout.simple_list_item_1, names);
        this.context = context;
        this.sampleText = sample;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSampleText(String sample) {
        this.sampleText = sample;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        String path = "fuentes/" + getItem(position);
        row.setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        row.setText(sampleText);
        row.setTextColor(color);
        row.setTag(path);
        return row;
    }
}
