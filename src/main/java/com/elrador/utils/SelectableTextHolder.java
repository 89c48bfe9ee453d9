/*
 * Row holder for a text card whose action bar has favorite, editor and share buttons that act on
 * the card's current text. The constructor reads the tieneEditor flag from the MisPreferencias
 * preferences, wires the three buttons and hides the editor button when the flag is off. The
 * buttons go through AppController's album store and, when the context is a MainActivity, refresh
 * its menu or open its editor. setSelected and setUnselected show or hide the action bar and swap
 * the card and text colours.
 */
package com.elrador.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectableTextHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    boolean selected;
    public View itemView;
    ImageView favoriteButton;
    ImageView shareButton;
    ImageView editorButton;

    LinearLayout buttonBar;
    CardView cardView;
    Context context;
    boolean hasEditor = false;

    public SelectableTextHolder(View itemView, Context context) {

        super(itemView);
        this.context = context;

        SharedPreferences preferences = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // A missing key and a stored false both leave the editor off.
        if (preferences.contains("tieneEditor")) {
            hasEditor = preferences.getBoolean("tieneEditor", false);
        }

        buttonBar = itemView.findViewById(R.id.botoneraAccionesSoloTexto);
        // The item view itself must be a CardView, or this cast throws ClassCastException.
        cardView = (CardView) itemView;

        textView = itemView.findViewById(R.id.texto);
        favoriteButton = itemView.findViewById(R.id.botonSolotextoFavoritos);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is read at click time, so the store receives whatever was last bound,
                // saved under the tituloTipoSoloTexto string.
                String texto = textView.getText().toString();
                AppController.getInstance().getAlbumStore().saveString(context.getString(R.string.tituloTipoSoloTexto), texto);
                Toast.makeText(context, context.getString(R.string.anadidoFavoritos), Toast.LENGTH_SHORT).show();
                // In any other context the text is still saved and the toast shown; only the menu
                // refresh is skipped.
                if (context instanceof  MainActivity){
                    ((MainActivity)context).updateMenuVisibility();
                }
            }
        });

        editorButton = itemView.findViewById(R.id.botonSolotextoEditor);
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Album> albumes;
                ArrayList<Photo> photos;
                ArrayList<Album> albumStickers;

                // The first album's photos are sent as the editor backgrounds, so loadFondos must
                // return at least one album; the casts expect the store to return ArrayList
                // instances.
                albumes = AppController.getInstance().getAlbumStore().loadFondos();
                photos = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getFondoPhotos(albumes.get(0).getName());
                albumStickers =  (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();

                String texto = textView.getText().toString();
                Bundle datos = new Bundle();

                datos.putSerializable("Texto_extra", texto);
                datos.putSerializable("lista", photos);
                datos.putSerializable("lista_stickers", albumStickers);

                // In any other context the click loads the albums and then does nothing more.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).openEditor(datos);
                }
            }
        });

        // INVISIBLE keeps the button's space, so the action bar keeps the same layout with or
        // without the editor.
        if (!hasEditor) {
            editorButton.setVisibility(View.INVISIBLE);
        }

        shareButton = itemView.findViewById(R.id.botonSolotextoCompartir);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String texto = textView.getText().toString();
                // shareText casts the context to Activity, so this holder must be built with one.
                MediaUtils.shareText(context, texto);

            }
        });

        this.itemView = itemView;
    }

    public void setUnselected() {

        // Hides the action bar, paints the card white and gives the text the theme's
        // secondary_text colour.
        selected = false;
        buttonBar.setVisibility(View.GONE);

        int cardColor;
        TypedValue colorPrimaryLight = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.primary_light, colorPrimaryLight, true);
        cardColor = colorPrimaryLight.data;

        int fontcolor;
        TypedValue colorTextSecondary = new TypedValue();
        theme.resolveAttribute(R.attr.secondary_text, colorTextSecondary, true);
        fontcolor = colorTextSecondary.data;

        cardView = itemView.findViewById(R.id.card_view);
        textView = itemView.findViewById(R.id.texto);

        cardView.setCardBackgroundColor(Color.WHITE);
        textView.setTextColor(fontcolor);
    }

    public void setSelected() {

        // Shows the action bar and colours the card with the theme's primary_light and the text
        // with primary_text; resolving with true follows attribute references, and TypedValue.data
        // holds the colour int when the attribute ends in a colour value.
        selected = true;
        buttonBar.setVisibility(View.VISIBLE);

        int cardColor;
        TypedValue colorPrimaryLight = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.primary_light, colorPrimaryLight, true);
        cardColor = colorPrimaryLight.data;

        int fontcolor;
        TypedValue colorTextPrimary = new TypedValue();
        theme.resolveAttribute(R.attr.primary_text, colorTextPrimary, true);
        fontcolor = colorTextPrimary.data;

        cardView = itemView.findViewById(R.id.card_view);
        textView = itemView.findViewById(R.id.texto);

        cardView.setCardBackgroundColor(cardColor);
        textView.setTextColor(fontcolor);
    }

}
