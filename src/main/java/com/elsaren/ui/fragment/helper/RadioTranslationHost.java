/*
 * Returns the event the implementing host holds.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.model.line.Event;

public interface RadioTranslationHost {
    Event getHostEvent();
}
