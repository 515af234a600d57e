/*
 * Posts a comment on a ticket through TicketsApi: the ticket id travels as its own argument while
 * Body carries auth and the comment text, and the reply is parsed into the nested Response.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.TicketLog;
import com.elsaren.network.TicketsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketCommentRequest extends RetrofitSpiceRequest<TicketCommentRequest.Response, TicketsApi> {

    final Body body;
    final Long ticketId;

    public TicketCommentRequest(@NonNull Body body, @NonNull Long ticketId) {
        super(Response.class, TicketsApi.class);
        this.body = body;
        this.ticketId = ticketId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().commentTicket(ticketId, body);
    }

    /**
     * Request payload; both fields are final and set only here, so a Body cannot be changed after
     * construction.
     */
    public static class Body {
        private final Auth auth;
        private final String comment;

        public Body(@NonNull Auth auth, @NonNull String comment) {
            this.auth = auth;
            this.comment = comment;
        }

        public Auth getAuth() {
            return auth;
        }

        public String getComment() {
            return comment;
        }
    }

    public static class Response extends BaseServerResponse {

        /**
         * Gson fills this from the JSON key "object" of the reply; it stays null if that key is
         * absent.
         */
        @SerializedName("object")
        private TicketLog.Info info;

        public TicketLog.Info getInfo() {
            return info;
        }
    }
}
