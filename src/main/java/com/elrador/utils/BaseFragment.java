package com.elrador.utils;

import android.support.v4.app.Fragment;

/**
 * Fragment that MainActivity asks to handle a Back press when it is on top of two or more
 * back-stack entries.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void onBackPressed();
}
