/*
 * Shows the frame photos of one category in a two-column staggered grid, with native ads mixed in
 * by a MoPub adapter. onCreate reads the category name from the "nombre" argument and loads that
 * category's photos and the sticker list from the album store. It writes them back into the same
 * arguments bundle, from which the inner MarcosGridAdapter takes its items in onCreateView.
 * Tapping a photo cell maps the list position back to a photo index and hands the lists, category
 * and index to the host's showOrigenMarcosDialog. The host must implement MarcosGridListener,
 * which also supplies the ad unit id.
 */
package com.elrador.frames;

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

public class MarcosGridFragment extends Fragment {
    View rootView;
    /**
     * Wraps the grid adapter; its positions count ad rows too, so clicks go through isAd and
     * getOriginalPosition before a photo index is used.
     */
    private MoPubRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private String adUnitId;
    /**
     * The fragment's own arguments, filled in onCreate; MarcosGridAdapter reads "lista" from this
     * same bundle, so onCreate must run before onCreateView.
     */
    Bundle args;
    String category;
    ArrayList<Photo> images;
    ArrayList<Album> stickers;
    private MarcosGridListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MarcosGridListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentMarcosGrid",
                    "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    /**
     * The bundle must carry "nombre", the category name onCreate reads; MarcosPagerAdapter builds
     * such a bundle for grid pages.
     */
    public static MarcosGridFragment newInstance(Bundle args) {
        MarcosGridFragment fragment = new MarcosGridFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();

        category = args.getString("nombre");

        // Read from the host once, so onAttach must already have set listener; a null id makes
        // onCreateView skip ad loading.
        adUnitId = listener.getNativeAdUnitId();

        images = (ArrayList) AppController.getInstance().getAlbumStore().getMarcoPhotos(category);
        stickers = (ArrayList) AppController.getInstance().getAlbumStore().loadStickers();
        // Putting the lists into the arguments bundle is what makes them visible to
        // MarcosGridAdapter's constructor, which gets this bundle in onCreateView.
        args.putSerializable("lista", images);
        args.putSerializable("lista_stickers", stickers);
        args.putString("categoria", category);
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_marcos_grid, container, false);
        MarcosGridAdapter gridAdapter = new MarcosGridAdapter(this.getActivity(), this.args);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        // Two columns scrolling vertically; in a staggered grid, cells in a row may differ in
        // height.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new MoPubRecyclerAdapter(
                this.getActivity(), gridAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mainImageId(R.id.native_main_image)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                .mediaLayoutId(R.id.native_media_layout)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .iconImageId(R.id.native_icon_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build());


        // Both renderers are registered so static and video native ads each have a layout to fill.
        this.adapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        this.adapter.registerAdRenderer(moPubVideoNativeAdRenderer);
        this.recyclerView.setAdapter(this.adapter);

// The request to get ads will only be made if the adUnitId is not
        // null.
        if (adUnitId != null) {
            this.adapter.loadAds(adUnitId);
        }

        return rootView;
    }


    /**
     * Releases the ad adapter made with this view before the view itself is destroyed.
     */
    public void onDestroyView() {
        // Destroy the MoPubRecyclerAdapter
        this.adapter.destroy();

        super.onDestroyView();
    }
    /**
     * An inner, non-static class so its click handler can reach the fragment's recyclerView, ad
     * adapter, listener and lists; its positions are plain photo indexes, since the MoPub adapter
     * translates them.
     */
    private class MarcosGridAdapter extends RecyclerView.Adapter<NetworkImageHolder> {
        private List<Photo> items;
        Context context;

        public void onBindViewHolder(NetworkImageHolder holder, int position) {
            this.bindItem(holder, position);
        }

        public NetworkImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        /**
         * Image loading is deferred from bind to attach: bindItem stores the position through
         * holder.setPosition and loadImage reads it back with getSavedPosition.
         */
        public void onViewAttachedToWindow(NetworkImageHolder holder) {
            this.loadImage(holder);
        }

        public void onViewDetachedFromWindow(NetworkImageHolder holder) {
            this.releaseHolder(holder);
        }

        public void onViewRecycled(NetworkImageHolder holder) {
            this.recycleHolder(holder);
        }

        public MarcosGridAdapter(Context context, Bundle bundle) {
            this.items = (List)bundle.getSerializable("lista");
            this.context = context;
        }

        public NetworkImageHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // This is a position in the list with ads; if one ad sits at position 2,
                    // tapping the cell at 3 yields original position 2.
                    int position = MarcosGridFragment.this.recyclerView.getChildAdapterPosition(view);
                    // Only photo cells open the dialog; ad rows are skipped.
                    if (!MarcosGridFragment.this.adapter.isAd(position)) {
                        Bundle args = new Bundle();
                        int originalPosition = MarcosGridFragment.this.adapter.getOriginalPosition(position);
                        args.putInt("posicion", originalPosition);
                        // The whole category lists plus the tapped index let the dialog open on
                        // that photo within its category.
                        args.putSerializable("lista", MarcosGridFragment.this.images);
                        args.putSerializable("lista_stickers", MarcosGridFragment.this.stickers);
                        args.putString("categoria", MarcosGridFragment.this.category);
                        listener.showOrigenMarcosDialog(args);

                    }
                }
            });
            return new NetworkImageHolder(v);
        }

        public void bindItem(NetworkImageHolder holder, int position) {

            // isSelected picks the source: an unselected photo shows a placeholder drawable until
            // loadImage fetches it; a selected one is decoded from the file path getExtra returns
            // and aligned to the top.
            if (!items.get(position).isSelected()) {
                holder.networkImageView.setDefaultImageResId(R.drawable.descargando);
                holder.setPosition(position);
            } else {
                holder.networkImageView.setScaleType(ImageView.ScaleType.FIT_START);
                holder.networkImageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getExtra()));
                holder.setPosition(position);
            }
        }

        public int getItemCount() {
            return this.items.size();
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            // Does nothing
        }

        public void loadImage(NetworkImageHolder holder) {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            // Same split as bindItem: an unselected photo loads its small URL into the network
            // view through the shared Volley ImageLoader, and a selected one puts its decoded file
            // into the plain imageView; each branch makes only its own view visible.
            if (!items.get(holder.getSavedPosition()).isSelected()) {
                holder.networkImageView.setVisibility(View.VISIBLE);
                holder.networkImageView.setImageUrl(items.get(holder.getSavedPosition()).getSmallUrl(), imageLoader);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(holder.getSavedPosition()).getExtra()));
            }
        }

        public void releaseHolder(NetworkImageHolder holder) {
        }

        public void recycleHolder(NetworkImageHolder holder) {
        }

    }

    /**
     * Implemented by the host activity; getNativeAdUnitId is read once in onCreate,
     * showOrigenMarcosDialog on each photo tap.
     */
    public interface MarcosGridListener {
        String getNativeAdUnitId();

        void showOrigenMarcosDialog(Bundle args);
    }
}
