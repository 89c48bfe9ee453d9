/*
 * Row holder exposing a plain image view and a Volley NetworkImageView, both found once at
 * construction, plus a position value that callers store with setPosition and read back with
 * getSavedPosition.
 */
package com.elrador.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.sade.frasesamor2.R;

public class NetworkImageHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public NetworkImageView networkImageView;
    /**
     * Starts at 0 and is independent of RecyclerView's own adapter position.
     */
    public int position;

    public NetworkImageHolder(View itemView) {

        super(itemView);
        position = 0;

        imageView = itemView.findViewById(R.id.imageviewLocal);
        networkImageView = itemView.findViewById(R.id.networkview);

    }

    public void setPosition(int pos) {

        position = pos;
    }
    public int getSavedPosition(){
        return position;
    }

}
