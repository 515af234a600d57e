package com.elsaren.ui.fragment.stats;

import static com.elsaren.TestBackend.idleUntil;
import static com.elsaren.TestBackend.texts;
import static com.elsaren.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Job 36: the drawer's statistics item: StatsSportKindsFragment -> ChampionshipsFragment ->
 * stats/ResultsFragment, whose toolbar spinner switches the table, games, series and totals
 * (StatsManager, stats /api/index.php), with the result type tabs and HelpFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StatsTest {

    private TestBackend test;
    private ActivityController<LineActivity> controller;
    private LineActivity line;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        controller = Robolectric.buildActivity(LineActivity.class).setup();
        line = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        test.stop();
    }

    @Test
    public void statisticsDrillFromASportToAChampionshipToItsGamesTotalsAndSeries() {
        tap(line.findViewById(R.id.stats));
        RecyclerView sports = shownList(StatsSportKindsFragment.class);
        assertEquals(Arrays.asList("Football", "Hockey", "Basketball"), texts(sports));

        tap(sports.getChildAt(0));
        RecyclerView championships = shownList(ChampionshipsFragment.class);
        assertEquals(Arrays.asList("England", "Premier League"), texts(championships));

        tap(championships.getChildAt(0));
        View table = shown(ResultsFragment.class, R.id.fixed_headers_list);
        // the table: the teams, with games, wins, draws, losses, scored-conceded and points
        List<String> overview = texts(table);
        assertTrue(overview.toString(), overview.containsAll(Arrays.asList("Team", "Pts", "Arsenal", "Chelsea", "Liverpool", "Everton", "6-3")));

        pickMode(1);
        List<String> games = texts(shown(ResultsFragment.class, R.id.list));
        assertTrue(games.toString(), games.containsAll(Arrays.asList("Arsenal - Chelsea", "Arsenal - Everton", "3 - 0")));

        pickMode(3);
        List<String> totals = texts(shown(ResultsFragment.class, R.id.fixed_headers_list));
        assertTrue(totals.toString(), totals.containsAll(Arrays.asList("Avg", "Over/Under", "Even/Odd", "Arsenal")));

        pickMode(2);
        List<String> series = texts(shown(ResultsFragment.class, R.id.fixed_headers_list));
        assertTrue(series.toString(), series.containsAll(Arrays.asList("1", "X", "2", "Over", "Under", "Everton")));

        // help on the mode shown, closed from its menu
        shadowOf(line).clickMenuItem(R.id.item_help);
        idleUntil(() -> current() instanceof HelpFragment && current().getView() != null);
        assertEquals(line.getString(R.string.string_Series_Desc), texts(current().getView()).get(0));
        shadowOf(line).clickMenuItem(R.id.item_close);
        idleUntil(() -> current() instanceof ResultsFragment);
    }

    @Test
    public void theSportsListIsKeptForADayAndTheTabsPickHomeOrAwayResults() {
        // the sport kinds fetched once are shown again from the stored list
        tap(line.findViewById(R.id.stats));
        shownList(StatsSportKindsFragment.class);
        tap(line.findViewById(R.id.results));
        int calls = test.backend.received("/api/index.php").size();
        tap(line.findViewById(R.id.stats));
        assertEquals(3, shownList(StatsSportKindsFragment.class).getChildCount());
        assertEquals(calls, test.backend.received("/api/index.php").size());

        tap(shownList(StatsSportKindsFragment.class).getChildAt(0));
        tap(shownList(ChampionshipsFragment.class).getChildAt(0));
        List<String> total = texts(shown(ResultsFragment.class, R.id.fixed_headers_list));

        // the table is drawn again from the same data for the home games
        int tableCalls = test.backend.received("/api/index.php").size();
        line.getTabLayout().getTabAt(1).select();
        List<String> home = texts(shown(ResultsFragment.class, R.id.fixed_headers_list));
        assertNotEquals(total, home);
        assertEquals(tableCalls, test.backend.received("/api/index.php").size());

        // series are asked for again for the away games
        pickMode(2);
        List<String> homeSeries = texts(shown(ResultsFragment.class, R.id.fixed_headers_list));
        int seriesCalls = test.backend.received("/api/index.php").size();
        line.getTabLayout().getTabAt(2).select();
        idleUntil(() -> test.backend.received("/api/index.php").size() == seriesCalls + 1);
        idleUntil(() -> !texts(shown(ResultsFragment.class, R.id.fixed_headers_list)).equals(homeSeries));
    }

    @Test
    public void aSportWithoutANameIsLeftOutOfTheSportsList() {
        test.backend.stats().addUnnamedSport("tennis");
        tap(line.findViewById(R.id.stats));
        assertEquals(Arrays.asList("Football", "Hockey", "Basketball"), texts(shownList(StatsSportKindsFragment.class)));
    }

    private Fragment current() {
        return line.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks a mode in the toolbar spinner: 0 table, 1 games, 2 series, 3 totals. */
    private void pickMode(int position) {
        Spinner spinner = line.getCountdownToolbar().getSpinner();
        // the spinner tells its listener at its next layout, as on a device
        spinner.setSelection(position);
    }

    /** Waits for the screen of the given class to show the view with the given id, and returns it. */
    private View shown(Class<? extends Fragment> screen, int id) {
        idleUntil(() -> {
            Fragment fragment = current();
            if (!screen.isInstance(fragment) || fragment.getView() == null) return false;
            View view = fragment.getView().findViewById(id);
            View overlay = fragment.getView().findViewById(R.id.overlay_progress_bar);
            return view.getVisibility() == View.VISIBLE && overlay.getVisibility() != View.VISIBLE
                    && view instanceof android.view.ViewGroup && ((android.view.ViewGroup) view).getChildCount() > 0;
        });
        return current().getView().findViewById(id);
    }

    private RecyclerView shownList(Class<? extends Fragment> screen) {
        return (RecyclerView) shown(screen, R.id.list);
    }
}
