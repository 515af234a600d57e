/*
 * Inflates the toto autobet details layout and binds its views with ButterKnife, keeping a
 * reference to the hosting tablet activity.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;

public class TotoAutobetDetailsFragment extends Fragment {
    private TabletBaseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked before inflating, so a wrong host fails when the view is created, with an
        // IllegalStateException naming the required activity class.
        if ( !(getActivity() instanceof TabletBaseActivity) )
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());

        View view = inflater.inflate(R.layout.fragment_toto_autobet_details, null);
        ButterKnife.bind(this, view);
        activity = (TabletBaseActivity) getActivity();
        return view;
    }
}
