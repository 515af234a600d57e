/*
 * Shows a help screen for a stats results mode over the content below: the mode's description and,
 * for modes that have them, a list of abbreviations with their meanings. The mode and a total
 * value arrive through the arguments set by the factory and are read when the view is created. The
 * list is built from pairs of string resource ids, and each explanation is formatted with the
 * total value. While started, the screen changes the toolbar's start inset and restores it on
 * stop, and it replaces the options menu with its own.
 */
package com.elsaren.ui.fragment.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.HiddenNavigationFragment;
import com.elsaren.util.StatsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows help screen for a stats results mode
 *
 */
public class HelpFragment extends BaseSpiceFragment implements HiddenNavigationFragment {

    /** Description of particular mode */
    @Bind(com.elsaren.R.id.mode_description) TextView description;
    /**
     * Heading above the abbreviation list, hidden when the list is empty.
     */
    @Bind(com.elsaren.R.id.shortenings_title) TextView shorteningsTitle;
    @Bind(com.elsaren.R.id.shortenings_list) ListView shortenings;

    /** Mode that determines help screen type */
    private StatsManager.Mode mode;
    /** Total parameter substituted into the explanation texts */
    private float totalParam;

    public static HelpFragment forResultsMode(StatsManager.Mode mode, float totalParam) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putSerializable("ResultsMode", mode);
        args.putFloat("TotalParam", totalParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getToolbarColor() {
        return com.elsaren.R.color.stat_help_transparency;
    }

    @Override
    public String getTitle() {
        return getString(com.elsaren.R.string.general_Info);
    }

    @Override
    public boolean lockedInPortraitMode() {
        // The screen is not locked to portrait orientation.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.elsaren.R.layout.fragment_stat_results_help, null);
        ButterKnife.bind(this, view);
        // Consume touches so they don't reach the views below
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Without this call, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);

        mode = (StatsManager.Mode) getArguments().getSerializable("ResultsMode");
        totalParam = getArguments().getFloat("TotalParam");
        // With no mode in the arguments, the description and list keep their layout state and the
        // list is never built. getShortenings relies on this, since a switch on a null mode
        // throws.
        if (mode != null) {
            description.setText(mode.getDescriptionId());
            ShorteningsAdapter adapter = new ShorteningsAdapter();
            // Only the OVERVIEW mode yields entries, so for every other mode the list is empty and
            // its heading is removed.
            shorteningsTitle.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            shortenings.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other menus, so only the help menu remains.
        menu.clear();
        inflater.inflate(com.elsaren.R.menu.stat_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        // This inset stays on the shared toolbar until onStop sets the regular one again.
        super.onStart();
        // Set Toolbar's contentInsetStart for this screen
        getBaseActivity()
                .getCountdownToolbar()
                .getToolbar()
                .setContentInsetsRelative((int) getResources()
                        .getDimension(R.dimen.activity_vertical_margin), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restore Toolbar's contentInsetStart
        getBaseActivity()
                .getCountdownToolbar()
                .getToolbar()
                .setContentInsetsRelative((int) getResources()
                        .getDimension(R.dimen.toolbar_inset), 0);
    }

    /* +++ List +++ */

    private List<int[]> getShortenings() {
        // Each entry pairs an abbreviation string id with its explanation string id. The list is
        // an anonymous ArrayList subclass filled in its initializer, so it keeps a reference to
        // this fragment.
        List<int[]> shortenings = new ArrayList<int[]>() {{
            switch (mode) {
                case OVERVIEW:
                    add(new int[] {R.string.string_GamesShort, R.string.string_Games});
                    add(new int[] {R.string.string_WinsShort, R.string.string_Wins});
                    add(new int[] {R.string.string_DrawsShort, R.string.string_Draws});
                    add(new int[] {R.string.string_LosesShort, R.string.string_Loses});
                    add(new int[] {R.string.string_ScoredMissedShort, R.string.string_ScoredMissed});
                    add(new int[] {R.string.string_PointsShort, R.string.string_Points});
                    add(new int[] {R.string.string_WinsOTShort, R.string.string_WinsOT});
                    add(new int[] {R.string.string_LosesOTShort, R.string.string_LosesOT});
                    break;
            }
        }};
        return shortenings;
    }
    
    private class ShorteningsAdapter extends ArrayAdapter<int[]> {

        public ShorteningsAdapter() {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default one.
            super(getActivity(), 0, getShortenings());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused, and both of its text views are set again below, so no old
            // text remains.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.viewholder_shortening, parent, false);
            } else {
                view = convertView;
            }

            TextView shorteningView = ButterKnife.findById(view, R.id.shortening);
            TextView explanationView = ButterKnife.findById(view, R.id.explanation);
            int[] shortening = getItem(position);
            shorteningView.setText(shortening[0]);
            // The explanation resource is formatted with totalParam as its argument, so an
            // explanation can include the total value.
            explanationView.setText(getString(shortening[1], totalParam));

            return view;
        }
    }

    /* --- List --- */
}
