/*
 * Shows sports in a RecyclerView grouped under category headers and lets the user pick one sport
 * or several. A StickyHeadersManager built over the sports list maps each adapter position to
 * either a header or a sport, and both the view type and the binding ask it. Picks collect in the
 * inherited selectedIds, and confirmChoice hands them to the LinePickListener. A Filter chosen
 * from the line type narrows the shown sports by time or by translation, pushes the result back
 * into the manager and refreshes the list.
 */
package com.elsaren.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.model.line.Sport;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.StickyHeadersManager;
import com.elsaren.util.listeners.LinePickListener;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SportsAdapter extends LineAdapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private LinePickListener pickListener;
    private StickyHeadersManager<Sport, LineCategoryView.Content> stickyHeadersManager;
    private List<Sport> sports;
    private AbstractFilter filter;

    public SportsAdapter(FragmentActivity context, String lineType, List<Sport> sports, LinePickListener pickListener) {
        super(context, lineType);
        this.sports = sports;
        // Headers are built from each sport's kind id and kind name, and two headers count as
        // equal by their text alone, not by kind id.
        stickyHeadersManager = new StickyHeadersManager<Sport, LineCategoryView.Content>(sports) {
            @Override
            protected LineCategoryView.Content composeHeader(Sport sport) {
                return new LineCategoryView.Content(sport.getSportKindId(), sport.getSportKind());
            }

            @Override
            protected boolean areHeadersEqual(LineCategoryView.Content header1, LineCategoryView.Content header2) {
                return header1.getText().equals(header2.getText());
            }
        };

        // Only the "live_line" type filters by translation; every other line type filters by time.
        filter = "live_line".equals(lineType) ? new TranslationFilter() : new TimeFilter();

        this.pickListener = pickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown view type; getItemViewType only yields the two handled codes.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = context.getLayoutInflater().inflate(R.layout.list_item_sport, parent, false);
                holder = new SportsViewHolder(view);
                break;
            case TYPE_HEADER:
                view = context.getLayoutInflater().inflate(R.layout.list_item_event_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return stickyHeadersManager.isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof SportsViewHolder) {
            SportsViewHolder holder = (SportsViewHolder) viewHolder;
            holder.bindItem(position);
        } else if(viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.bindItem(position);
        }
        // The manager also gets the row view for every position, headers and sports alike, after
        // the holder-specific binding.
        stickyHeadersManager.bind(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the manager, so it includes header rows as well as sports.
        return stickyHeadersManager.getItemCount();
    }

    @Override
    public void selectAll() {
        // Iterates the list passed to the constructor; filtering publishes to the manager, not to
        // this field.
        for (Sport sport : sports) {
            selectedIds.add(sport.getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public void confirmChoice() {
        // With nothing picked, only a warning toast is shown and the listener is not called.
        if(selectedIds.size() < 1) {
            Toast.makeText(context, context.getResources().getString(R.string.warning_NoSportKindPicked), Toast.LENGTH_SHORT).show();
        } else {
            // More than one pick logs a Flurry event whose name depends on the line type; for
            // example, three picks send Size "3".
            if(selectedIds.size() > 1) {
                FlurryAgent.logEvent("live_line".equals(lineType) ? "Live Championship Multiple selection" : "Line Championship Multiple selection",
                        new HashMap<String, String>() {{
                            put("Size", Integer.toString(selectedIds.size()));
                        }});
            }

            // Amplitude gets a single-pick event, or a multiple-pick event that carries the count.
            if(selectedIds.size() == 1) {
                DeviceInfoUtils.amplitudeLog("Line_Championships Single");
            } else {
                DeviceInfoUtils.amplitudeLog("Line_Championships Multiple",
                        new Pair<>("Count", Integer.toString(selectedIds.size())));
            }

            if(pickListener != null) {
                // The listener receives a copy of the ids, so later changes to selectedIds don't
                // reach it.
                pickListener.onSportsPicked(new ArrayList<>(selectedIds));
            }
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Template for both filters: performFiltering lets applyConstraint parse the constraint once,
     * then keeps each sport from fullList that satisfiesConstraint accepts.
     */
    private abstract class AbstractFilter extends Filter {
        /**
         * Copied when the filter is created in the adapter constructor, so every pass starts from
         * the full list rather than from the previous result.
         */
        protected List<Sport> fullList = new ArrayList<>(stickyHeadersManager.getItems());

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Sport> results = new ArrayList<>();

            applyConstraint(constraint);

            for (Sport sport : fullList) {
                if(satisfiesConstraint(sport)) {
                    results.add(sport);
                }
            }

            final FilterResults filterResults = new FilterResults();
            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so the manager is updated and the list refreshed
            // there.
            final List<Sport> newFilteredList = (List<Sport>) results.values;
            stickyHeadersManager.update(newFilteredList);
            notifyDataSetChanged();
        }

        protected abstract void applyConstraint(CharSequence constraint);
        protected abstract boolean satisfiesConstraint(Sport sport);
    }

    private class TimeFilter extends AbstractFilter {
        /**
         * Integer.MAX_VALUE keeps every sport whose time fits in an int.
         */
        private int minTime = Integer.MAX_VALUE;

        @Override
        protected void applyConstraint(CharSequence constraint) {
            // A null, empty or non-numeric constraint falls back to MAX_VALUE and shows all
            // sports; for example, "120" keeps only sports with time 120 or less.
            try {
                minTime = Integer.parseInt(constraint.toString());
            } catch (Exception e) {
                minTime = Integer.MAX_VALUE;
            }
        }

        @Override
        protected boolean satisfiesConstraint(Sport sport) {
            return sport.getTime() <= minTime;
        }
    }

    private class TranslationFilter extends AbstractFilter {
        private LineHelper.TranslationFilter translationFilter;

        @Override
        protected void applyConstraint(CharSequence constraint) {
            // Looks up the filter constant by its JSON value; a null result turns filtering off
            // below.
            translationFilter = LineHelper.TranslationFilter.getFilterByJsonValue(constraint.toString());
        }

        @Override
        protected boolean satisfiesConstraint(Sport sport) {
            boolean result = false;

            // No filter, or ALL, keeps every sport; otherwise a sport stays only if its
            // translations contain the filter's JSON value, and a null translations list excludes
            // it.
            if(translationFilter != null && translationFilter != LineHelper.TranslationFilter.ALL) {
                if(sport.getTranslations() != null) {
                    for (String translation : sport.getTranslations()) {
                        if(translation.equals(translationFilter.getJsonValue())) {
                            result = true;
                            break;
                        }
                    }
                }
            } else {
                result = true;
            }

            return result;
        }
    }

    /**
     * Row holder for one sport; its checkbox is shown only in SELECTION mode.
     */
    public class SportsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text)
        TextView name;
        @Bind(R.id.checkbox_root)
        View checkboxRoot;
        @Bind(R.id.checkbox)
        CheckBox checkBox;
        View itemView;

        public SportsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        public void bindItem(int position) {
            // position is the raw adapter position, headers included; the manager maps it to the
            // sport.
            final Sport sport = stickyHeadersManager.getItem(position);

            name.setText(sport.getName());
            switch (mode) {
                case OVERVIEW:
                case SINGLE:
                    checkboxRoot.setVisibility(View.GONE);
                    break;
                case SELECTION:
                    checkboxRoot.setVisibility(View.VISIBLE);
                    // The old listener is detached before setChecked, so restoring a recycled
                    // row's state neither adds nor removes ids.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(selectedIds.contains(sport.getId()));
                    // The new listener captures this row's sport and keeps selectedIds in step
                    // with user toggles.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked) {
                                selectedIds.add(sport.getId());
                            } else {
                                selectedIds.remove(sport.getId());
                            }
                        }
                    });
                    break;
                // Any mode other than the three handled ones is treated as a programming error.
                default:
                    throw new IllegalStateException("Unknown mode: " + mode);
            }

            // A tap anywhere on the row confirms this sport alone, even in SELECTION mode.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTextClick();
                }
            });
        }

        @OnClick(R.id.checkbox_root)
        public void onIconRootClick() {
            // In SELECTION mode the tap flips the checkbox, whose listener updates selectedIds;
            // otherwise it acts like a row tap.
            if(mode == Mode.SELECTION) {
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                onTextClick();
            }
        }

        public void onTextClick() {
            // Reads getAdapterPosition at click time, so the sport matches the row's current
            // place.
            final Sport sport = stickyHeadersManager.getItem(getAdapterPosition());
            // Clearing first discards any multi-selection, so confirmChoice sees exactly one id
            // and logs a single pick.
            selectedIds.clear();
            selectedIds.add(sport.getId());
            confirmChoice();
        }
    }

    /**
     * Header row holder that shows the category content the manager composed for its position.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.category)
        LineCategoryView title;

        View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        public void bindItem(int position) {
            final LineCategoryView.Content header = stickyHeadersManager.getHeader(position);
            title.setContent(header);
        }
    }
}
