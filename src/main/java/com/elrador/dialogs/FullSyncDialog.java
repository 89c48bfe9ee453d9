/*
 * Brings every postcard, frame, sticker and background album up to date while a pulsing status
 * text is shown. onCreate loads the four groups from the album store and starts sync on each
 * unsynced album; onCreateView then starts a timer whose ticks pulse the text and poll
 * hasUnsynced. As soon as all groups report synced, or the timer runs out, onFinish saves the
 * non-empty groups back to the store, notifies the activity's FullSyncListener and dismisses the
 * dialog. Destroying the view cancels the timer, so a dialog closed early saves nothing.
 */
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

public class FullSyncDialog extends DialogFragment {

	private FullSyncListener listener;
	private ArrayList<Album> postcards = new ArrayList<Album>();
	private ArrayList<Album> stickers = new ArrayList<Album>();
	private ArrayList<Album> frames = new ArrayList<Album>();
	private ArrayList<Album> backgrounds = new ArrayList<Album>();

	/* Texto de estado de descarga */
	TextView statusText;
	/* Barra de progreso de descarga */
	ProgressBar progressBar;

	private AutoSlideTimer timer;

	/**
	 * Current grey level of the status text; onCreateView resets it to 0 with rising false, so the
	 * first tick lifts all three channels to 16.
	 */
	int red;
	int green;
	int blue;
	boolean rising;

	/**
	 * Latches set by hasUnsynced: once true they are never reset, so a finished group is not
	 * scanned again.
	 */
	boolean allSynced = false;
	boolean postcardsSynced = false;
	boolean framesSynced = false;
	boolean stickersSynced = false;
	boolean backgroundsSynced = false;

	private final long duration = 10L;

	public static interface FullSyncListener{
		public abstract void onFullSyncFinished();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (FullSyncListener) activity;
		} catch (ClassCastException e) {
			Log.e("Dialog_Sync", "El Activity debe implementar la interfaz OnFragmentIterationListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same Album objects that start syncing here are the ones hasUnsynced polls and
		// onFinish saves, so their isSynced flag reports progress; a null group is skipped at
		// every step.
		postcards = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadPostales();
		if (postcards != null) {
			for (int i=0; i<postcards.size(); i++) {
				if (!postcards.get(i).isSynced()) {
					postcards.get(i).startSync();
				}
			}
		}

		frames = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadMarcos();
		if (frames != null) {
			for (int i=0; i<frames.size(); i++) {
				if (!frames.get(i).isSynced()) {
					frames.get(i).startSync();
				}
			}
		}

		stickers = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
		if (stickers != null) {
			for (int i=0; i<stickers.size(); i++) {
				if (!stickers.get(i).isSynced()) {
					stickers.get(i).startSync();
				}
			}
		}

		backgrounds = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadFondos();
		if (backgrounds != null) {
			for (int i=0; i<backgrounds.size(); i++) {
				if (!backgrounds.get(i).isSynced()) {
					backgrounds.get(i).startSync();
				}
			}
		}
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

		// The timer gets 10 × 1000 = 10000 as its length and 100 as its tick interval.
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

				// All three channels step by 16 together, keeping the text grey. The direction
				// flips at blue 240 and 0, so the channels stay within 0..240.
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
					// Finishing from a tick ends the dialog before the time limit once every group
					// is synced.
					onFinish();
				}
			}

			@Override
			public void onFinish() {

				// Only non-null, non-empty groups are passed to the store, so an empty group
				// triggers no save.
				if (postcards != null && postcards.size()>0) {
					AppController.getInstance().getAlbumStore().savePostales(postcards);

				}

				if (frames != null && frames.size()>0) {
					AppController.getInstance().getAlbumStore().saveMarcos(frames);

				}

				if (backgrounds != null && backgrounds.size()>0) {
					AppController.getInstance().getAlbumStore().saveFondos(backgrounds);

				}

				if (stickers != null && stickers.size()>0) {
					AppController.getInstance().getAlbumStore().saveStickers(stickers);
				}

				cancel();

				// The activity is notified on both paths, whether every album synced or the time
				// limit was reached.
				listener.onFullSyncFinished();
				FullSyncDialog.this.dismiss();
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
		// The timer goes with the view it was started for: a dialog closed with Back, or
		// recreated with its activity, neither saves nor notifies.
		timer.cancel();
	}

	// Marca cada grupo como sincronizado en cuanto todos sus álbumes lo están
	private boolean hasUnsynced() {
		// Whatever this starts as, the final if/else overwrites it from allSynced.
		boolean unsynced = true;

		if (!allSynced) {

			// Example: postcards all synced and frames still pending sets postcardsSynced, leaves
			// allSynced false and returns true; on the next tick the postcard scan is skipped and
			// only the other groups are checked.
			if (!postcardsSynced) {
				boolean groupUnsynced = false;
				// A null or empty group leaves groupUnsynced false and so counts as synced.
				if (postcards != null) {
					for (int i=0; i<postcards.size(); i++) {
						if (!postcards.get(i).isSynced()) {
							groupUnsynced = true;
						}
					}
				}
				if (!groupUnsynced) {
					postcardsSynced = true;
				}
			}

			if (!framesSynced) {
				boolean groupUnsynced = false;
				if (frames != null) {
					for (int i=0; i<frames.size(); i++) {
						if (!frames.get(i).isSynced()) {
							groupUnsynced = true;
						}
					}
				}
				if (!groupUnsynced) {
					framesSynced = true;
				}
			}

			if (!stickersSynced) {
				boolean groupUnsynced = false;
				if (stickers != null) {
					for (int i=0; i<stickers.size(); i++) {
						if (!stickers.get(i).isSynced()) {
							groupUnsynced = true;
						}
					}
				}
				if (!groupUnsynced) {
					stickersSynced = true;
				}
			}

			if (!backgroundsSynced) {
				boolean groupUnsynced = false;
				if (backgrounds != null) {
					for (int i=0; i<backgrounds.size(); i++) {
						if (!backgrounds.get(i).isSynced()) {
							groupUnsynced = true;
						}
					}
				}
				if (!groupUnsynced) {
					backgroundsSynced = true;
				}
			}


			// allSynced latches only when all four group flags are set, after which later calls
			// skip every scan.
			if (postcardsSynced && framesSynced && stickersSynced && backgroundsSynced) {
				allSynced = true;
			}
		}

		if (allSynced) {
			unsynced = false;
		} else {
			unsynced = true;
		}

		return unsynced;
	}

}
