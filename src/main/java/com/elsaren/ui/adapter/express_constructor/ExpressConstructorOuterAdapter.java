/*
 * Vertical list adapter in which each row holds a horizontal ViewPager, fed by an
 * ExpressConstructorInnerAdapter, that lists candidate events for that row. updateAll seeds each
 * row with one event and selects it. append either adds a candidate to a row or marks the row
 * exhausted, and then rebinds the row. Swiping to an event records it as that row's selection,
 * while swiping onto the placeholder clears the selection and reports the event left behind
 * through the callback. Each row's pager height follows the measured page heights and is
 * interpolated while the user drags between pages.
 */
package com.elsaren.ui.adapter.express_constructor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.fragment.helper.ExpressConstructorCallback;
import com.meldalor.sdk.bet.response.CouponUpdateResponse;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse.ComboEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpressConstructorOuterAdapter extends RecyclerView.Adapter<ExpressConstructorOuterAdapter.ComboEventsListItem> {

    /**
     * Indexed by row; each inner list holds that row's candidate events, with its seed event
     * first.
     */
    private final @NonNull List<List<ComboEvent>> events;
    /**
     * Rows for which append received null; their inner adapter shows no placeholder page.
     */
    private final @NonNull Set<Integer> exhaustedRows;
    /**
     * The chosen event for each row index; a row with no entry is currently showing its
     * placeholder.
     */
    private final @NonNull SparseArray<ComboEvent> selectedEvents;
    private final @NonNull ExpressConstructorCallback callback;
    /**
     * A row counts as fixed when the factor E value of its first event is in this list.
     */
    private final @NonNull List<Integer> fixedEventIds;

    private final FragmentActivity context;
    /**
     * Sets the pager's side padding and page margin.
     */
    private final int totalWidth;

    class ComboEventsListItem extends RecyclerView.ViewHolder {

        @Bind(R.id.view_pager) ViewPager viewPager;

        final ExpressConstructorInnerAdapter adapter;
        /**
         * Posted 300 ms after each page selection, and removed before the next one is posted, so
         * only the latest selection refreshes the shimmer.
         */
        final Runnable shimmeringUpdater = new Runnable() {
            public void run() {
                adapter.setCurrentPosition(viewPager.getCurrentItem());
            }
        };

        ComboEventsListItem(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // Heights of pages that are not current are only cached here; onPageScrolled reads
            // them later.
            adapter = new ExpressConstructorInnerAdapter(context, new ExpressConstructorInnerAdapter.OnHeightMeasuredCallback() {
                @Override
                public void onHeightMeasured(int position, int height) {
                    if (position == viewPager.getCurrentItem()) {
                        adjustHeightToPosition(position);
                    }
                }
            });

            // For a totalWidth of 1080 the offset is 54 px of extra padding on each side with a 27
            // px page margin, so neighbouring pages peek in at the edges.
            final int offset = (int) (0.05 * totalWidth);
            viewPager.setAdapter(adapter);
            viewPager.setPadding(
                viewPager.getPaddingLeft() + offset,
                viewPager.getPaddingTop(),
                viewPager.getPaddingRight() + offset,
                viewPager.getPaddingBottom()
            );
            viewPager.setPageMargin(offset / 2);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) { }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // interpolate the pager height between the current page and the neighbour being scrolled to
                    int currentPosition = viewPager.getCurrentItem();
                    int currentHeight = adapter.getItemHeight(currentPosition, viewPager.getHeight());
                    int neighbourPosition;
                    int neighbourHeight;
                    float offset;
                    // ViewPager reports the left page of the visible pair, so a position below the
                    // current item means the drag is toward the previous page, and the progress
                    // toward it is 1 - positionOffset. Example: current item 2, position 1,
                    // positionOffset 0.25 gives neighbour 1 and offset 0.75.
                    if (currentPosition > position) {
                        neighbourPosition = currentPosition - 1;
                        neighbourHeight = adapter.getItemHeight(neighbourPosition, viewPager.getHeight());
                        offset = 1.0f - positionOffset;
                    } else {
                        neighbourPosition = currentPosition + 1;
                        neighbourHeight = adapter.getItemHeight(neighbourPosition, viewPager.getHeight());
                        offset = positionOffset;
                    }
                    // Unmeasured pages default to the pager's own height. Example: a current
                    // height of 400 and a neighbour height of 600 at offset 0.5 set the height to
                    // 500.
                    if (neighbourHeight != currentHeight) {
                        int deltaHeight = neighbourHeight - currentHeight;
                        viewPager.getLayoutParams().height = (int) (deltaHeight * offset) + currentHeight;
                        viewPager.invalidate();
                        viewPager.requestLayout();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    viewPager.removeCallbacks(shimmeringUpdater);
                    List<ComboEvent> horizontalEvent = getHorizontalEvents(getAdapterPosition());
                    int currentListSize = horizontalEvent == null ? 0 : horizontalEvent.size();
                    // A position past the last event is the placeholder. With two events, landing
                    // on page 2 drops the row's selection and reports the event at page 1 as
                    // swiped away, together with the remaining selections.
                    if (position > currentListSize - 1) {
                        ComboEvent excludedEvent = adapter.getEvent(position - 1);
                        selectedEvents.remove(getAdapterPosition());
                        callback.onEventSwipedAway(getAdapterPosition(), excludedEvent, getSelectedEvents());
                    } else {
                        selectedEvents.put(getAdapterPosition(), adapter.getEvent(position));
                        callback.onEventSelectionChanged();
                    }
                    viewPager.postDelayed(shimmeringUpdater, 300);
                }
            });
        }

        /**
         * Called from the height callback once the current page has been measured.
         */
        void adjustHeightToPosition(int position) {
            int eventHeight = adapter.getItemHeight(position, viewPager.getHeight());
            // Skips unmeasured pages, whose fallback equals the current height, and heights that
            // already match.
            if (eventHeight > 0 && eventHeight != viewPager.getHeight()) {
                viewPager.getLayoutParams().height = eventHeight;
                viewPager.invalidate();
                viewPager.requestLayout();
            }
        }

        void bind(int position) {
            List<ComboEvent> events = getHorizontalEvents(position);
            // Rows built by updateAll always start with one event, so get(0) has something to read
            // for them.
            ComboEvent firstEvent = events == null ? null : events.get(0);

            adapter.update(viewPager,
                getHorizontalEvents(position),
                firstEvent != null && fixedEventIds.contains(firstEvent.getFactor().getE()),
                exhaustedRows.contains(position)
            );
            // Jumps back to the first page when the current item is past the row's events, for
            // example a holder reused from a longer row or one left on the placeholder.
            if (events == null || viewPager.getCurrentItem() >= events.size()) {
                viewPager.setCurrentItem(0);
            }
            // Rebinding after append keeps the row's selection in line with the visible page; the
            // placeholder yields null and leaves the map as it was.
            ComboEvent selected = adapter.getEvent(viewPager.getCurrentItem());
            if (selected != null) {
                selectedEvents.put(position, selected);
            }
        }
    }

    public ExpressConstructorOuterAdapter(FragmentActivity context,
                                           int totalWidth,
                                           @NonNull ExpressConstructorCallback callback,
                                           @NonNull List<Integer> fixedEventIds) {
        this.context = context;
        this.totalWidth = totalWidth;
        this.callback = callback;
        this.events = new ArrayList<>();
        this.exhaustedRows = new HashSet<>();
        this.selectedEvents = new SparseArray<>();
        this.fixedEventIds = fixedEventIds;
    }

    public void updateAll(List<ComboEvent> comboEvents, boolean shouldNotify) {
        // The old count is read before clearing so the notifications can describe the change.
        // Going from 3 rows to 5 marks rows 0–2 as changed and inserts 2 rows at index 3.
        int oldCount = getItemCount();

        events.clear();
        selectedEvents.clear();
        exhaustedRows.clear();

        for (int i = 0; i < comboEvents.size(); i++) {
            final ComboEvent event = comboEvents.get(i);
            // Each row starts with only its seed event, which is also its initial selection.
            events.add(new ArrayList<ComboEvent>() {{ add(event); }});
            selectedEvents.put(i, event);
        }

        if (shouldNotify) {
            int newCount = getItemCount();
            if (newCount == oldCount) {
                notifyItemRangeChanged(0, newCount);
            } else if (newCount > oldCount) {
                notifyItemRangeChanged(0, oldCount);
                notifyItemRangeInserted(oldCount, newCount - oldCount);
            } else {
                notifyItemRangeChanged(0, newCount);
                notifyItemRangeRemoved(newCount, oldCount - newCount);
            }
        }
    }

    /**
     * A null event marks the row exhausted, which removes its placeholder page. A real event
     * clears that mark and extends the row. Either way, notifyItemChanged rebinds the row through
     * bind.
     */
    public void append(int position, @Nullable ComboEvent comboEvent) {
        if (comboEvent == null) {
            exhaustedRows.add(position);
        } else {
            exhaustedRows.remove(position);
            events.get(position).add(comboEvent);
        }
        notifyItemChanged(position);
    }

    public void update(CouponUpdateResponse couponUpdateResponse) {
    }

    @NonNull
    public List<ComboEvent> getSelectedEvents() {
        List<ComboEvent> result = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            ComboEvent event = selectedEvents.get(i);
            if (event != null) {
                result.add(event);
            }
        }
        return result;
    }

    @Nullable
    private List<ComboEvent> getHorizontalEvents(int position) {
        // Returns null for a position past the last row.
        return position < events.size() ? events.get(position) : null;
    }

    @Override
    public ComboEventsListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new ComboEventsListItem(
            context.getLayoutInflater().inflate(
                R.layout.list_item_express_constuctor_outer,
                parent,
                false
            )
        );
    }

    @Override
    public void onBindViewHolder(ComboEventsListItem holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
