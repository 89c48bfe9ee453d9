package com.elrador.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.utils.AutoSlideTimer;

import java.util.ArrayList;

/**
 * Dialog shown while the albums passed in "albums" sync. It saves them to the store section named
 * by "tipo" when no album is left unsynced or when the timer ends, and notifies the activity in
 * the first case.
 */
public class AlbumsSyncDialog extends DialogFragment {

    private AlbumsSyncListener listener;
    private ArrayList<Album> albums = new ArrayList<Album>();

    /* Tipo de álbum a descargar: postales, marcos, fondos, stickers */
    private String type;

    /* Texto de estado de descarga */
    TextView statusText;
    /* Barra de progreso de descarga */
    ProgressBar progressBar;

    private AutoSlideTimer timer;

    int red;
    int green;
    int blue;
    boolean rising;

    private final long duration = 10L;

    public static interface AlbumsSyncListener{
        public abstract void onAlbumsSyncFinished(String tipo);
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
	    // The host activity must implement AlbumsSyncListener. A wrong type is only logged and
	    // leaves listener unset.
	    listener = (AlbumsSyncListener) activity;
	} catch (ClassCastException e) {
	    Log.e("Dialog_Sync",
		    "El Activity debe implementar la interfaz OnFragmentIterationListener");
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Bundle args = getArguments();
	albums = (ArrayList<Album>) args.getSerializable("albums");
	// Expected values are postales, marcos, fondos or stickers, compared ignoring case. Any other
	// value saves nothing.
	type = args.getString("tipo", null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

	View v = inflater.inflate(R.layout.dialog_sync, null, false);

	progressBar = v.findViewById(R.id.progressBar2);
	statusText = v.findViewById(R.id.text_sincronizando);

	statusText.setVisibility(View.VISIBLE);
	progressBar.setVisibility(View.VISIBLE);

	red = 0;
	green = 0;
	blue = 0;
	rising = false;

	// Each tick steps the blink and checks the albums. onFinish runs either when the timer ends or
	// early, from the tick.
	timer = new AutoSlideTimer(duration * 1000, 100) {

	    @Override
	    public void onTick(long millisUntilFinished) {

		// El texto parpadea subiendo y bajando su brillo
		if (blue >= 240) {
		    rising = true;
		}

		if (blue <= 0) {
		    rising = false;
		}

		// All three channels move together by 16, so the text stays grey. Direction flips once
		// blue reaches 240 or 0, so the channels stay within 0..240.
		if (!rising) {
		    red = red + 16;
		    green = green + 16;
		    blue = blue + 16;
		} else {
		    red = red - 16;
		    green = green - 16;
		    blue = blue - 16;
		}

		statusText.setTextColor(Color.rgb(red, green, blue));

		if (!hasUnsynced()) {
		    // Finishing early takes the same save-and-notify path as the timeout.
		    onFinish();
		}
	    }

	    @Override
	    public void onFinish() {

		if (type.compareToIgnoreCase("postales") == 0) {
		    AppController.getInstance().getAlbumStore()
			    .savePostales(albums);

		} else if (type.compareToIgnoreCase("marcos") == 0) {
		    AppController.getInstance().getAlbumStore()
			    .saveMarcos(albums);

		}

		// This chain is separate from the one above, but a type matches at most one name, so only
		// one save runs.
		if (type.compareToIgnoreCase("fondos") == 0) {
		    AppController.getInstance().getAlbumStore()
			    .saveFondos(albums);

		} else if (type.compareToIgnoreCase("stickers") == 0) {
		    AppController.getInstance().getAlbumStore()
			    .saveStickers(albums);
		}

		// The timer is cancelled before notifying, so no later tick reaches onFinish again.
		cancel();

		// Only a finished sync notifies, with its type; at the time limit the dialog just closes.
		if (!hasUnsynced()) {
		    listener.onAlbumsSyncFinished(type);
		}

		AlbumsSyncDialog.this.dismiss();
	    }
	};

	timer.start();

	return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// The timer goes with the view it was started for: a dialog closed with Back, or recreated
	// with its activity, neither saves nor notifies.
	timer.cancel();
    }

    /**
     * True while any album reports unsynced. An empty list counts as fully synced.
     */
    private boolean hasUnsynced() {

	boolean anyUnsynced = false;

	for (int i = 0; i < albums.size(); i++) {
	    if (!albums.get(i).isSynced()) {
		anyUnsynced = true;
	    }
	}

	return anyUnsynced;
    }

}
