/*
 * Single-method hook through which the helpers hand a RoboSpice SpiceRequest to whatever executes
 * it.
 */
package com.elsaren.util;

import com.octo.android.robospice.request.SpiceRequest;

public interface RequestMaker {
    void makeRequest(SpiceRequest request);
}
