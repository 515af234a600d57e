package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;

import java.util.List;

/**
 * Current state of the subscribed events. An item with result 2 tells that its subscription is
 * over.
 */
public class SubscriptionResponse extends BaseServerResponse {
    private List<ResponseItem> items;

    public List<ResponseItem> getItems() {
        return items;
    }

    public static class ResponseItem {
        private int eventId;
        private int result;
        private String eventName;
        private String score;
        private String timer;

        public int getEventId() {
            return eventId;
        }

        public int getResult() {
            return result;
        }

        public String getEventName() {
            return eventName;
        }

        public String getScore() {
            return score;
        }

        public String getTimer() {
            return timer;
        }
    }
}
