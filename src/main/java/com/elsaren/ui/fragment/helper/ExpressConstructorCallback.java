/*
 * Reports that the event at a position was swiped away, with an optional replacement and a
 * non-null event list, and that the selection changed.
 */
package com.elsaren.ui.fragment.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse;

import java.util.List;

public interface ExpressConstructorCallback {
    void onEventSwipedAway(int itemPosition, @Nullable ComboConstructorResponse.ComboEvent newEvent, @NonNull List<ComboConstructorResponse.ComboEvent> statuses);
    void onEventSelectionChanged();
}
