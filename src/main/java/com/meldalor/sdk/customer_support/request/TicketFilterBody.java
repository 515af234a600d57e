/*
 * Builds a ticket-list filter body with an optional range in seconds and an optional set of
 * statuses, and turns the statuses into their JSON strings. createForLoweredRange derives the next
 * older window from an existing body and reuses its statuses. It returns null when the existing
 * body has no lower bound, or when the new window would start past the 186-day limit.
 */
package com.meldalor.sdk.customer_support.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.Local;
import com.meldalor.sdk.SessionInfo;
import com.elsaren.network.annotation.Exclude;
import com.meldalor.sdk.customer_support.model.TicketStatus;
import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TicketFilterBody extends UserInfoBody implements Serializable {

    @SerializedName("since")
    @Nullable
    private final Long secondsFrom;

    @SerializedName("till")
    @Nullable
    private final Long secondsTo;

    /**
     * Kept as enums so createForLoweredRange can pass them on; statusNames is the form sent under
     * "status".
     */
    @Exclude
    @Nullable
    private final Collection<TicketStatus> statuses;

    @SerializedName("status")
    @Nullable
    private final List<String> statusNames;

    public TicketFilterBody(@NonNull final SessionInfo sessionInfo,
                            @NonNull final DeviceInfoModule deviceInfoModule,
                            @Nullable final Collection<TicketStatus> statuses,
                            @Nullable final Long secondsFrom,
                            @Nullable final Long secondsTo) {
        super(sessionInfo, deviceInfoModule, null);
        this.secondsFrom = secondsFrom;
        this.secondsTo = secondsTo;
        this.statuses = statuses;

        // Null and empty input both leave statusNames null. {ACTIVE, CLOSED} becomes ["active",
        // "closed"], in iteration order.
        if (statuses == null || statuses.isEmpty()) {
            statusNames = null;
        } else {
            statusNames = new ArrayList<>();
            for (TicketStatus status : statuses) {
                statusNames.add(status.getJsonValue());
            }
        }
    }

    @Nullable
    public static TicketFilterBody createForLoweredRange(@NonNull final SessionInfo sessionInfo,
                                                         @NonNull final DeviceInfoModule deviceInfoModule,
                                                         @NonNull final TicketFilterBody originalBody,
                                                         @NonNull final Local local,
                                                         final long timestepSeconds) {
        // Without a lower bound there is no older window to derive.
        if (originalBody.secondsFrom == null) {
            return null;
        }
        // The new window ends one second before the old one starts: secondsFrom 1000000 with
        // timestepSeconds 86400 gives 913600 to 999999.
        final long newSecondsTo = originalBody.secondsFrom - 1;
        final long newSecondsFrom = originalBody.secondsFrom - timestepSeconds;
        // Do not go further back than 186 days from now
        if (newSecondsFrom < local.currentTimeMillis() / 1000 - TimeUnit.SECONDS.convert(186L, TimeUnit.DAYS)) {
            // 186 days is 16070400 seconds, so with now at 20000000 seconds any newSecondsFrom
            // below 3929600 returns null.
            return null;
        }
        return new TicketFilterBody(
                sessionInfo, deviceInfoModule, originalBody.statuses, newSecondsFrom, newSecondsTo
        );
    }
}
