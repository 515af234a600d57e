/*
 * Controls radio for an event: start it with a language expression, switch background state, query
 * it, release it and set delayed unbinding.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.model.line.Event;

public interface RadioListener {
    void startRadio(Event event, String langExpression);
    void switchRadioBackgroundState();
    boolean isRadioInBackground();
    Event getRadioEvent();
    void releaseRadio();
    void setDelayedUnbind(boolean delayedUnbind);
    int getAudioSessionId();
}
