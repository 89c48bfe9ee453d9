/*
 * Shows the photos of one fondos category in a two-column staggered grid, and MoPub places native
 * ads among them by server positioning. onCreate finds the category from the "nombre" argument,
 * loads its photos and the stickers, and writes them back into the argument bundle, from which
 * GridAdapter takes its items. MoPubRecyclerAdapter wraps GridAdapter, so RecyclerView positions
 * include ad slots; they are mapped back to photo indexes before a tap goes to the host through
 * GridListener.openEditor. Images load only when a card is attached to the window.
 */
package com.elrador.editor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.NetworkImageHolder;

import java.util.ArrayList;
import java.util.List;

public class EditorGridFragment extends Fragment {

    ArrayList<Photo> imageList;
    ArrayList<Album> stickerList;
    String category;
    Bundle fragmentArgs;
    View rootView;
    private String adUnitId;
    /**
     * Null when the host does not implement GridListener; onCreate then throws at the
     * getNativeAdUnitId call.
     */
    private GridListener listener;
    private RecyclerView recyclerView;
    /**
     * Wraps GridAdapter. It is created in onCreateView and destroyed in onDestroyView, so it
     * exists only while the view does.
     */
    private MoPubRecyclerAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GridListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentEditorGrid", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    /*Crear una instancia de este fragment y añadirle los argumentos del constructor*/
    public static EditorGridFragment newInstance(Bundle arguments) {
        EditorGridFragment fragment = new EditorGridFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo list, the stickers and the category are added to the fragment's own argument
        // bundle, which is where GridAdapter reads them.
        fragmentArgs = getArguments();
        category = fragmentArgs.getString("nombre");
        imageList = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getFondoPhotos(category);
        stickerList = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
        fragmentArgs.putSerializable("lista", imageList);
        fragmentArgs.putSerializable("lista_stickers", stickerList);
        fragmentArgs.putString("categoria",category);
        // onAttach runs before onCreate, so listener is already set when the host implements
        // GridListener. A null id means onCreateView requests no ads.
        this.adUnitId = listener.getNativeAdUnitId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_editor_grid, container, false);
        GridAdapter gridAdapter = new GridAdapter(getActivity(), fragmentArgs);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns scrolling vertically, whose item heights may differ.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Ad slot positions come from the MoPub server for this ad unit, not from this code.
        adapter = new MoPubRecyclerAdapter(getActivity(), gridAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
        ViewBinder staticNativeAdViewBinder = new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
        final MoPubStaticNativeAdRenderer staticAdRenderer = new MoPubStaticNativeAdRenderer(staticNativeAdViewBinder);

        final MediaViewBinder videoNativeAdViewBinder = new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaLayoutId(R.id.native_media_layout)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();
        final MoPubVideoNativeAdRenderer videoNativeAdRenderer = new MoPubVideoNativeAdRenderer(videoNativeAdViewBinder);
        // Both renderers are registered so static and video native ads each get a matching layout.
        adapter.registerAdRenderer(staticAdRenderer);
        adapter.registerAdRenderer(videoNativeAdRenderer);
        recyclerView.setAdapter(adapter);
        // Ads are requested only when the host supplies an ad unit id. Without one the grid shows
        // content only.
        if (adUnitId != null) {
            adapter.loadAds(adUnitId);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The MoPub adapter made with this view is destroyed before the view's own teardown.
        adapter.destroy();
        super.onDestroyView();
    }

    public interface GridListener {
        void openEditor (Bundle arguments);
        String getNativeAdUnitId();
    }

    /**
     * Holds the category's photos. The positions it receives index items directly, while the
     * wrapping adapter adds ad rows around them.
     */
    private class GridAdapter extends RecyclerView.Adapter<NetworkImageHolder> {
        private List<Photo> items;
        Context context;

        public GridAdapter(Context context, Bundle fragmentArgs) {
            this.items = (List<Photo>) fragmentArgs.getSerializable("lista");
            this.context = context;
        }

        @Override
        public NetworkImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tarjeta, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a position in the wrapping adapter, which also counts ad rows.
                    int position = recyclerView.getChildAdapterPosition(v);

                    if (!adapter.isAd(position)) {
                        Bundle args = new Bundle();
                        // Converts to a photo index. For example, with one ad at position 2, a tap
                        // at position 3 opens photo 2, not 3.
                        args.putInt("posicion", adapter.getOriginalPosition(position));
                        args.putSerializable("lista", imageList);
                        args.putSerializable("lista_stickers",stickerList);
                        args.putString("categoria",category);
                        listener.openEditor(args);
                    }
                }
            });
            return new NetworkImageHolder(v);
        }

        @Override
        public void onBindViewHolder(NetworkImageHolder holder, int position) {
            // Photos whose isSelected is false get a placeholder until their URL loads. The others
            // show a bitmap decoded from the file path in getExtra. Both branches save the
            // position for onViewAttachedToWindow.
            if(items.get(position).isSelected()==false){
                holder.networkImageView.setDefaultImageResId(R.drawable.descargando);
                holder.setPosition(position);

            }else{
                holder.networkImageView.setScaleType(ImageView.ScaleType.FIT_START);
                holder.networkImageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getExtra()));
                holder.setPosition(position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {

        }

        @Override
        public void onViewAttachedToWindow(NetworkImageHolder holder) {
            // The image load waits until the card is attached and uses the position saved at bind
            // time. Unselected photos load their small URL into networkImageView through Volley's
            // shared ImageLoader; selected ones decode their file into imageView.
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            if (items.get(holder.getSavedPosition()).isSelected()==false) {
                holder.networkImageView.setVisibility(View.VISIBLE);
                holder.networkImageView.setImageUrl(items.get(holder.getSavedPosition()).getSmallUrl(),imageLoader);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(holder.getSavedPosition()).getExtra()));
            }
        }

        @Override
        public void onViewDetachedFromWindow(NetworkImageHolder holder) {

        }

        @Override
        public void onViewRecycled(NetworkImageHolder holder) {

        }

    }

}
