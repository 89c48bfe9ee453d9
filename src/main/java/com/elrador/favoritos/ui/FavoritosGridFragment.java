/*
 * Shows one favourites type as a two-column grid with native ads mixed in: postales and marcos as
 * image cards, solo-texto entries as text cards. onCreate reads the type from "tipo", loads its
 * list from the album store and writes it back into the fragment's own arguments under "lista".
 * onCreateView builds an inner adapter that reads "lista" from that bundle and wraps it in a
 * MoPubRecyclerAdapter, which inserts ad slots. Click handlers therefore convert grid positions to
 * list positions through adAdapter before passing bundles to the host listener. onCreate relies on
 * onAttach having set the listener, since it asks it for the ad unit id.
 */
package com.elrador.favoritos.ui;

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
import com.elrador.plantilla.MainActivity;
import com.elrador.utils.NetworkImageHolder;
import com.elrador.utils.TextCardHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoritosGridFragment extends Fragment {

    View rootView;
    /**
     * The fragment's own arguments bundle: onCreate adds the loaded lists to it, the inner
     * adapters read "lista" from it, and postales clicks add to it before handing it to the host.
     */
    Bundle arguments;
    /**
     * Photos of the postales or marcos type; loaded only for those two types.
     */
    ArrayList<Photo> images;
    /**
     * Sticker albums, loaded only for marcos and passed on when a marco is opened.
     */
    ArrayList<Album> stickers;
    /**
     * Texts of the solo-texto type; loaded only for that type.
     */
    ArrayList<String> texts;
    /**
     * Type name taken from "tipo"; every branch below compares it case-insensitively with the
     * three type titles.
     */
    String category;
    /**
     * Null when the host has no ad unit; the wrapper is still built but never asked to load ads.
     */
    private String adUnitId;
    /**
     * Wraps whichever inner adapter onCreateView chose; its positions count ad slots as well as
     * items.
     */
    private MoPubRecyclerAdapter adAdapter;
    private OnFavoritosActionListener listener;
    private RecyclerView recyclerView;
    /**
     * Only stored to and restored from the saved instance state under "list".
     */
    private List<String> savedList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On a ClassCastException only an error is logged and listener stays null.
        try {
            listener = (OnFavoritosActionListener) activity;
        } catch (ClassCastException e) {
            Log.e("FragmentPostalesGrid", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    public static FavoritosGridFragment newInstance(Bundle args) {
        FavoritosGridFragment fragment = new FavoritosGridFragment();
        // A null bundle leaves the fragment without arguments.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // The type decides which list is loaded here and which inner adapter onCreateView builds.
        category = arguments.getString("tipo");
        adUnitId = listener.getNativeAdUnitId();
        // Postales need only the photo list.
        if (category.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0) {
            images = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(category);
            arguments.putSerializable("lista", images);
        }
        else if (category.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0) {
            images = (ArrayList<Photo>) AppController.getInstance().getAlbumStore().getPhotos(category);
            stickers = (ArrayList<Album>) AppController.getInstance().getAlbumStore().loadStickers();
            arguments.putSerializable("lista", images);
            arguments.putSerializable("lista_stickers", stickers);
            arguments.putString("categoria", category);
        }
        else if (category.compareToIgnoreCase(getString(R.string.tituloTipoSoloTexto)) == 0) {
            // Solo-texto favourites are plain strings, stored under the same "lista" key.
            texts = (ArrayList<String>) AppController.getInstance().getAlbumStore().loadStrings(category);
            arguments.putSerializable("lista", texts);
        }
        // Set for every type, including a type that matches none of the three titles.
        arguments.putString("categoria", category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MoPubStaticNativeAdRenderer adRenderer;

        // Locks the host activity to portrait while this grid is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rootView = inflater.inflate(R.layout.fragment_favoritos_grid, container, false);

        // The three branches differ only in the inner adapter: image cards for postales and
        // marcos, text cards for solo texto.
        if (category.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0) {
            FavoritosImageAdapter mAdapter = new FavoritosImageAdapter(getActivity(), arguments);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            // Two columns laid out vertically, each card keeping its own height.
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);

            // Ad positions come from the MoPub server, so the wrapper's positions differ from list
            // positions: with one ad at position 2, a tap on position 3 maps to list item 2.
            adAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            final MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mediaLayoutId(R.id.native_media_layout)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            final MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(videoViewBinder);
            // Both renderers are registered so an ad slot can be filled with either a static or a
            // video ad.
            adAdapter.registerAdRenderer(adRenderer);
            adAdapter.registerAdRenderer(videoAdRenderer);
            recyclerView.setAdapter(adAdapter);
        }

        else if (category.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0) {
            FavoritosImageAdapter mAdapter = new FavoritosImageAdapter(getActivity(), arguments);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);

            adAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            final MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mediaLayoutId(R.id.native_media_layout)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            final MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(videoViewBinder);
            adAdapter.registerAdRenderer(adRenderer);
            adAdapter.registerAdRenderer(videoAdRenderer);
            recyclerView.setAdapter(adAdapter);
        }

        else if (category.compareToIgnoreCase(getString(R.string.tituloTipoSoloTexto)) == 0) {
            FavoritosTextAdapter mAdapter = new FavoritosTextAdapter(getActivity(), arguments);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);

            adAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter, new MoPubNativeAdPositioning.MoPubServerPositioning());
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mainImageId(R.id.native_main_image)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();

            adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            final MediaViewBinder videoViewBinder = new MediaViewBinder.Builder(R.layout.video_ad_list_item)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .mediaLayoutId(R.id.native_media_layout)
                    .iconImageId(R.id.native_icon_image)
                    .callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                    .build();
            final MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(videoViewBinder);
            adAdapter.registerAdRenderer(adRenderer);
            adAdapter.registerAdRenderer(videoAdRenderer);
            recyclerView.setAdapter(adAdapter);
        }

        // Ads are requested only with a unit id; without one the wrapper shows the items alone.
        if(adUnitId != null) {
            adAdapter.loadAds(adUnitId);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores savedList under "list" so onActivityCreated can read it back after the fragment
        // is recreated.
        super.onSaveInstanceState(savedInstanceState);
        // Add the list to the saved state.
        savedInstanceState.putSerializable("list", (Serializable) savedList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a non-null saved state replaces savedList.
        if (savedInstanceState != null) {
            // Restore state from bundle if available.
            savedList = (List<String>) savedInstanceState.getSerializable("list");

        } else if (savedList != null) {
        }
    }

    /**
     * Binds photo cards from the "lista" photos; the position is saved in the holder at bind time
     * and the image itself is loaded when the holder is attached to the window.
     */
    private class FavoritosImageAdapter extends RecyclerView.Adapter {

        private List<Photo> images;
        Context context;

        public FavoritosImageAdapter(Context context, Bundle args) {
            images = (List<Photo>) args.getSerializable("lista");
            this.context = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindImageHolder((NetworkImageHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
            attachImageHolder((NetworkImageHolder) viewHolder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
            detachImageHolder((NetworkImageHolder) viewHolder);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            recycleImageHolder((NetworkImageHolder) viewHolder);
        }

        @Override
        public int getItemCount() {
            // Counts list items only; the wrapper adds its ad slots on top of this number.
            return images.size();
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public NetworkImageHolder createImageHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta,parent,false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getChildAdapterPosition returns the wrapper's position, so ad slots are
                    // ignored and the list index comes from getOriginalPosition.
                    int position = recyclerView.getChildAdapterPosition(view);
                    if (!adAdapter.isAd(position)) {
                        if (category.compareToIgnoreCase(getString(R.string.tituloTipoPostales)) == 0) {
                            // Postales reuse the fragment's arguments, which already hold "lista"
                            // and "categoria", adding the favourites flag and the tapped item's
                            // list index.
                            arguments.putBoolean("veniomos_de_favoritos", true);
                            arguments.putInt("posicion", adAdapter.getOriginalPosition(position));
                            listener.onOpenPostal(arguments);
                        }
                        else if (category.compareToIgnoreCase(getString(R.string.tituloTipoMarcos)) == 0) {
                            if (!adAdapter.isAd(position)) {
                                // For marcos a fresh bundle is built with the current image and
                                // sticker lists and the favourites flag (the frame screen's delete).
                                Bundle args = new Bundle();
                                args.putInt("posicion", adAdapter.getOriginalPosition(position));
                                args.putSerializable("lista", FavoritosGridFragment.this.images);
                                args.putSerializable("lista_stickers", stickers);
                                args.putString("categoria", category);
                                args.putBoolean("veniomos_de_favoritos", true);
                                listener.showOrigenMarcosDialog(args);
                            }
                        }
                    }
                }
            });

            return new NetworkImageHolder(v);
        }


        public void bindImageHolder(NetworkImageHolder holder, int position) {
            // Unselected photos get a downloading placeholder until attach loads them; selected
            // photos are decoded from the file path in getExtra and drawn top-aligned.
            if (!images.get(position).isSelected()) {
                holder.networkImageView.setDefaultImageResId(R.drawable.descargando);
                holder.setPosition(position);
            }
            else {
                holder.networkImageView.setScaleType(ImageView.ScaleType.FIT_START);
                holder.networkImageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position).getExtra()));
                holder.setPosition(position);
            }
        }


        public void recycleImageHolder(NetworkImageHolder holder) {
        }

        /**
         * Uses the position saved at bind time, since attach receives only the holder: unselected
         * photos load their small URL through the shared Volley ImageLoader, selected ones are
         * decoded from their local file into the plain image view.
         */
        public void attachImageHolder(NetworkImageHolder holder) {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            if (!images.get(holder.getSavedPosition()).isSelected()) {
                holder.networkImageView.setVisibility(View.VISIBLE);
                holder.networkImageView.setImageUrl(images.get(holder.getSavedPosition()).getSmallUrl(), imageLoader);
            }
            else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(holder.getSavedPosition()).getExtra()));
            }
        }

        public void detachImageHolder(NetworkImageHolder holder) {
        }
    }

    /**
     * Shows the solo-texto strings as cards with a delete button, with at most one card selected
     * at a time, tracked in selectedHolder.
     */
    private class FavoritosTextAdapter extends RecyclerView.Adapter {

        private List<String> items;
        Context context;
        TextCardHolder selectedHolder;

        public FavoritosTextAdapter(Context context, Bundle args) {
            this.items = (List<String>) args.getSerializable("lista");
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindTextHolder((TextCardHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createTextHolder(parent, viewType);
        }


        public TextCardHolder createTextHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarjeta_texto_favoritos,null);
            return new TextCardHolder(v, parent.getContext());

        }

        public void bindTextHolder(final TextCardHolder holder, int position) {

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    // The holder's adapter position counts ad slots, so it is mapped to the list
                    // index before the string is read.
                    int position = adAdapter.getOriginalPosition(holder.getAdapterPosition());
                    String text = items.get(position);
                    // The string is removed from the store first, then from the in-memory list,
                    // and the removal is announced at the list index.
                    AppController.getInstance().getAlbumStore().removeString(text, context.getString(R.string.tituloTipoSoloTexto));
                    items.remove(position);
                    notifyItemRemoved(position);
                    // When the last text is gone and the host is MainActivity, the host refreshes
                    // its menu and returns to the favourites menu.
                    if (items.size() == 0 && context instanceof MainActivity) {
                        ((MainActivity) context).updateMenuVisibility();
                        ((MainActivity) context).showFavoritesMenu();
                    }
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = recyclerView.getChildAdapterPosition(view);
                    // A different card that is still selected is cleared first, so only one card
                    // stays selected.
                    if (selectedHolder != null) {
                        // Both positions are mapped to list indexes before being compared.
                        if (adAdapter.getOriginalPosition(position) != adAdapter.getOriginalPosition(selectedHolder.getAdapterPosition())) {
                            selectedHolder.setUnselected();
                            selectedHolder = null;
                        }
                    }

                    // Tapping the selected card again unselects it; otherwise this card becomes
                    // the selected one.
                    if (holder.selected == true) {
                        holder.setUnselected();
                        selectedHolder = null;
                    }
                    else {
                        holder.setSelected();
                        selectedHolder = holder;
                    }
                }
            });

            // Sets the card text from the list position RecyclerView passes to this adapter.
            holder.textView.setText(items.get(position));
        }
    }

    /**
     * Implemented by the host activity. getNativeAdUnitId may return null, in which case no ads are
     * loaded.
     */
    public interface OnFavoritosActionListener {
        String getNativeAdUnitId();
        /**
         * Receives the fragment's arguments with "posicion" and the favourites flag added.
         */
        void onOpenPostal(Bundle arguments);
        /**
         * Receives a new bundle with the marcos photos, the stickers, the category, the list index
         * and the favourites flag.
         */
        void showOrigenMarcosDialog(Bundle arguments);
    }

}
