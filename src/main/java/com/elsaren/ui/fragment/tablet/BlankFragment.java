/*
 * Inflates a layout with no content of its own and may supply a radio bar. It collapses to 0.4
 * weight without animation, needs no orientation check and asks for a transparent toolbar. A radio
 * bar is always built over the root view, but getRadioBar hands it out only on tablets and only
 * when the hasRadioBar argument allows it.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.view.RadioBar;
import com.elsaren.util.DeviceInfoUtils;

public class BlankFragment extends BaseSpiceFragment implements Collapsable, RadioFragment {
    private static final String HAS_RADIO_BAR = "hasRadioBar";

    private RadioBar radioBar;
    private boolean hasRadioBar;

    public static BlankFragment instantiate(boolean hasRadioBar) {
        Bundle args = new Bundle();
        args.putBoolean(HAS_RADIO_BAR, hasRadioBar);

        BlankFragment fragment = new BlankFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, null);
        ButterKnife.bind(this, view);

        // Defaults to true, so a fragment created without arguments or without the key still
        // offers its radio bar.
        hasRadioBar = true;

        // The layout's root must be a ViewGroup, or this cast fails.
        radioBar = RadioBar.make((ViewGroup) view);

        if (getArguments() != null)
            hasRadioBar = getArguments().getBoolean(HAS_RADIO_BAR, hasRadioBar);

        return view;
    }

    @Override
    public boolean requiresScreenOrientationCheck() {
        return false;
    }

    @Override
    public int getToolbarColor() {
        return android.R.color.transparent;
    }

    @Override
    public float getCollapsedWeight() {
        return 0.4f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return false;
    }

    @Override
    public RadioBar getRadioBar() {
        // Returns null on phones or when disabled, so callers must handle null.
        return DeviceInfoUtils.isTablet(getActivity()) && hasRadioBar ? radioBar : null;
    }
}
