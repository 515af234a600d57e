/*
 * Gives access to a SessionInfo, which may be null.
 */
package com.meldalor.sdk;

import android.support.annotation.Nullable;

public interface SessionInfoModule {

    @Nullable
    SessionInfo sessionInfo();
}
