/*
 * The guide's first page, which only inflates its layout and has no behaviour of its own.
 */
package com.pelvorix.vbox.main.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;

/**
 * 引导段落一
 *
 */

public class GuideMultiFragment extends BaseFragment {

    public static GuideMultiFragment newInstance() {
        GuideMultiFragment fragment = new GuideMultiFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the pager
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_guide_multi, container, false);

        return rootView;
    }

}
