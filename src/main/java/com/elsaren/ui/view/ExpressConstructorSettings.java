/*
 * A vertical list lets the user choose which sport disciplines to exclude, and the choice is
 * stored in the user settings. beginEditing builds the list from the given disciplines, then adds
 * each other known sport kind as inactive, and gives the adapter a copy of the currently stored
 * excluded ids. confirmEditing reads the adapter's excluded ids, writes them to the settings and
 * reports whether the set of ids differs from before. Until beginEditing has run,
 * excludedDisciplineIds returns the stored list instead of the adapter's.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.line.SportKind;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.SportKindsAdapter;
import com.meldalor.sdk.line.model.Discipline;
import com.meldalor.sdk.line.model.LineType;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpressConstructorSettings extends LinearLayout {

    private final FragmentActivity activity;
    private final UserSettings settings;

    @Bind(R.id.list) RecyclerView recyclerView;

    /**
     * Null until beginEditing runs, and excludedDisciplineIds and confirmEditing branch on that.
     */
    private SportKindsAdapter adapter;

    public ExpressConstructorSettings(Context context) {
        this(context, null);
    }

    public ExpressConstructorSettings(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressConstructorSettings(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
        // The cast throws ClassCastException unless the view is created with a FragmentActivity as
        // its context.
        activity = (FragmentActivity) context;
        final View view = LayoutInflater.from(context).inflate(R.layout.view_express_constructor_settings, this, true);
        // Binding must come before the recyclerView calls below, or the field would still be null.
        ButterKnife.bind(this, view);

        recyclerView.addItemDecoration(
                new DividerItemDecoration(activity,
                        1,
                        R.id.icon_root,
                        R.id.text));
        recyclerView.setLayoutManager(new LayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        // The settings object is fetched once, and every later read and write in this view goes
        // through this reference.
        settings = MeldalorApplication.getAuthManager().getUserSettings();
    }

    public void beginEditing(@Nullable List<Discipline> currentDisciplines) {
        final List<SportKind> sportKinds = new ArrayList<>();

        // A null list is treated as empty, so only the known sport kinds are listed, all inactive.
        if (currentDisciplines != null) {
            for (final Discipline discipline : currentDisciplines) {
                sportKinds.add(new SportKind(discipline));
            }
        }

        for (final Map.Entry<Integer, SportKind.SportKindInfo> entry : SportKind.sportKindIdToSportKindInfo.entrySet()) {
            final SportKind sportKind = new SportKind(
                    entry.getKey(),
                    getContext().getString(entry.getValue().getNameResId()),
                    0
            );
            // contains compares with SportKind.equals, so whether a known kind counts as already
            // listed follows that method; the kinds appended here come after the current ones and
            // are marked inactive.
            if (!sportKinds.contains(sportKind)) {
                sportKind.setActive(false);
                sportKinds.add(sportKind);
            }
        }

        adapter = new SportKindsAdapter(
                activity,
                LineType.UPCOMING.jsonMobile(),
                sportKinds,
                LineAdapter.Type.LINE_LIVE,
                null,
                new ArrayList<>(settings.getExpressConstructorExcludedDisciplineIds()));
        // A later beginEditing call replaces this adapter, so any exclusions not yet confirmed are
        // dropped.
        recyclerView.setAdapter(adapter);
    }

    public boolean confirmEditing() {
        final List<Integer> newExcludedDisciplineIds = excludedDisciplineIds();
        final Set<Integer> oldIds = new HashSet<>(settings.getExpressConstructorExcludedDisciplineIds());
        final Set<Integer> newIds = new HashSet<>(newExcludedDisciplineIds);
        // Comparing as sets ignores order and duplicates: the stored [3, 7] and the new [7, 3]
        // count as unchanged.
        final boolean changed = !oldIds.equals(newIds);
        // The new list is written even when unchanged, so its order replaces the stored order.
        settings.setExpressConstructorExcludedDisciplineIds(newExcludedDisciplineIds);
        return changed;
    }

    public List<Integer> excludedDisciplineIds() {
        // Before editing begins, this returns the settings list itself rather than a copy.
        return adapter == null ? settings.getExpressConstructorExcludedDisciplineIds()
                : adapter.getExcludedDisciplinesIds();
    }
}
