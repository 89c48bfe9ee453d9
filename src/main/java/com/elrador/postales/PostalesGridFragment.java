/*
 * Shows the postal photos of one category in a two-column staggered grid, with native ads mixed in
 * by a MoPub adapter that wraps the inner PostalesGridAdapter. onCreate reads the category, loads
 * its photos from the album store and writes them back into the fragment's own arguments as
 * "lista" and "categoria"; onCreateView then builds the inner adapter from those arguments, so
 * onCreate must have run first. Binding a cell only records its position and a placeholder, and
 * the image itself is loaded when the cell is attached to the window. Tapping a cell that is not
 * an ad hands the listener a bundle with the photo's index in the ad-free list.
 */
package com.elrador.postales;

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
import com.elrador.imagenes.online.Photo;
import com.elrador.utils.NetworkImageHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostalesGridFragment extends Fragment {


    private RecyclerView recyclerView;
    private MoPubRecyclerAdapter adAdapter;
    private PostalesGridListener listener;
    private String category;

    private String adUnitId;
    private ArrayList<Photo> postales;

    private Bundle arguments;
    private View gridView;
    private List<String> savedList;


    public interface PostalesGridListener {
        public void onOpenPostal(Bundle args);

        public String getNativeAdUnitId();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, only a log line is written and listener
        // stays null; onCreate then fails on getNativeAdUnitId.
        try {
            listener = (PostalesGridListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentPostalesGrid", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    public static PostalesGridFragment newInstance(Bundle arg) {
        PostalesGridFragment fragment = new PostalesGridFragment();

        if (arg != null)
            fragment.setArguments(arg);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The bundle comes from newInstance; if it was given null, arguments is null here and the
        // next line throws, so callers must always pass a bundle holding "nombre".
        arguments = getArguments();
        category = arguments.getString("nombre");
        // May return null, in which case the grid still shows the photos but loadAds is never
        // called.
        adUnitId = listener.getNativeAdUnitId();
        postales = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPostalPhotos(category);
        // The adapter constructor reads the list back from this key, which is how the photo list
        // reaches it.
        arguments.putSerializable("lista", postales);
        arguments.putString("categoria", category);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //para estas vistas bloqueamos la orientacion portrait
        gridView = inflater.inflate(R.layout.fragment_postales_grid, container, false);

        final PostalesGridAdapter adapter = new PostalesGridAdapter(getActivity(), arguments);

        recyclerView = gridView.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Positions seen by the RecyclerView count the ad slots as well, and the server-side
        // positioning decides where those slots go, so they must be mapped back before indexing
        // postales.
        adAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, new MoPubNativeAdPositioning.MoPubServerPositioning());


        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                        .titleId(R.id.native_title).textId(R.id.native_text).mainImageId(R.id.native_main_image).iconImageId(R.id.native_icon_image)
                        .callToActionId(R.id.native_cta).privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                        .build());

        final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(
                new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                        .titleId(R.id.native_title).textId(R.id.native_text).mediaLayoutId(R.id.native_media_layout)
                        .iconImageId(R.id.native_icon_image).callToActionId(R.id.native_cta)
                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build());


        // Both renderers are registered so the adapter has a layout for static and for video
        // native ads.
        adAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        adAdapter.registerAdRenderer(moPubVideoNativeAdRenderer);
        recyclerView.setAdapter(adAdapter);
        //Cargamos los anuncios nativos
        if (adUnitId != null)
            adAdapter.loadAds(adUnitId);

        return gridView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("list", (Serializable) savedList);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            savedList = (List<String>) savedInstanceState.getSerializable("list");
        } else {
            if (savedList != null) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the ad adapter created in onCreateView, with the view it was made for.
        adAdapter.destroy();
        super.onDestroyView();
    }

    private class PostalesGridAdapter extends RecyclerView.Adapter {


        Context activityContext;
        private List<Photo> photos;

        public PostalesGridAdapter(Context context, Bundle args) {
            photos = (List<Photo>) args.getSerializable("lista");
            activityContext = context;
        }


        @Override
        public int getItemCount() {
            return photos.size();
        }


        /**
         * Here we use our layout and return our View holder
         *
         * @see tarjeta.xml
         */
        public NetworkImageHolder createHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.tarjeta, parent, false);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a position in the mixed list; for example, with one ad at mixed
                    // position 2, a tap on mixed position 3 maps through getOriginalPosition to
                    // postal index 2.
                    int pos = recyclerView.getChildAdapterPosition(itemView);
                    if (!adAdapter.isAd(pos)) {
                        Bundle args = new Bundle();
                        args.putInt("posicion", adAdapter.getOriginalPosition(pos));
                        // The keys "posicion", "lista" and "categoria" are the ones
                        // PostalesFullFragment reads in onCreate to open the tapped postal.
                        args.putSerializable("lista", postales);
                        args.putString("categoria", category);
                        listener.onOpenPostal(args);
                    }

                }
            });

            return new NetworkImageHolder(itemView);
        }


        /**
         * Here we use {@link Photo} to display the right content in our View.
         *
         * @see Photo
         */
        public void bindHolder(NetworkImageHolder holder, int position) {

            // Photos not marked selected get only the "descargando" placeholder here, and their
            // network image is requested later in loadHolderImage; marked photos are decoded from
            // the file path in getExtra right away.
            if (!photos.get(position).isSelected()) { //No esta almacenado localmente en el dispositivo se carga por NETWORK
                holder.networkImageView.setDefaultImageResId(R.drawable.descargando);
                // The position is stored on the holder because loadHolderImage, called on attach,
                // has no position argument of its own.
                holder.setPosition(position);
            } else { // sin solicitar un nuevo imagen cargamos un miniatura si consultamos el dispositivo
                holder.networkImageView.setScaleType(ImageView.ScaleType.FIT_START);
                // Decodes the whole file on the UI thread at every bind, with no sampling, so the
                // cost grows with the image size.
                holder.networkImageView.setImageBitmap(BitmapFactory.decodeFile((photos.get(position).getExtra())));
                holder.setPosition(position);
            }
        }




        public void loadHolderImage(NetworkImageHolder holder) {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            // Marked photos are decoded again here into imageView, not networkImageView, so both
            // views of the holder can end up showing content.
            if (!photos.get(holder.getSavedPosition()).isSelected()) {
                holder.networkImageView.setVisibility(View.VISIBLE);
                // The small URL is used for grid cells, while the full-screen view loads the
                // original URL.
                holder.networkImageView.setImageUrl(photos.get(holder.getSavedPosition()).getSmallUrl(), imageLoader);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap((BitmapFactory.decodeFile(photos.get(holder.getSavedPosition()).getExtra())));
            }
        }

        public void onHolderRecycled(NetworkImageHolder holder) {
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            onHolderRecycled((NetworkImageHolder) holder);
        }

        public void onHolderDetached(NetworkImageHolder holder) {
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            onHolderDetached((NetworkImageHolder) holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Image loading is tied to attach rather than bind, so a cell that is bound but never
            // shown does not start a request.
            loadHolderImage((NetworkImageHolder) holder);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts here and in the recycle and detach callbacks hold only because
            // onCreateViewHolder always builds a NetworkImageHolder.
            bindHolder((NetworkImageHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
