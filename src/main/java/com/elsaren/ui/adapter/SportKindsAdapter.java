/*
 * Shows sport kinds in a RecyclerView through a PseudoStickyHeadersManager, lets the user pick one
 * or several, and routes the confirmed choice according to Type. onBindViewHolder renders each row
 * for the current mode and keeps two sets of ids in step with two checkboxes: the base class's
 * selectedIds and the optional excludedDisciplinesIds. Row taps and confirmChoice log analytics,
 * then call the LinePickListener, swap fragments or post the selection on the EventBus. Filtering
 * uses one of two Filter subclasses chosen by line type. Both match against a snapshot of the
 * starting items and push the results back into the headers manager.
 */
package com.elsaren.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.model.line.SportKind;
import com.elsaren.ui.fragment.AnnouncementFragment;
import com.elsaren.ui.fragment.ResultsFragment;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.fragment.stats.ChampionshipsFragment;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PseudoStickyHeadersManager;
import com.elsaren.util.listeners.LinePickListener;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SportKindsAdapter extends LineAdapter<SportKindsAdapter.SportKindsViewHolder> implements Filterable {

    private PseudoStickyHeadersManager<SportKind> stickyHeadersManager;
    private AbstractFilter filter;
    private Type type;
    private LinePickListener pickListener;

    /**
     * When non-null, this list is edited in place by the secondary checkboxes, so changes show
     * through the caller's reference or getExcludedDisciplinesIds. A non-null list also makes
     * confirmChoice do nothing.
     */
    private final @Nullable List<Integer> excludedDisciplinesIds;

    public SportKindsAdapter(FragmentActivity context, String lineType, List<SportKind> items, Type type, LinePickListener pickListener,
                             @Nullable List<Integer> excludedDisciplinesIds) {
        super(context, lineType);
        // The headers manager must exist before the filter is built, because the AbstractFilter
        // constructor copies its items as the full list to filter from.
        stickyHeadersManager = new PseudoStickyHeadersManager<SportKind>(items);
        // Live lines filter by translation value; every other line type filters by a time limit.
        filter = "live_line".equals(lineType)
                    ? new TranslationFilter()
                    : new TimeFilter();
        this.type = type;
        this.pickListener = pickListener;
        this.excludedDisciplinesIds = excludedDisciplinesIds;
    }

    /**
     * Without an exclusion list the secondary checkbox column is hidden.
     */
    public SportKindsAdapter(FragmentActivity context, String lineType, List<SportKind> items, Type type, LinePickListener pickListener) {
        this(context, lineType, items, type, pickListener, null);
    }

    @Override
    public SportKindsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = context.getLayoutInflater().inflate(R.layout.list_item_sport_kind, viewGroup, false);
        return new SportKindsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SportKindsViewHolder viewHolder, int position) {
        final SportKind item = stickyHeadersManager.getItem(position);

        viewHolder.name.setText(item.getName());

        // OVERVIEW and SINGLE show the sport icon, while SELECTION replaces it with the checkbox.
        switch (mode) {
            case OVERVIEW:
            case SINGLE:
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.checkboxRoot.setVisibility(View.GONE);
                viewHolder.icon.setImageResource(SportKind.getIcon(item.getId()));
                break;
            case SELECTION:
                viewHolder.icon.setVisibility(View.GONE);
                viewHolder.checkboxRoot.setVisibility(View.VISIBLE);
                // Clearing the old listener first stops setChecked on a recycled holder from
                // firing the listener of the item it showed before, which would add or remove the
                // wrong id in selectedIds.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(selectedIds.contains(item.getId()));
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            selectedIds.add(item.getId());
                        else
                            selectedIds.remove(item.getId());
                    }
                });
                break;
            default:
                throw new IllegalStateException("Unknown mode: " + mode);
        }

        if (excludedDisciplinesIds == null) {
            viewHolder.secondaryCheckboxRoot.setVisibility(View.GONE);
            viewHolder.secondaryCheckBox.setVisibility(View.GONE);
        } else {
            viewHolder.secondaryCheckboxRoot.setVisibility(View.VISIBLE);
            viewHolder.secondaryCheckBox.setVisibility(View.VISIBLE);
            viewHolder.secondaryCheckBox.setOnCheckedChangeListener(null);
            // The secondary box is inverted: checked means the id is absent from the exclusion
            // list. Unchecking adds the id and checking removes it.
            viewHolder.secondaryCheckBox.setChecked(!excludedDisciplinesIds.contains(item.getId()));
            viewHolder.secondaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Integer.valueOf makes this call List.remove(Object), which removes the
                        // id value; a plain int would call remove(int) and remove by index
                        // instead.
                        excludedDisciplinesIds.remove(Integer.valueOf(item.getId()));
                    } else {
                        excludedDisciplinesIds.add(item.getId());
                    }
                }
            });
        }

        // Inactive sport kinds are drawn at half opacity but are not disabled here.
        viewHolder.icon.setAlpha(item.isActive() ? 1f : .5f);
        viewHolder.name.setAlpha(item.isActive() ? 1f : .5f);
        stickyHeadersManager.bind(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return stickyHeadersManager.getItemCount();
    }

    public @Nullable List<Integer> getExcludedDisciplinesIds() {
        return excludedDisciplinesIds;
    }

    public class SportKindsViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text) TextView name;
        @Bind(R.id.icon) ImageView icon;
        @Bind(R.id.checkbox_root) View checkboxRoot;
        @Bind(R.id.checkbox) CheckBox checkBox;
        @Bind(R.id.secondary_checkbox_root) View secondaryCheckboxRoot;
        @Bind(R.id.secondary_checkbox) CheckBox secondaryCheckBox;

        public SportKindsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // A tap anywhere on the row is a single pick that confirms at once, even in SELECTION
            // mode.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTextClick();
                }
            });
        }

        @OnClick(R.id.checkbox_root)
        public void onIconRootClick() {
            // In SELECTION mode the tap toggles the checkbox, and the change listener set in
            // onBindViewHolder updates selectedIds. In other modes it acts like a row tap.
            if (mode == Mode.SELECTION)
                checkBox.setChecked(!checkBox.isChecked());
            else
                onTextClick();
        }

        @OnClick(R.id.secondary_checkbox_root)
        public void onSecondaryCheckboxClick() {
            secondaryCheckBox.setChecked(!secondaryCheckBox.isChecked());
        }

        public void onTextClick() {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is unbound
            // or its item is being removed, so such taps are ignored.
            int pos = getAdapterPosition();

            if (pos >= 0) {
                SportKind item = stickyHeadersManager.getItem(pos);
                // Clearing first makes the tapped item the only selection, replacing any checkbox
                // choices.
                selectedIds.clear();
                selectedIds.add(item.getId());
                confirmChoice();
            }
        }
    }

    @Override
    public void selectAll() {
        // Adds the id of every item the headers manager currently holds. notifyDataSetChanged then
        // rebinds the rows so their checkboxes show the new state.
        for (SportKind sportKind : stickyHeadersManager.getItems())
            selectedIds.add(sportKind.getId());

        notifyDataSetChanged();
    }

    @Override
    public void confirmChoice() {
        // All of the work here happens only when there is no exclusion list; with one, this method
        // does nothing.
        if (excludedDisciplinesIds == null) {
            // An empty selection shows a warning toast and goes no further.
            if (selectedIds.size() < 1) {
                Toast.makeText(context, context.getResources().getString(R.string.warning_NoSportKindPicked), Toast.LENGTH_SHORT).show();
            } else {
                // Multiple picks get an extra Flurry event that carries the selection size. The
                // double-brace HashMap is an anonymous subclass filled when it is created.
                if (selectedIds.size() > 1) {
                    final String amVal = "live_line".equals(lineType) ? "Live Sport Kind Multiple selection" : "Line Sport Kind Multiple selection";
                    FlurryAgent.logEvent(amVal, new HashMap<String, String>() {{
                        put("Size", Integer.toString(selectedIds.size()));
                    }});
                }

                String amEvent = null;
                Pair<String, String> param = null;
                // The event passed to amplitudeLog depends on line type and count. One pick sends
                // its sport id and several send the count, so two live picks give "Live_Sports
                // Multiple" with Count "2".
                if ("live_line".equals(lineType)) {
                    if (selectedIds.size() == 1) {
                        amEvent = "Live_Sports Single";
                        // With exactly one id, the iterator's first element is that id.
                        param = new Pair<>("Sport ID", Integer.toString(selectedIds.iterator().next()));
                    } else {
                        amEvent = "Live_Sports Multiple";
                        param = new Pair<>("Count", Integer.toString(selectedIds.size()));
                    }
                } else {
                    if (selectedIds.size() == 1) {
                        amEvent = "Line_Sports Single";
                        param = new Pair<>("Sport ID", Integer.toString(selectedIds.iterator().next()));
                    } else {
                        amEvent = "Line_Sports Multiple";
                        param = new Pair<>("Count", Integer.toString(selectedIds.size()));
                    }
                }
                DeviceInfoUtils.amplitudeLog(amEvent, param);

                switch (type) {
                    case LINE_LIVE:
                        if (pickListener != null)
                            pickListener.onSportKindsPicked(new ArrayList<>(selectedIds));
                        break;
                    case ANNOUNCEMENT:
                    case RESULTS:
                        // On tablets the result fragment replaces the container directly. The
                        // casts require selectedIds to be a HashSet at runtime; otherwise a
                        // ClassCastException is thrown.
                        if (DeviceInfoUtils.isTablet(context)) {
                            context.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container,
                                            type == Type.ANNOUNCEMENT ?
                                                    AnnouncementFragment.forSportKindIds((HashSet<Integer>) selectedIds) :
                                                    ResultsFragment.forSportKindIds((HashSet<Integer>) selectedIds))
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .commit();
                        } else {
                            // On phones the top back stack entry is popped first, then the
                            // selected set is posted on the default EventBus for a subscriber to
                            // receive.
                            context.getSupportFragmentManager().popBackStackImmediate();
                            EventBus.getDefault().post(selectedIds);
                        }
                        break;
                    case STATISTICS:
                        // Both branches open the championships fragment, but only the phone branch
                        // adds it to the back stack, so Back returns to this list there.
                        if (DeviceInfoUtils.isTablet(context))
                            context.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, ChampionshipsFragment.forChampionships(selectedIds))
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .commit();
                        else
                            context.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, ChampionshipsFragment.forChampionships(selectedIds))
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .addToBackStack(null)
                                    .commit();
                        break;
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Keeps a snapshot of the items present when the adapter was built, so each new constraint
     * filters the full set rather than the previous result.
     */
    private abstract class AbstractFilter extends Filter {

        protected List<SportKind> fullList;

        public AbstractFilter() {
            super();
            fullList = new ArrayList<>(stickyHeadersManager.getItems());
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SportKind> results = new ArrayList<>();

            applyConstraint(constraint);

            for (SportKind sk : fullList)
                if (satisfiesConstraint(sk))
                    results.add(sk);

            FilterResults filterResults = new FilterResults();

            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        protected abstract void applyConstraint(CharSequence constraint);
        protected abstract boolean satisfiesConstraint(SportKind sportKind);

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<SportKind> newFilteredList = (List<SportKind>) results.values;
            stickyHeadersManager.update(newFilteredList);
            notifyDataSetChanged();
        }
    }

    private class TimeFilter extends AbstractFilter {

        /**
         * Upper bound on getTime, where MAX_VALUE lets every item through.
         */
        private int minTime;

        private TimeFilter() {
            super();
            minTime = Integer.MAX_VALUE;
        }

        @Override
        protected void applyConstraint(CharSequence constraint) {
            // A constraint that fails to parse resets the bound to MAX_VALUE, and so does a null
            // one, whose toString throws. For example, "30" keeps items with time at most 30,
            // while "abc" keeps all.
            try {
                minTime = Integer.parseInt(constraint.toString());
            } catch (Exception e) {
                minTime = Integer.MAX_VALUE;
            }
        }

        @Override
        protected boolean satisfiesConstraint(SportKind sportKind) {
            return sportKind.getTime() <= minTime;
        }
    }

    private class TranslationFilter extends AbstractFilter {

        private LineHelper.TranslationFilter translationFilter;

        private TranslationFilter() {
            super();
        }

        @Override
        protected void applyConstraint(CharSequence constraint) {
            // The looked-up filter is kept in the field and read by satisfiesConstraint for every
            // item in this pass.
            translationFilter = LineHelper.TranslationFilter.getFilterByJsonValue(constraint.toString());
        }

        @Override
        protected boolean satisfiesConstraint(SportKind sportKind) {
            // A null filter or ALL matches every item. Otherwise an item matches only if one of
            // its translations equals the filter's JSON value, and an item with no translation
            // list never matches.
            if (translationFilter == null || translationFilter == LineHelper.TranslationFilter.ALL)
                return true;
            else {
                if (sportKind.getTranslations() == null)
                    return false;
                else {
                    for (String translation : sportKind.getTranslations())
                        if (translation.equals(translationFilter.getJsonValue()))
                            return true;
                }
            }

            return false;
        }
    }
}
