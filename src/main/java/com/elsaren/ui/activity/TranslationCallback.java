/*
 * Contract for a host that toggles translation mode and receives video frame touches.
 */
package com.elsaren.ui.activity;

public interface TranslationCallback {

    boolean isTranslationMode();

    void setTranslationMode(boolean isTranslationMode, int deviceRotation, boolean shouldSetRequestedOrientation);

    void onVideoFrameTouch();
}
