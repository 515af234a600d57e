package com.elsaren;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView as a device's behaves where the match center relies on it: a device's
 * WebView takes restoreState(null) (a page created for the first time) and restores nothing, where
 * Robolectric's shadow throws.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
