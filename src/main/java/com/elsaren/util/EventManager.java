package com.elsaren.util;

import android.support.annotation.NonNull;

import com.elsaren.model.line.Event;
import com.elsaren.model.line.SportKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Holds a list of events, such as the results, and the sport kinds they belong to. update()
 * applies the sport kind filter and the sort order and posts OnUpdateEvent on the event bus.
 */
public class EventManager {

    private final SortType sortType;

    private List<Event> allEvents = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<SportKind> sportKinds = new ArrayList<>();
    /**
     * Ids of the sport kinds to show; empty shows them all.
     */
    private Set<Integer> filterBySportKindIds = new HashSet<>();

    public EventManager(SortType sortType) {
        this.sortType = sortType;
    }

    public void setEvents(List<Event> events) {
        this.allEvents = events == null ? new ArrayList<Event>() : events;
    }

    /**
     * The events left by the last update().
     */
    public List<Event> getEvents() {
        return events;
    }

    /**
     * Every sport kind found in the events, in the order of their first event.
     */
    public List<SportKind> getSportKinds() {
        return sportKinds;
    }

    public Set<Integer> getFilterBySportKindIds() {
        return filterBySportKindIds;
    }

    public void setFilterBySportKindIds(Set<Integer> ids) {
        filterBySportKindIds = ids == null ? new HashSet<Integer>() : new HashSet<>(ids);
    }

    /**
     * Rebuilds the shown events from the filter and the sort order and tells the subscribers.
     * With updateSportKinds the sport kind list is rebuilt from all events too.
     */
    public void update(boolean preservePosition, boolean updateSportKinds) {
        if (updateSportKinds) {
            Map<Integer, SportKind> kinds = new LinkedHashMap<>();
            for (Event event : allEvents) {
                if (!kinds.containsKey(event.getSportKind())) {
                    kinds.put(event.getSportKind(), new SportKind(event.getSportKind(), event.getSportKindName(), 0));
                }
            }
            sportKinds = new ArrayList<>(kinds.values());
        }

        List<Event> filtered = new ArrayList<>();
        for (Event event : allEvents) {
            if (filterBySportKindIds.isEmpty() || filterBySportKindIds.contains(event.getSportKind())) {
                filtered.add(event);
            }
        }
        sort(filtered);
        events = filtered;

        EventBus.getDefault().post(new OnUpdateEvent(preservePosition));
    }

    private void sort(@NonNull List<Event> list) {
        switch (sortType) {
            case BY_TIME:
                Collections.sort(list, new Comparator<Event>() {
                    @Override
                    public int compare(Event first, Event second) {
                        return Long.compare(startOf(first), startOf(second));
                    }
                });
                break;
            case BY_SPORT_KIND:
                Collections.sort(list, new Comparator<Event>() {
                    @Override
                    public int compare(Event first, Event second) {
                        return Integer.compare(first.getSportKindSortOrder(), second.getSportKindSortOrder());
                    }
                });
                break;
            case NONE:
                break;
        }
    }

    private static long startOf(Event event) {
        return event.getStartTimestamp() == null ? 0 : event.getStartTimestamp();
    }

    /**
     * Posted after update(); preservePosition asks the list to keep its scroll position.
     */
    public static class OnUpdateEvent {
        private final boolean preservePosition;

        public OnUpdateEvent(boolean preservePosition) {
            this.preservePosition = preservePosition;
        }

        public boolean isPreservePosition() {
            return preservePosition;
        }
    }
}
