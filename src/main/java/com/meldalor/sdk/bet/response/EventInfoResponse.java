/*
 * A mobile-server response listing per-event subscription results. It is read from the
 * "subscriptionResponse" key into ResponseItem entries, each with an event id, name, score, timer
 * and result code. The list can also be replaced directly through setItems.
 */
package com.meldalor.sdk.bet.response;

import com.meldalor.sdk.core.response.BaseMobileServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventInfoResponse extends BaseMobileServerResponse {

    /**
     * These are codes for ResponseItem.result, and isFinished compares against
     * RESULT_EVENT_FINISHED. Keep these values in step with the server's codes.
     */
    private static final int RESULT_NO_CHANGES = 0;

    private static final int RESULT_SCORE_CHANGED = 1;

    private static final int RESULT_EVENT_FINISHED = 2;

    @SuppressWarnings("WeakerAccess")
    @SerializedName("subscriptionResponse")
    private List<ResponseItem> items;

    public void setItems(List<ResponseItem> items) {
        this.items = items;
    }

    @SuppressWarnings("WeakerAccess")
    public static class ResponseItem {

        private int eventId;

        private int result;

        private String eventName;

        private String score;

        private String timer;

        public int getResult() {
            return result;
        }

        public String getEventName() {
            return eventName;
        }

        public int getEventId() {
            return eventId;
        }

        public String getScore() {
            return score;
        }

        public String getTimer() {
            return timer;
        }

        public boolean isFinished() {
            // True only when result is 2. For example, a result of 1, meaning the score changed,
            // gives false.
            return result == RESULT_EVENT_FINISHED;
        }

    }

}
