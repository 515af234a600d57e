/*
 * Callback that hands over the one Event whose event miscs changed.
 */
package com.elsaren.util.listeners;

import com.elsaren.model.line.Event;

public interface EventMiscsListener {
    void onEventMiscsChanged(Event event);
}
