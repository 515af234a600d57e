/*
 * Shows statistics for one championship of one sport, in either a fixed-header table or a
 * sectioned list. The toolbar spinner picks a StatsManager.Mode and the activity's tabs pick a
 * ResultType. Either change goes to a StatsManager.ResultsHelper that was built with this fragment
 * as both its request maker and its results callback. makeRequest puts a progress overlay over the
 * content and runs each request on statsSpiceManager with a listener matched to the request's
 * type, and every listener hands its response back to the helper. The show* callbacks then install
 * an adapter and reveal the table, or the list for games, while mode, tab and spinner position
 * survive restarts through saved state and the retained instance.
 */
package com.elsaren.ui.fragment.stats;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.line.SportKind;
import com.elsaren.network.request.stats.ChampionshipsRequest;
import com.elsaren.network.request.stats.GamesRequest;
import com.elsaren.network.request.stats.ResultsRequest;
import com.elsaren.network.request.stats.SeriesRequest;
import com.elsaren.network.request.stats.TeamsRequest;
import com.elsaren.network.request.stats.TotalsRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.adapter.stats.GamesAdapter;
import com.elsaren.ui.adapter.stats.ResultsAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.StatisticsResultsCallback;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.StatsManager;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.octo.android.robospice.request.SpiceRequest;
import com.tonicartos.superslim.LayoutManager;

import java.util.List;
import java.util.Map;

public class ResultsFragment extends BaseSpiceFragment implements RequestMaker, StatisticsResultsCallback {

