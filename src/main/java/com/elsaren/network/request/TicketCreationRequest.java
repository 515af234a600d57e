/*
 * Submits a filled ticket form together with auth to TicketsApi.createTicket and receives the
 * result as a TicketForm. Body is the whole payload handed to the service.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.TicketForm;
import com.elsaren.model.profile.TicketFormFilled;
import com.elsaren.network.TicketsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketCreationRequest extends RetrofitSpiceRequest<TicketForm, TicketsApi> {

    private final Body body;

    public TicketCreationRequest(@NonNull Body body) {
        super(TicketForm.class, TicketsApi.class);
        this.body = body;
    }

    @Override
    public TicketForm loadDataFromNetwork() throws Exception {
        return getService().createTicket(body);
    }

    public static class Body {

        final Auth auth;
        /**
         * Gson writes and reads this field under the key "ticket" rather than its Java name, so
         * renaming the field does not change the wire format.
         */
        @SerializedName("ticket")
        final TicketFormFilled filledForm;

        public Body(@NonNull Auth auth, @NonNull TicketFormFilled filledForm) {
            this.auth = auth;
            this.filledForm = filledForm;
        }

        public Auth getAuth() {
            return auth;
        }

        public TicketFormFilled getFilledForm() {
            return filledForm;
        }
    }

}
