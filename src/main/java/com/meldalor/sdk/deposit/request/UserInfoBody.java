/*
 * Common request body fields: session identity, app version, platform, language and a numeric
 * system id. Subclasses extend it to add request-specific data.
 */
package com.meldalor.sdk.deposit.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;

import java.io.Serializable;

public class UserInfoBody implements Serializable {

    protected final Long clientId;
    protected final String fsid;
    protected final String version;
    protected final String fromVersion;
    protected final String platform = "mobile_android";
    protected final String lang;
    /**
     * Not final and protected, so a subclass may replace the default of 4.
     */
    protected int sysId = 4;

    public UserInfoBody(@Nullable SessionInfo sessionInfo, @NonNull DeviceInfoModule deviceInfo, @Nullable String version) {
        // Without a session, both clientId and fsid stay null, so the body can still be built
        // before authorization.
        if (sessionInfo != null) {
            clientId = sessionInfo.getClientId();
            fsid = sessionInfo.getFsid();
        } else {
            clientId = null;
            fsid = null;
        }
        this.version = version;
        // fromVersion always receives the same value as version.
        this.fromVersion = version;
        this.lang = deviceInfo.locale_ISO2();
    }
}
