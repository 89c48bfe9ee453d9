package com.elrador.editor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.sade.frasesamor2.R;
import com.elrador.frames.FrameFragment;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.TouchTextView;

import java.util.ArrayList;

/**
 * Card editor: the chosen background takes the frame's place in FrameFragment, with no photo under
 * it, so stickers, texts, rendering, sharing and the background list come from there. Cards are
 * saved in Galeria/postales.
 */
public class PostalEditorFragment extends FrameFragment {

	public static PostalEditorFragment newInstance(Bundle args) {
		PostalEditorFragment editor = new PostalEditorFragment();
		if (args != null) {
			editor.setArguments(args);
		}
		return editor;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		galleryFolder = "postales";
		Bundle args = getArguments();
		// A postcard (online or from the own gallery) is the only background.
		if (args != null && args.getSerializable("Postal_extra") != null) {
			ArrayList<Photo> fondo = new ArrayList<Photo>();
			fondo.add((Photo) args.getSerializable("Postal_extra"));
			args.putSerializable("lista", fondo);
			args.putInt("posicion", 0);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A phrase starts as the first text on the background.
		String texto = getArguments() != null ? getArguments().getString("Texto_extra") : null;
		if (texto != null) {
			addTextView(new TouchTextView(getActivity(), this, texto, 0, outputSize));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// No photo under the background and no marcos favourites: only the help stays.
		menu.findItem(R.id.usarimagencamara).setVisible(false);
		menu.findItem(R.id.usarimagengaleria).setVisible(false);
		menu.findItem(R.id.boton_favoritos_marcos).setVisible(false);
	}

	@Override
	public void onBackPressed() {
		if (getView().findViewById(R.id.scrollviewMarcos).getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else {
			((EditorListener) getActivity()).showEditorMenu();
		}
	}

	public void selectOverlay(int index) {
		selectItem(index);
	}

	public void onModeChanged(String mode) {
		onModeSelected(mode);
	}

	/**
	 * The frame screen's host calls (banner, saving to the own gallery, interstitial) plus the
	 * way back to the backgrounds menu.
	 */
	public interface EditorListener extends FrameFragment.FrameFragmentListener {
		public void showEditorMenu();
	}
}
