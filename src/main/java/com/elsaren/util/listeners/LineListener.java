/*
 * Line loading callbacks: the initial and the updated SportKind lists arrive through separate
 * methods, failures arrive as a SpiceException, and removed events arrive as a collection.
 */
package com.elsaren.util.listeners;

import com.elsaren.model.line.Event;
import com.elsaren.model.line.SportKind;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collection;
import java.util.List;

public interface LineListener {
    void onLineLoaded(List<SportKind> sportKindList);
    void onLineUpdated(List<SportKind> sportKindList);
    void onLineError(SpiceException spiceException);
    void onRemovedEvents(Collection<Event> eventsToRemove);
}
