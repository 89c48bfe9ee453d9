package com.elrador.imagenes.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;

/**
 * Custom NetworkImageView
 *
 */
public class CustomNetworkImageView extends ImageView {

	/** The URL of the network image to load */
	private String url;

	/**
	 * Resource ID of the image to be used as a placeholder until the network
	 * image is loaded.
	 */
	private int defaultImageResId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	private int errorImageResId;

	/** Local copy of the ImageLoader. */
	private ImageLoader imageLoader;
	
	/**
	 * Set only when the loader already had the bitmap at request time; images delivered later by
	 * the listener are shown but never stored here.
	 */
	private Bitmap bitmap = null;

	private ResponseObserver observer;
	

	/**
	 * Callbacks run on the thread that calls the matching setter or layout pass.
	 */
	public static interface ResponseObserver {

		public void onErrorImageChanged();

		public void onImageLoaded();
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public void setResponseObserver(ResponseObserver observer) {
		this.observer = observer;
	}

	

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
}

	
	/**
	 * Sets the image resource shown as a placeholder until the network image is loaded.
	 */
	public void setDefaultImageResId(int defaultImage) {
		this.defaultImageResId = defaultImage;
	}

	/**
	 * Sets the error image resource to use if the response fails.
	 */
	public void setErrorImageResId(int errorImage) {
		this.errorImageResId = errorImage;
		// Only the error image notifies the observer; changing the default image does not.
		if (observer != null) {
			observer.onErrorImageChanged();
		}
	}

	/**
	 * Sets the URL of the image to show and the ImageLoader that fetches it; the load starts now
	 * if the view is laid out, else at its layout.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		this.url = url;
		this.imageLoader = imageLoader;
		loadImage();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 */
	private void loadImage() {
		int width = getWidth();
		int height = getHeight();

		// Both sizes zero means the view has not been laid out yet. A view with only one zero side
		// still loads.
		if (width == 0 && height == 0) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old
		// requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(url)) {
			// The view's tag slot holds the current ImageContainer; any other tag on this view
			// breaks these casts.
			ImageContainer oldContainer = (ImageContainer) this.getTag();

			if (oldContainer != null) {
				oldContainer.cancelRequest();
				setImageBitmap(null);
			}

			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		ImageContainer oldContainer = (ImageContainer) this.getTag();

		// Same URL already requested: keep it, so repeated layout passes do not restart the load.
		if (oldContainer != null && oldContainer.getRequestUrl() != null) {
			if (oldContainer.getRequestUrl().equals(url)) {
				return;
			} else {
				oldContainer.cancelRequest();
				setImageBitmap(null);
			}
		}

		ImageContainer newContainer = imageLoader.get(url,
				ImageLoader.getImageListener(this, defaultImageResId,
						errorImageResId));

		this.setTag(newContainer);

		// A non-null bitmap here means a cache hit. Only this path fires onImageLoaded.
		Bitmap localBitmap = newContainer.getBitmap();
		if (localBitmap != null){
			setImageBitmap(localBitmap);
			bitmap = localBitmap;
			if (observer != null) {
				observer.onImageLoaded();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Loading waits for layout because the request needs the measured size.
		loadImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the tag makes loadImage start a fresh request if the view is attached again.
		ImageContainer container = (ImageContainer) this.getTag();
		if (container != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			container.cancelRequest();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if
			// necessary.
			this.setTag(null);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * tell the view to redraw the ImageContainer drawable if necessary. make
	 * sure we call the view's drawing methods from the UI thread.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}


}
