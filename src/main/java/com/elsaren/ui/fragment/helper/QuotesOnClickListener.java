/*
 * Receives taps and long presses on an event's quote, the long press with its view, and taps on
 * the event itself.
 */
package com.elsaren.ui.fragment.helper;

import android.view.View;

import com.elsaren.model.line.Event;
import com.elsaren.model.line.TableEntry;

public interface QuotesOnClickListener {
    void onQuoteClick(Event event, TableEntry quote);
    void onQuoteLongClick(View view, Event event, TableEntry quote);
    void onSportEventClick(Event event);
}
