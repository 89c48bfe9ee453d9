/*
 * Row holder for a text card with delete, editor and share buttons that act on its current text.
 * The constructor wires editor and share the same way as SelectableTextHolder, but the editor
 * button is always shown and no preference is read. deleteButton gets no listener here, and all
 * the views are public fields. setSelected and setUnselected show or hide the action bar and swap
 * the card and text colours, keeping the public selected flag in step.
 */
package com.elrador.utils;

import android.content.Context;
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

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class TextCardHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    /**
     * Starts false and is changed only by setSelected and setUnselected within this class.
     */
    public boolean selected;
    public View itemView;
    public ImageView deleteButton;
    public ImageView shareButton;
    public ImageView editorButton;
    public LinearLayout buttonBar;
    public CardView cardView;
    Context context;

    public TextCardHolder(View itemView, Context context) {

        super(itemView);
        this.context = context;

        buttonBar = itemView.findViewById(R.id.botoneraAccionesSoloTexto);
        // The item view must itself be a CardView, or this cast throws ClassCastException.
        cardView = (CardView) itemView;

        textView = itemView.findViewById(R.id.texto);
        // Found here but given no click listener in this class.
        deleteButton = itemView.findViewById(R.id.botonSolotextoBorrar);

        editorButton = itemView.findViewById(R.id.botonSolotextoEditor);
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Album> albumes;
                ArrayList<Photo> photos;
                ArrayList<Album> albumStickers;

                // Backgrounds come from the first album of loadFondos, which must therefore hold
                // at least one album; the editor also receives every sticker album.
                albumes = AppController.getInstance().getAlbumStore().loadFondos();
                photos = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getFondoPhotos(albumes.get(0).getName());
                albumStickers =  (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();

                String texto = textView.getText().toString();
                Bundle datos = new Bundle();

                datos.putSerializable("Texto_extra", texto);
                datos.putSerializable("lista", photos);
                datos.putSerializable("lista_stickers", albumStickers);

                // Only a MainActivity opens the editor; elsewhere the click has no visible effect.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).openEditor(datos);
                }
            }
        });

        shareButton = itemView.findViewById(R.id.botonSolotextoCompartir);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String texto = textView.getText().toString();
                // shareText casts the context to Activity and starts the chooser with request code
                // 4.
                MediaUtils.shareText(context, texto);

            }
        });

        this.itemView = itemView;
    }

    public void setUnselected() {

        // Hides the action bar, paints the card white and uses the theme's secondary_text colour
        // for the text.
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

        // Shows the action bar, colours the card with the theme's primary_light and the text with
        // primary_text.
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

        // The card and text views are looked up again from itemView before they are coloured.
        cardView = itemView.findViewById(R.id.card_view);
        textView = itemView.findViewById(R.id.texto);

        cardView.setCardBackgroundColor(cardColor);
        textView.setTextColor(fontcolor);
    }

}
