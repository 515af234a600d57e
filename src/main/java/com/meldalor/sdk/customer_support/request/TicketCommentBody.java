/*
 * Request body that carries one message string on top of the session and device data that
 * UserInfoBody builds from its constructor arguments.
 */
package com.meldalor.sdk.customer_support.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.deposit.request.UserInfoBody;

public class TicketCommentBody extends UserInfoBody {
    private String message;

    public TicketCommentBody(@Nullable final SessionInfo sessionInfo,
                             @NonNull final DeviceInfoModule deviceInfoModule,
                             @NonNull final String message) {
        // The third UserInfoBody argument is always null here.
        super(sessionInfo, deviceInfoModule, null);
        this.message = message;
    }
}
