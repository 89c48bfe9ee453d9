/*
 * Builds the solo-texto ViewPager pages: one SoloTextoGridFragment per name from
 * MediaUtils.listTextFiles. Each page gets the "textos" sections read from its file at the moment
 * the page is created. Tab titles come from the file names.
 */
package com.elrador.solotexto;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elrador.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per category name returned by MediaUtils.listTextFiles.
 */
public class SoloTextoPagerAdapter extends FragmentStatePagerAdapter {

	Context context;
	private List<String> titles = new ArrayList<String>();
	int count;
	private ArrayList<String> texts = new ArrayList<String>();

	public SoloTextoPagerAdapter(Context context, FragmentManager mgr) {
		super(mgr);
		this.context = context;

		titles = MediaUtils.listTextFiles(context);

		// A null or empty list leaves count at 0, so the pager shows no pages and getItem is not
		// called.
		if (titles != null && titles.size() > 0) count = titles.size();

	}

	@Override
	public Fragment getItem(int position) {

		// Read again each time the pager creates this page, so texts keeps only the sections read
		// last.
		texts = MediaUtils.readTextSections(context, titles.get(position), "textos");

		Bundle args = new Bundle();
		args.putString("nombre", titles.get(position));
		args.putStringArrayList("textos", texts);

		return SoloTextoGridFragment.newInstance(args);

	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * For example, "01.Amor.txt" splits into "01", "Amor" and "txt" and gives "Amor". A name with
	 * no dot has no element 1, so indexing the split throws.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// titles carry a prefix before the first dot; the page title is the part after it
		return  titles.get(position).split("\\.")[1];

	}


}
