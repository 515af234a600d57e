/*
 * Submits a ticket form. The caller's values are merged with a SimpleRequestBody's map, then
 * posted either to the type's form endpoint or, when a path is given, to that path with one
 * leading "/" removed.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Map;

public class TicketPostFormRequest extends RetrofitSpiceRequest<TicketPostFormResponse, TicketsApiV3> {

    private final TicketRequestType type;
    private final Map<String, Object> values;
    private final String url;

    public TicketPostFormRequest(@NonNull TicketRequestType type, @NonNull Map<String, Object> values,
                                 @Nullable String url) {

        super(TicketPostFormResponse.class, TicketsApiV3.class);
        this.type = type;
        this.values = values;
        if (url != null && url.startsWith("/")) {
            url = url.substring(1);
        }
        this.url = url;
    }

    @Override
    public TicketPostFormResponse loadDataFromNetwork() throws Exception {
        // A null or empty url uses the type-based endpoint, and any other url uses the path
        // endpoint.
        return TextUtils.isEmpty(url)
                ? getService().postForm(type.toString(), composeBody(values))
                : getService().postFormByPath(url, composeBody(values));
    }

    private Map<String, Object> composeBody(Map<String, Object> values) {
        SimpleRequestBody userData = new SimpleRequestBody();
        // Writes into the caller's own map, and entries from SimpleRequestBody overwrite any
        // values stored under the same keys.
        values.putAll(userData.asMap());
        return values;
    }

}
