/*
 * Lists the championships of one sport kind in a RecyclerView, with a state header above each run
 * of rows that share a state, and narrows them by season through a spinner. The constructor reads
 * only the first entry of each incoming map, collects the distinct seasons newest first and
 * indexes states by id. setSpinner installs SeasonsSpinnerAdapter; with more than one season,
 * spinner position 0 means all seasons. Choosing a position runs SeasonsFilter, which swaps the
 * shown list and refreshes it. Tapping a row opens ResultsFragment for that championship.
 */
package com.elsaren.ui.adapter.stats;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.network.request.stats.ChampionshipsRequest;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.fragment.stats.ResultsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ChampionshipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final MeldalorBaseActivity context;
    /**
     * State id to State; bindItem reads each row's header name from here.
     */
    private final Map<Long, ChampionshipsRequest.State> states;
    private final String sportKindCodename;
    /**
     * The list currently shown, replaced by publishResults on every filter run; SeasonsFilter
     * keeps the full list separately.
     */
    private List<ChampionshipsRequest.Championship> championships;
    private final SeasonsFilter filter;
    /**
     * Distinct seasons, newest first; spinner positions map onto it through getFilterConstraint.
     */
    private final List<String> seasons;
    /**
     * Last spinner position chosen, 0 until the first selection.
     */
    private int spinnerPosition;
    private Spinner spinner;

    public ChampionshipsAdapter(MeldalorBaseActivity context,
                                Map<String, List<ChampionshipsRequest.Championship>> championships,
                                Map<String, List<ChampionshipsRequest.State>> states) {
        this.context = context;
        // Only the first entry is used, and an empty map makes next() throw
        // NoSuchElementException.
        Map.Entry<String, List<ChampionshipsRequest.Championship>> firstEntry = championships.entrySet().iterator().next();
        sportKindCodename = firstEntry.getKey();
        this.championships = firstEntry.getValue();
        // Numeric seasons sort descending, so "2017" comes before "2016". If either value fails to
        // parse, the pair falls back to reverse string order. Any two values comparing equal count
        // as one season.
        final Set<String> seasonsSet = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                try {
                    int season1 = Integer.parseInt(lhs);
                    int season2 = Integer.parseInt(rhs);
                    return season2 - season1;
                } catch (NumberFormatException nfe) {
                    return rhs.compareTo(lhs);
                }
            }
        });
        for (ChampionshipsRequest.Championship championship : this.championships) {
            seasonsSet.add(championship.getSeason());
        }
        // Copied into a list so spinner positions can index it.
        seasons = new ArrayList<>(seasonsSet);

        //states
        this.states = new HashMap<>();
        // Only the first states entry is read; its key is not compared with sportKindCodename.
        Map.Entry<String, List<ChampionshipsRequest.State>> statesEntry = states.entrySet().iterator().next();
        for (ChampionshipsRequest.State state : statesEntry.getValue()) {
            this.states.put(state.getId(), state);
        }
        // Must come after championships is set, because SeasonsFilter snapshots that list as the
        // full unfiltered set.
        filter = new SeasonsFilter();
    }

    public void setSpinner(@NonNull Spinner spinner, final Runnable runnable) {
        this.spinner = spinner;
        final SeasonsSpinnerAdapter adapter = new SeasonsSpinnerAdapter();
        this.spinner.setAdapter(adapter);
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position to a season or to the all-seasons title, marks it for the
                // dropdown and requests filtering. Filter works asynchronously, so when runnable
                // runs the list may not be updated yet.
                spinnerPosition = position;
                String season = getFilterConstraint(spinnerPosition);
                adapter.setSelectedItemPosition(position);
                getFilter().filter(season);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Falls back to the stored position, which is 0 on a first call and so means all seasons
        // when there are several.
        int prefferedSeason = spinnerPosition;
        for (int i = 0; i < seasons.size(); i++) {
            String season = seasons.get(i);
            // The current year as a string, for example "2016", must equal the season string
            // exactly.
            if (String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(season)) {
                // With several seasons every position shifts by one for the all-seasons entry. For
                // example, seasons ["2017", "2016"] and current year 2016 give i=1 and spinner
                // position 2.
                prefferedSeason = seasons.size() == 1 ? i : i + 1; //пересчитываем позицию
                break;
            }
        }
        // The filter runs through onItemSelected when the spinner reports this selection.
        this.spinner.setSelection(prefferedSeason);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = context.getLayoutInflater().inflate(R.layout.list_item_champ, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return championships.size();
    }

    private ChampionshipsRequest.Championship getChampionship(int position) {
        return championships.get(position);
    }

    private String getFilterConstraint(int position) {
        // With one season the position indexes seasons directly. Otherwise 0 is the all-seasons
        // title and position p is seasons[p-1], so position 2 gives the second season.
        return seasons.size() == 1 ? seasons.get(position) :
                position == 0 ? context.getString(R.string.title_AllSeasons) : seasons.get(position - 1);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private class SeasonsFilter extends Filter {
        private final List<ChampionshipsRequest.Championship> allChampionships;

        private SeasonsFilter() {
            allChampionships = new ArrayList<>(championships);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<ChampionshipsRequest.Championship> results;
            // The all-seasons title is the marker for no filtering, and the full snapshot list
            // itself is returned.
            if (context.getString(R.string.title_AllSeasons).equals(constraint)) {
                results = allChampionships;
            } else {
                results = new ArrayList<>();
                for (ChampionshipsRequest.Championship championship : allChampionships) {
                    // Seasons match by exact string equality.
                    if (championship.getSeason().equals(constraint)) {
                        results.add(championship);
                    }
                }
            }
            final FilterResults filterResults = new FilterResults();
            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; from here on, bindItem and the click handler index this new
            // list.
            championships = (List<ChampionshipsRequest.Championship>) results.values;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.header_container)
        View headerContainer;
        @Bind(R.id.state)
        TextView stateTv;
        @Bind(R.id.name)
        TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the holder's place in the list now shown, so a
                    // click after filtering opens the championship on screen.
                    final ChampionshipsRequest.Championship championship = getChampionship(getAdapterPosition());
                    // Added to the back stack so Back returns to this list.
                    context.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, ResultsFragment.forResults(sportKindCodename, championship))
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        public void bindItem(int position) {
            final ChampionshipsRequest.Championship prevChampionship;
            // Row 0 always shows a header. Later rows show one only when their state differs from
            // the row above, so a state forms a single group only if the list is ordered by state.
            if (position > 0) {
                prevChampionship = getChampionship(position - 1);
            } else {
                prevChampionship = null;
            }
            final ChampionshipsRequest.Championship championship = getChampionship(position);
            nameTv.setText(championship.getName());
            if (prevChampionship != null && prevChampionship.getStateId() == championship.getStateId()) {
                headerContainer.setVisibility(View.GONE);
            } else {
                // Needs an entry in states for this state id.
                stateTv.setText(states.get(championship.getStateId()).getName());
                headerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drives the season spinner. It adds an all-seasons entry at position 0 when there is more
     * than one season, and selectedItemPosition only highlights dropdown rows.
     */
    public class SeasonsSpinnerAdapter extends BaseAdapter {
        private int selectedItemPosition;

        @Override
        public int getCount() {
            // Three seasons give four entries; a single season gives just one, with no all-seasons
            // entry.
            return seasons.size() == 1 ? 1 : seasons.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getFilterConstraint(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos;
            // The closed spinner shows its selected item, which is read from the parent instead of
            // the requested position.
            if (parent instanceof AdapterView) {
                pos = ((AdapterView) parent).getSelectedItemPosition();
            } else {
                pos = position;
            }
            return makeLayout(pos, convertView, parent, R.layout.stats_spinner_title_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return makeLayout(position, convertView, parent, R.layout.stats_seasons_dropdown_item);
        }

        private View makeLayout(int position, View convertView, ViewGroup parent, int layout) {
            final TextView seasonView;
            // The layout id decides the row's role: dropdown rows get a grey year tail and a
            // selection background.
            final boolean isDropdownItem = layout == R.layout.stats_seasons_dropdown_item;
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                seasonView = (TextView) inflater.inflate(layout, parent, false);
            } else {
                seasonView = (TextView) convertView;
            }
            seasonView.setText(composeText((String) getItem(position), isDropdownItem));
            if (isDropdownItem) {
                // Set on every dropdown row because a reused convertView may still carry the
                // picked colour.
                seasonView.setBackgroundResource(position == selectedItemPosition ? R.color.spinner_picked : R.color.spinner_default);
            }
            return seasonView;
        }

        private CharSequence composeText(String currentSeason, boolean grayed) {
            int year;
            try {
                // Non-numeric strings such as the all-seasons title are shown unchanged, and so is
                // 0.
                year = Integer.parseInt(currentSeason);
            } catch (NumberFormatException nfe) {
                return currentSeason;
            }
            if (year == 0) {
                return currentSeason;
            }
            // A year Y becomes "Y-1 - Y", so 2016 gives "2015 - 2016".
            String yearPeriod = String.format("%d - %d", year - 1, year);
            if (grayed) {
                final Spannable result = new SpannableString(yearPeriod);
                final int color = context.getResources().getColor(R.color.supplimentary_grey);
                // Greys from the dash to the end, "- 2016" in "2015 - 2016", leaving the start
                // year in the default colour.
                result.setSpan(new ForegroundColorSpan(color), yearPeriod.indexOf("-"), yearPeriod.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return result;
            }
            return yearPeriod;
        }

        /**
         * Takes effect when dropdown rows are next drawn.
         */
        public void setSelectedItemPosition(int selectedItemPosition) {
            this.selectedItemPosition = selectedItemPosition;
        }
    }
}
