package com.elsaren.util;

import android.support.annotation.Nullable;
import android.view.View;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a joined list with a header before each run of items whose headers differ, and maps
 * positions both ways.
 */
public abstract class StickyHeadersManager<I, H> {
    private Map<Integer, H> headers = new HashMap<>();
    private Map<Integer, Integer> precedingHeadersCountersJoined = new HashMap<>();
    private Map<Integer, Integer> precedingHeadersCountersOriginal = new HashMap<>();
    private List<I> items;

    public StickyHeadersManager(List<I> items) {
        update(items);
    }

    public void update(final List<I> events) {
        this.headers.clear();
        this.precedingHeadersCountersJoined.clear();
        this.precedingHeadersCountersOriginal.clear();
        this.items = events;
        fillItemsAndHeaders();
    }

    protected boolean hasHeaders() {
        return true;
    }

    @Nullable
    protected abstract H composeHeader(final I item);

    protected abstract boolean areHeadersEqual(final H aHeader, final H bHeader);

    private void fillItemsAndHeaders() {
        if (hasHeaders()) {
            int precedingHeadersCounter = 0;
            H previousHeader = null;
            for (int position = 0; position < items.size(); position++) {
                final I currentEvent = items.get(position);
                final H currentHeader = composeHeader(currentEvent);
                // The first item always opens a section; after that a header appears only when
                // areHeadersEqual is false for neighbours.
                if ((position == 0 || !areHeadersEqual(currentHeader, previousHeader))) {
                    // Each earlier header moves this one down a slot. For example headers at items
                    // 0 and 3 land at joined 0 and 4.
                    final int positionInJoinedList = precedingHeadersCounter + position;
                    precedingHeadersCounter++;
                    headers.put(positionInJoinedList, currentHeader);
                    // The counter counts this header too, so joined minus counter is the item's
                    // index; both maps key only section starts.
                    precedingHeadersCountersJoined.put(positionInJoinedList, precedingHeadersCounter);
                    precedingHeadersCountersOriginal.put(position, precedingHeadersCounter);
                }
                previousHeader = currentHeader;
            }
        }
    }

    public int getItemCount() {
        return items.size() + headers.size();
    }

    public Object getItemOrHeader(final int positionInJoinedList) {
        // A header slot gives its header, which may be null; any other slot gives its item.
        return headers.containsKey(positionInJoinedList) ? headers.get(positionInJoinedList) : items.get(getItemPosition(positionInJoinedList));
    }

    public boolean isHeader(final int positionInJoinedList) {
        return headers.containsKey(positionInJoinedList);
    }

    public List<I> getItems() {
        return items;
    }

    @Nullable
    public H getHeader(final int positionInJoinedList) {
        return headers.get(positionInJoinedList);
    }

    @Nullable
    public I getItem(final int positionInJoinedList) {
        return (I) getItemOrHeader(positionInJoinedList);
    }

    /**
     * Walks back to the nearest section start and subtracts its header count. For example joined 5
     * under the header at 4 (count 2) gives item 3.
     */
    public int getItemPosition(final int positionInJoinedList) {
        int positionShift = 0;
        Integer precedingHeadersCounter;
        do {
            final int shiftedPosition = positionInJoinedList - positionShift;
            precedingHeadersCounter = precedingHeadersCountersJoined.get(shiftedPosition);
            positionShift++;
        } while (precedingHeadersCounter == null && positionShift <= positionInJoinedList);

        return positionInJoinedList - (precedingHeadersCounter != null ? precedingHeadersCounter : 0);
    }

    /**
     * Walks back to the section's first item and adds its header count; item 3 with count 2 is
     * joined 5.
     */
    public int getItemPositionInJoinedList(final int originalPosition) {
        int positionShift = 0;
        Integer precedingHeadersCounter;
        do {
            final int shiftedPosition = originalPosition - positionShift;
            precedingHeadersCounter = precedingHeadersCountersOriginal.get(shiftedPosition);
            positionShift++;
        } while (precedingHeadersCounter == null && positionShift <= originalPosition);

        return (precedingHeadersCounter != null ? precedingHeadersCounter : 0) + originalPosition;
    }

    /**
     * Gets the first position in the section that derives from the given position. This works by
     * subtracting one position at a time looking for the preceding header.
     *
     * @param positionInJoinedList position in the list of items and headers
     * @return The first position of a section's header position as it appears in the dataSet or
     * the given position if it is a header itself or no header is found
     */
    public int getFirstPositionInSection(final int positionInJoinedList) {
        // Every key in precedingHeadersCountersJoined is a header slot, so the first hit walking
        // back is the section header.
        if (headers.get(positionInJoinedList) == null) {
            for (int positionShift = 0; positionShift <= positionInJoinedList; positionShift++) {
                final int shiftedPosition = positionInJoinedList - positionShift;
                if (precedingHeadersCountersJoined.get(shiftedPosition) != null) {
                    return shiftedPosition;
                }
            }
        }
        return positionInJoinedList;
    }

    /**
     * Sets the layoutParams of this view so that the first position for this view is set to the the first
     * position in the current section.
     *
     * @param itemView view to update
     * @param position position of the view in the list of items and headers
     */
    public void bind(final View itemView, final int position) {
        // The view must use SuperSLim's LayoutManager.LayoutParams, or this cast fails.
        final LayoutManager.LayoutParams layoutParams = (LayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setSlm(LinearSLM.ID);
        layoutParams.setFirstPosition(getFirstPositionInSection(position));
        itemView.setLayoutParams(layoutParams);
    }
}
