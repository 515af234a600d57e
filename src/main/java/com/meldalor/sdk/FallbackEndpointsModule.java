/*
 * Maps each string key to a list of fallback endpoint strings, declared non-null.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

public interface FallbackEndpointsModule {

    @NonNull
    Map<String, List<String>> fallbackEndpoints();

}
