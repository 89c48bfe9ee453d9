/*
 * Shows one category's texts in a two-column staggered grid with MoPub native ads placed among
 * them. The texts arrive in the "textos" argument. onCreate copies them under "lista" into the
 * same Bundle, which onCreateView hands to AdItemAdapter, so onCreate must run first. The host
 * activity supplies the ad unit id. The MoPub adapter wraps the item adapter, gets static and
 * video renderers, and is destroyed along with the view.
 */
package com.elrador.solotexto;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.sade.frasesamor2.R;
import com.elrador.utils.AdItemAdapter;

import java.util.ArrayList;

public class SoloTextoGridFragment extends Fragment {


	private SoloTextoGridListener listener;

	View rootView;

	private ArrayList<String> texts = new ArrayList<>();
	Bundle args;
	View placeholderView = null;

	private String adUnitId;         // MoPub ad unit ID
	private MoPubRecyclerAdapter adapter;       // the MoPubRecyclerAdapter, used to place ads within the items list

	public static SoloTextoGridFragment newInstance(Bundle args) {

		SoloTextoGridFragment frag = new SoloTextoGridFragment();

		// With a null Bundle the fragment gets no arguments, yet onCreate reads getArguments() and
		// expects a Bundle holding "textos".
		if (args != null) frag.setArguments(args);

		return frag;


	}

	public interface SoloTextoGridListener {

		String getNativeAdUnitId();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onCreate reads the ad unit id through this listener, so the activity must implement
			// SoloTextoGridListener.
			listener = (SoloTextoGridListener) activity;
		} catch (ClassCastException e) {
			Log.e("FragmentSoloTextoGrid", "El Activity debe implementar la interfaz OnFragmentIterationListener");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu below to be called at all.
		setHasOptionsMenu(true);

		adUnitId = listener.getNativeAdUnitId();

		args  = getArguments();

		texts = args.getStringArrayList("textos");

		// The list stored under "lista" is what AdItemAdapter receives from args in onCreateView.
		args.putSerializable("lista", texts);
		String[] arrayTextos = texts.toArray(new String[texts.size()]);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		rootView = inflater.inflate(R.layout.fragment_solotexto_listview, container, false);

		// args already holds "lista", because onCreate put it there.
		AdItemAdapter itemAdapter = new AdItemAdapter(getActivity(), args);


		RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(lm);

		// Ad slots come from the positioning set on the MoPub server for the ad unit, not from
		// positions fixed in this code.
		final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = new MoPubNativeAdPositioning.MoPubServerPositioning();

		// Wraps itemAdapter, so the RecyclerView shows its text items with ad views inserted at
		// the server-given positions.
		adapter = new MoPubRecyclerAdapter(getActivity(), itemAdapter, adPositioning);
		final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.tarjeta_native_ad_2)
				.titleId(R.id.native_title)
				.textId(R.id.native_text)
				.mainImageId(R.id.native_main_image)
				.iconImageId(R.id.native_icon_image)
				.callToActionId(R.id.native_cta)
				.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
				.build();

		final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

		final MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.video_ad_list_item)
				.titleId(R.id.native_title)
				.textId(R.id.native_text)
				.mediaLayoutId(R.id.native_media_layout)
				.iconImageId(R.id.native_icon_image)
				.callToActionId(R.id.native_cta)
				.privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
				.build();

		final MoPubVideoNativeAdRenderer moPubVideoNativeAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);

		// Registering both renderers gives static ads and video ads each a layout, and the adapter
		// renders each loaded ad with a renderer that supports it.
		adapter.registerAdRenderer(moPubStaticNativeAdRenderer);
		adapter.registerAdRenderer(moPubVideoNativeAdRenderer);

		recyclerView.setAdapter(adapter);

		// With no ad unit id, no ads are requested and the grid shows only the texts.
		if (adUnitId != null) adapter.loadAds(adUnitId);


		return rootView;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Removes the items already in the menu when this fragment builds its options.
		menu.clear();

	}


	@Override
	public void onDestroyView() {

		// adapter is created in onCreateView; destroy() releases its ads before the view goes.
		adapter.destroy();
		super.onDestroyView();
	}

}
