/*
 * Row holder for a RecyclerView that finds the item's imageviewLocal view once, at construction,
 * for the adapter to bind.
 */
package com.elrador.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sade.frasesamor2.R;

public class LocalImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public LocalImageHolder(View itemView) {

        super(itemView);
        imageView = itemView.findViewById(R.id.imageviewLocal);
    }
}
