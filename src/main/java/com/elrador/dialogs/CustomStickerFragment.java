/*
 * Shows the sticker albums passed under "lista_stickers" as a horizontal strip of thumbnails above
 * a grid of one album's photos, with both read from the app's album store. Tapping a thumbnail
 * refills the grid through showPhotos, and tapping a grid photo hands its original URL to the
 * target fragment's StickerListener and closes the dialog. The listener comes from the target
 * fragment in onCreate, so the caller must set a target implementing StickerListener before
 * showing the dialog.
 */
package com.elrador.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.ImageGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomStickerFragment extends DialogFragment {

    private StickerListener listener;
	private List<Album> stickers = new ArrayList<Album>();
	
	/**
	 * Stays 0 when the argument is missing, so no thumbnails are built and the grid starts empty.
	 */
	private int stickerCount = 0;
	
    /**
     * Overwritten for each thumbnail in onCreateView; showPhotos works from its own local list
     * instead.
     */
    List<Photo> photos = new ArrayList<>();
	
	
	HorizontalScrollView scrollView;
	GridView gridView;
	
	View rootView;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	
	public interface StickerListener {
        public abstract void onWallLoad(String url);
        
    }

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A target fragment that does not implement StickerListener makes creation fail with a
        // ClassCastException carrying this message.
        try {
        	listener = (StickerListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.dialog_stickers, null, false);
		stickers = (List<Album>) getArguments().getSerializable("lista_stickers");
		
		if (stickers != null) { 
			stickerCount = stickers.size();
		}

		
		scrollView = rootView.findViewById(R.id.scrollviewStickers);
		LinearLayout thumbnailStrip = rootView.findViewById(R.id.layoutStickers);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5,5,5,5);
		
		// Una miniatura por álbum de stickers; el tag guarda su posición
		for( int i=0; i<stickerCount; i++){
			NetworkImageView thumbnail = new NetworkImageView(getActivity());
			thumbnail.setBackgroundResource(R.drawable.customborder);
			
			
			
			
			thumbnail.setAdjustViewBounds(true);
			thumbnail.setPadding(5,5,5,5);
			thumbnail.setLayoutParams(lp);
			
			
			// The click handler reads this index back to pick the album, e.g. the third thumbnail
			// has tag 2 and shows stickers.get(2).
			thumbnail.setTag(i);
			
			photos = AppController.getInstance().getAlbumStore().getStickerPhotos( stickers.get(i).getName() );
			
			// Each thumbnail shows the first photo of its album.
			String url = photos.get(0).getOriginalUrl();
			
			thumbnail.setImageUrl(url, imageLoader);
			
			thumbnailStrip.addView(thumbnail);
			thumbnail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPhotos( stickers.get( (Integer) v.getTag() ).getName() );

				}
			});
		}

		// The dialog opens with the first album's photos already in the grid; with no album, empty.
		if (stickerCount > 0) {
			showPhotos( stickers.get(0).getName() );
		}

		Button cancel = rootView.findViewById(R.id.cancelar);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		return rootView;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Sizes the dialog window to the activity's content view, so it covers that whole area.
		View decorView = getActivity().getWindow().findViewById(android.R.id.content);
		int width = decorView.getWidth();
		int height = decorView.getHeight();
		getDialog().getWindow().setLayout(width, height);
	}
	
	/**
	 * Replaces the grid's adapter with the album's photo URLs in store order; an album with no
	 * photos gives a zero-length array and an empty grid.
	 */
	public void showPhotos(String album){
		List<Photo> photos = AppController.getInstance().getAlbumStore().getStickerPhotos(album);
		

		
		final String[] urls = new String[photos.size()];
		
		if (photos.size() != 0) {
			for (int i = 0; i < photos.size(); i++) {
				urls[i] = photos.get(i).getOriginalUrl();
			}
		}
		
		gridView = rootView.findViewById(R.id.gridview2);
		gridView.setAdapter(new ImageGridAdapter(getActivity(), urls ));
		   
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes the urls array captured by this call, so the URL always
				// belongs to the album currently shown.
				listener.onWallLoad(urls[position]);
				
				
				
				dismiss();
				
			}
		});
	}
}
