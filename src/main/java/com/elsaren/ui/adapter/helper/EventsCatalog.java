/*
 * Lookup over an event list that maps event indexes to sport kinds and event ids to list indexes.
 */
package com.elsaren.ui.adapter.helper;

import com.elsaren.model.line.Event;

import java.util.List;

public interface EventsCatalog {
    List<Event> getEvents();

    int getSportKindId(int eventIndex);

    int getEventIndexInList(int eventId);
}
