/*
 * Shows the image files of one gallery folder in a two-column staggered grid with native ads mixed
 * in. onCreate reads the folder choice from the "tipo" argument, lists that folder into images and
 * stores the list back in the fragment's own arguments under "lista". onCreateView builds
 * GalleryGridAdapter from those arguments and wraps it in a MoPubRecyclerAdapter, which inserts
 * the ad rows. A tap on an image turns the grid position back into the image's index in the list.
 * That index, the list and the category then go to the host activity, which must implement
 * GalleryGridListener and also supplies the ad unit id.
 */
package com.elrador.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.sade.frasesamor2.R;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.LocalImageHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private MoPubRecyclerAdapter adapter;
    private String adUnitId;
    private GalleryGridListener listener;
    /**
     * Filled once in onCreate. The inner adapter reads it through the "lista" argument, and each
     * tap sends it to the listener.
     */
    ArrayList<Photo> images =new ArrayList<>();
    View rootView;
    /**
     * onCreate reads "tipo" from this Bundle and adds "lista" to it. That needs arguments to be
     * set, which newInstance does only when it gets a non-null bundle.
     */
    Bundle arguments;
    String category;

    public interface GalleryGridListener{
        void showSavedPostals(Bundle bundle);
        String getNativeAdUnitId();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is logged and leaves listener null.
            listener = (GalleryGridListener) activity;
        }
        catch(ClassCastException cce)
        {
            Log.e("FragmentGaleriaGrid","El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }
    public static GalleryGridFragment newInstance(Bundle bundle) {
        GalleryGridFragment fragment = new GalleryGridFragment();
        if (bundle!=null)
            fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // "tipo" picks the folder by comparing it with the localized postales or marcos title,
        // ignoring case. Any other value, including the " " default, leaves images empty.
        category = arguments.getString("tipo", " ");
        // Read in onCreate, after onAttach has run, so the listener set there supplies it.
        adUnitId=listener.getNativeAdUnitId();
        File galleryDir = new File(getActivity().getExternalFilesDir(null), "Galeria");
        File postales = new File(galleryDir, "postales");
        File marcos = new File(galleryDir, "marcos");
        // The folders are made if they do not exist, so the chosen one can be listed below.
        if (!galleryDir.exists()) {
            galleryDir.mkdirs();
        }
        if (!postales.exists()) {
            postales.mkdirs();
        }
        if (!marcos.exists()) {
            marcos.mkdirs();
        }

        if (category.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0) {
            File[] files = postales.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    Photo photo = new Photo();
                    photo.setSelected(true);
                    photo.setExtra(files[i].getPath());
                    images.add(photo);
                }
            }
        }
        else if(category.compareToIgnoreCase(getString(R.string.tituloTipoMarcos))==0)
        {
            File[] files = marcos.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    Photo photo = new Photo();
                    photo.setSelected(true);
                    photo.setExtra(files[i].getPath());
                    images.add(photo);
                }
            }
        }
        // Storing the list in the fragment's own arguments lets the adapter built in onCreateView
        // find it by the "lista" key.
        arguments.putSerializable("lista",images);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_galeria_grid, container, false);
        // The inner adapter counts only images. The MoPub adapter wraps it and shifts positions
        // around the ad slots it inserts, placed as the server positioning says.
        GalleryGridAdapter mAdapter = new GalleryGridAdapter(getActivity(), arguments);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Setting ads on Staggered Grid
        adapter = new MoPubRecyclerAdapter(getActivity(), mAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        // The static renderer fills tarjeta_native_ad_2 for image ads and the video renderer fills
        // video_ad_list_item for video ads. Registering both lets the wrapper show either kind.
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                        .titleId(R.id.native_title)
                        .textId(R.id.native_text)
                        .mainImageId(R.id.native_main_image)
                        .iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());

        final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer =
                new MoPubVideoNativeAdRenderer(
                        new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());

        adapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        adapter.registerAdRenderer(moPubVideoNativeAdRenderer);
        recyclerView.setAdapter(adapter);
        // The ad unit id comes from the listener's getNativeAdUnitId(). When it is null no ads load and
        // only images are shown.
        if(adUnitId!=null)
            adapter.loadAds(adUnitId);
        return rootView;
    }

    /**
     * Each row of this adapter is an image card, since it has a single view type. The ad rows
     * belong to the MoPub wrapper.
     */
    public class GalleryGridAdapter extends RecyclerView.Adapter{

        private List<Photo> items;
        Context context;

        public GalleryGridAdapter(Context context, Bundle bundle){

            // This unchecked cast relies on onCreate having put a List of Photo under "lista".
            items = (List<Photo>)bundle.getSerializable("lista");
            this.context = context;
        }

        public LocalImageHolder createItemHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tarjeta_imagen_local, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is in the wrapper's numbering, which counts ad rows. Taps on
                    // ads are ignored, and getOriginalPosition drops the ads before the tapped
                    // row. For example, with one ad at position 2, a tap at position 3 gives image
                    // index 2.
                    int itemPosition = recyclerView.getChildAdapterPosition(v);
                    if(!adapter.isAd(itemPosition)){
                        Bundle bundle=new Bundle();
                        int originalItemPosition = adapter.getOriginalPosition(itemPosition);
                        bundle.putInt("posicion",originalItemPosition);
                        bundle.putSerializable("lista",images);
                        // The category sent is the raw "tipo" text this fragment received.
                        bundle.putString("categoria",category);
                        listener.showSavedPostals(bundle);
                    }
                }
            });
            return new LocalImageHolder(v);
        }

        public void bindItemHolder(LocalImageHolder holder, int position){
            Photo photo = items.get(position);
            // The image is decoded from the stored file path each time a row is bound.
            BitmapDrawable bMapDrawable = new BitmapDrawable(context.getResources(), photo.getExtra());
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_START);
            holder.imageView.setImageDrawable(bMapDrawable);
        }

        /**
         * Only images are counted; the wrapper adds its ads to its own count.
         */
        @Override
        public int getItemCount(){
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns a LocalImageHolder for every view
            // type.
            bindItemHolder((LocalImageHolder)holder, position);
        }

    }

    @Override
    public void onDestroyView() {
        // The ad adapter made with this view is released with it.
        adapter.destroy();
        super.onDestroyView();
    }

}