    /**
     * Bundle keys: the first three hold view state written in onSaveInstanceState, and the last
     * two hold the creation arguments set by forResults.
     */
    private static final String KEY_SPINNER = "Spinner";
    private static final String KEY_MODE = "Mode";
    private static final String KEY_TAB = "Tab";
    private static final String KEY_SPORT_KIND = "SportKind";
    private static final String KEY_CHAMPIONSHIP = "Championship";
    @Bind(R.id.fixed_headers_list) TableFixHeaders tableView;
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.overlay) OverlayView overlayView;
    private StatsManager.Mode mode;
    private Menu menu;
    private GamesAdapter gamesAdapter;
    private ResultsAdapter overviewAdapter;
    private ResultsAdapter totalsAdapter;
    private ResultsAdapter seriesAdapter;
    /**
     * Result type of the selected tab. Its ordinal equals the tab position because tabs are added
     * in ResultType.values() order.
     */
    private StatsManager.ResultType pickedType = StatsManager.ResultType.TOTAL;
    private StatsManager.ResultsHelper resultsHelper;
    private ResultsSpinnerAdapter spinnerAdapter;
    private TabLayout tabPane;
    /**
     * Default total for the sport, passed to the help screen and shown in the SERIES and TOTALS
     * dropdown labels.
     */
    private float totalParam;
    private String sportCodename;
    private ChampionshipsRequest.Championship championship;
    /**
     * Selected spinner index. The fragment holds it rather than the adapter, so it is saved with
     * the state and read by ResultsSpinnerAdapter.
     */
    private int spinnerPosition;

    /**
     * Packs the sport codename and championship into the arguments that onCreateView reads back.
     * onCreateView requires these arguments, and the championship must be Serializable to go into
     * the Bundle.
     */
    public static ResultsFragment forResults(String sportKindCodename,
                                             ChampionshipsRequest.Championship championship) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SPORT_KIND, sportKindCodename);
        args.putSerializable(KEY_CHAMPIONSHIP, championship);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_stat_results, null);
        ButterKnife.bind(this, view);

        // The tabs belong to LineActivity, so they are rebuilt each time the view is created.
        // There is one tab per ResultType in enum order, which lets a tab position index
        // ResultType.values().
        tabPane = ((LineActivity) getActivity()).getTabLayout();
        tabPane.removeAllTabs();
        for (StatsManager.ResultType type : StatsManager.ResultType.values()) {
            TabLayout.Tab tab = tabPane.newTab().setText(type.getResId());
            tabPane.addTab(tab);
        }

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The fragment is passed twice: as the RequestMaker that runs requests and as the
        // StatisticsResultsCallback that receives results.
        resultsHelper = new StatsManager.ResultsHelper(this, this);

        sportCodename = getArguments().getString(KEY_SPORT_KIND);
        championship = (ChampionshipsRequest.Championship) getArguments()
                .getSerializable(KEY_CHAMPIONSHIP);
        totalParam = SportKind.codenameToDefaultTotal.get(sportCodename);

        setupSpinner();

        // Because the instance is retained, mode keeps its last value when the view is recreated;
        // only a fresh fragment starts in OVERVIEW.
        if (mode == null) {
            mode = StatsManager.Mode.OVERVIEW;
        }

        setHasOptionsMenu(true);
        // Keeps the fragment object, with its adapters, mode and spinner position, across
        // configuration changes, while onCreateView still runs again for the new activity.
        setRetainInstance(true);

        // Once laid out, fit the table into the view height minus the table_height dimension
        view.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout, when view.getHeight() is no longer zero.
                tableView.getLayoutParams().height = view.getHeight() -
                        getResources().getDimensionPixelSize(R.dimen.table_height);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State is restored only on re-creation. The tab is selected before onStart attaches the
        // tab listener, so selecting it sends no request, and the onStart request uses the
        // restored type.
        if (savedInstanceState != null) {
            mode = (StatsManager.Mode) savedInstanceState.getSerializable(KEY_MODE);
            pickedType = StatsManager.ResultType.values()[savedInstanceState.getInt(KEY_TAB)];
            spinnerPosition = savedInstanceState.getInt(KEY_SPINNER);

            TabLayout.Tab tab = tabPane.getTabAt(pickedType.ordinal());
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab is stored as an ordinal and read back through ResultType.values(), so restored
        // tabs depend on the enum order.
        outState.putInt(KEY_TAB, pickedType.ordinal());
        outState.putSerializable(KEY_MODE, mode);
        // The spinner position is saved only once the adapter exists. Without it,
        // onActivityCreated reads the Bundle default of 0.
        if (spinnerAdapter != null) {
            outState.putInt(KEY_SPINNER, spinnerAdapter.getSelectedItemPosition());
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getToolbarColor() {
        return R.color.toolbar_stats;
    }

    @Override
    public boolean requiresToolbarSpinner() {
        return true;
    }

    @Override
    public boolean requiresTabs() {
        // GAMES is shown as a list whose adapter takes no result type, so the tabs are hidden for
        // it.
        return mode != StatsManager.Mode.GAMES;
    }

    @Override
    public boolean lockedInPortraitMode() {
        return false;
    }

    /**
     * Attaches the activity toolbar's spinner to this fragment and does nothing when the toolbar
     * has no spinner. The adapter is created once and reused, so later calls keep the stored
     * selection.
     */
    private void setupSpinner() {
        Spinner spinner = getBaseActivity().getCountdownToolbar().getSpinner();
        if (spinner != null) {
            if (spinnerAdapter == null) {
                spinnerAdapter = new ResultsSpinnerAdapter();
            }
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(spinnerAdapter.getSelectedItemPosition());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // The spinner can report the already selected item, for example after
                    // setAdapter or setSelection, and comparing with the stored position drops
                    // that echo. Example: with 1 stored, a report of 1 is ignored; if the user
                    // picks 2, the position becomes 2, mode becomes Mode.values()[2] and data is
                    // requested.
                    if (spinnerAdapter.getSelectedItemPosition() != position) {
                        spinnerAdapter.setSelectedItemPosition(position);

                        mode = (StatsManager.Mode) spinnerAdapter.getItem(position);
                        // Hides the old table and shows progress while the new mode loads.
                        overlayView.showProgress();
                        tableView.setVisibility(View.GONE);
                        resultsHelper.requestResults(
                                sportCodename, championship.getId(), mode, pickedType
                        );
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tab listener exists only between onStart and onStop. Rebuilding the tabs in
        // onCreateView, where adding the first tab selects it, and selecting a tab in
        // onActivityCreated therefore fire no requests.
        tabPane.setOnTabSelectedListener(new TabSelectedListener());

        // Loads data every time the fragment starts, using the current mode and tab.
        resultsHelper.requestResults(sportCodename, championship.getId(), mode, pickedType);
    }

    @Override
    public void onStop() {
        super.onStop();
        tabPane.setOnTabSelectedListener(null);
    }

    /**
     * The spinner belongs to the activity toolbar, so after a back stack change it is pointed back
     * at this fragment's adapter and listener.
     */
    @Override
    public void onBackstackChange() {
        super.onBackstackChange();
        setupSpinner();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating this menu. The menu is kept so
        // updateMenu can toggle help later.
        menu.clear();
        inflater.inflate(R.menu.stat_results, menu);
        this.menu = menu;
        updateMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the help item while progress is shown, and does nothing before the menu exists.
     */
    private void updateMenu() {
        if (menu != null) {
            menu.findItem(R.id.item_help).setVisible(!overlayView.progressShown());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help is added over the results instead of replacing them, and goes on the back stack so
        // that back navigation returns here. It receives the current mode and totalParam, and
        // every item, handled or not, is reported as consumed.
        if (item.getItemId() == R.id.item_help) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HelpFragment.forResultsMode(mode, totalParam))
                    .addToBackStack(null)
                    .commit();
        } else if (item.getItemId() == R.id.item_close) {
            // Pops synchronously, so the transaction is done before this method returns.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        return true;
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Both content views stay hidden until one of the show* callbacks reveals the matching
        // one.
        overlayView.showProgress();
        updateMenu();
        recyclerView.setVisibility(View.GONE);
        tableView.setVisibility(View.GONE);

        // Each request type gets a listener that forwards its response to the matching
        // ResultsHelper method. Only these five types are executed.
        if (request instanceof TeamsRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new TeamsRequestListener());
        } else if (request instanceof ResultsRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new ResultsRequestListener());
        } else if (request instanceof GamesRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new GamesRequestListener());
        } else if (request instanceof TotalsRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new TotalsRequestListener());
        } else if (request instanceof SeriesRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new SeriesRequestListener());
        }
    }

    /**
     * Builds a ResultsAdapter for the current tab type, takes the page background colour from it,
     * and swaps the overlay for the table.
     */
    @Override
    public void showResults(Map<Long, String> names, List<ResultsRequest.TeamResults> results) {
        overviewAdapter = new ResultsAdapter(getActivity(), names, championship, results,
                pickedType);
        tableView.setAdapter(overviewAdapter);
        // getView() is null once the view is gone, so the background is set only when it exists.
        if (getView() != null) {
            getView().setBackgroundColor(overviewAdapter.getBackgroundColor());
        }

        overlayView.hideAll();
        getBaseActivity().reset(this);
        tableView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        updateMenu();
    }

    @Override
    public void showGames(Map<Long, String> names, List<GamesRequest.Game> games) {
        // Games go to the sectioned RecyclerView instead of the table, so the tab type plays no
        // part here.
        gamesAdapter = new GamesAdapter(getActivity(), championship, names, games);
        recyclerView.setAdapter(gamesAdapter);

        overlayView.hideAll();
        getBaseActivity().reset(this);
        tableView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        updateMenu();
    }

    /**
     * Same steps as showResults with totals data, keeping the adapter in totalsAdapter.
     */
    @Override
    public void showTotals(Map<Long, String> names, List<TotalsRequest.TeamResults> results) {
        totalsAdapter = new ResultsAdapter(getActivity(), names, championship, results,
                pickedType);
        tableView.setAdapter(totalsAdapter);
        if (getView() != null) {
            getView().setBackgroundColor(totalsAdapter.getBackgroundColor());
        }

        overlayView.hideAll();
        getBaseActivity().reset(this);
        tableView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        updateMenu();
    }

    /**
     * Same steps as showResults with series data; TabSelectedListener requests series data again
     * on every tab change.
     */
    @Override
    public void showSeries(Map<Long, String> names, List<SeriesRequest.TeamResults> results) {
        seriesAdapter = new ResultsAdapter(getActivity(), names, championship, results,
                pickedType);
        tableView.setAdapter(seriesAdapter);
        if (getView() != null) {
            getView().setBackgroundColor(seriesAdapter.getBackgroundColor());
        }

        overlayView.hideAll();
        getBaseActivity().reset(this);
        tableView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        updateMenu();
    }

    /**
     * Tab changes update pickedType. While the table has no adapter, the type is only stored for
     * the next request.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            pickedType = StatsManager.ResultType.values()[tab.getPosition()];
            if (tableView.getAdapter() != null) {
                // SERIES results are requested again for the new type, while other table modes
                // only re-render the existing adapter. The cast holds because only ResultsAdapter
                // instances are set on the table.
                if (mode == StatsManager.Mode.SERIES) {
                    resultsHelper.requestResults(sportCodename, championship.getId(), mode,
                            pickedType);
                } else {
                    ((ResultsAdapter) tableView.getAdapter()).setType(pickedType);
                }
            }
        }

        @Override public void onTabUnselected(TabLayout.Tab tab) {}
        @Override public void onTabReselected(TabLayout.Tab tab) {}
    }

    /**
     * Items are the StatsManager.Mode values in declaration order, so a position is also the
     * mode's ordinal; getItem(2) returns Mode.values()[2].
     */
    public class ResultsSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return StatsManager.Mode.values().length;
        }

        @Override
        public Object getItem(int position) {
            return StatsManager.Mode.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For the closed spinner, the given position is replaced by the spinner's selected
            // one, so the title shows the picked mode.
            if (parent instanceof AdapterView) {
                position = ((AdapterView) parent).getSelectedItemPosition();
            }
            return makeLayout(position, convertView, parent, R.layout.stats_spinner_title_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return makeLayout(position, convertView, parent, R.layout.stats_results_dropdown_item);
        }

        private View makeLayout(int position, View convertView, ViewGroup parent, int layout) {
            TextView view;
            // The layout id tells dropdown rows apart from the title view. Only dropdown rows get
            // the total suffix and the highlight.
            boolean isDropDown = layout == R.layout.stats_results_dropdown_item;
            // Reuses convertView when one is given. Both layouts need a TextView at the root for
            // these casts.
            if (convertView == null) {
                view = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                        layout, parent, false);
            } else {
                view = (TextView) convertView;
            }

            StatsManager.Mode mode = (StatsManager.Mode) getItem(position);
            view.setText(composeText(mode, isDropDown));
            if (isDropDown) {
                // Highlights the row at the stored spinner position. Every other row is set to
                // white, because recycled rows keep their old backgrounds.
                view.setBackgroundResource(position == spinnerPosition ?
                        R.color.side_menu_picked : android.R.color.white);
            }

            return view;
        }

        private CharSequence composeText(StatsManager.Mode mode, boolean isDropdownItem) {
            String text;
            // Returns an empty label when detached, because getString needs an attached activity.
            if (getActivity() == null) {
                text = "";
            } else {
                text = getString(mode.getNameId());
                // SERIES and TOTALS dropdown rows add the total through string_WithTotal and grey
                // everything after the first text.length() characters. Example: a 6-character name
                // in a 14-character result greys characters 6 through 13.
                if (isDropdownItem && (mode == StatsManager.Mode.SERIES ||
                        mode == StatsManager.Mode.TOTALS)) {
                    SpannableString s = new SpannableString(
                            getString(R.string.string_WithTotal, text, totalParam));
                    int color = getResources().getColor(R.color.supplimentary_grey);
                    s.setSpan(new ForegroundColorSpan(color), text.length(), s.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return s;
                }
            }
            return text;
        }

        /**
         * Both accessors read and write the fragment's spinnerPosition, so the selection outlives
         * the adapter and is saved with state.
         */
        public int getSelectedItemPosition() {
            return spinnerPosition;
        }

        public void setSelectedItemPosition(int spinnerPosition) {
            ResultsFragment.this.spinnerPosition = spinnerPosition;
        }
    }

    /**
     * Each listener below forwards a successful response to the matching ResultsHelper method;
     * other outcomes use the inherited BaseStatsRequestListener code.
     */
    private class TeamsRequestListener extends
            BaseStatsRequestListener<TeamsRequest.Response> {
        @Override
        public void success(TeamsRequest.Response response) {
            resultsHelper.onTeamNamesRetrieved(response);
        }
    }

    private class ResultsRequestListener extends
            BaseStatsRequestListener<ResultsRequest.Response> {
        @Override
        public void success(ResultsRequest.Response response) {
            resultsHelper.onResultsRetrieved(response);
        }
    }

    private class GamesRequestListener extends
            BaseStatsRequestListener<GamesRequest.Response> {
        @Override
        public void success(GamesRequest.Response response) {
            resultsHelper.onGamesRetrieved(response);
        }
    }

    private class TotalsRequestListener extends
            BaseStatsRequestListener<TotalsRequest.Response> {
        @Override
        public void success(TotalsRequest.Response response) {
            resultsHelper.onTotalsRetrieved(response);
        }
    }

    private class SeriesRequestListener extends
            BaseStatsRequestListener<SeriesRequest.Response> {
        @Override
        public void success(SeriesRequest.Response response) {
            resultsHelper.onSeriesRetrieved(response);
        }
    }
}
