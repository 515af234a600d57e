/*
 * Fetches the translation URL for one event and provider through the LineApi Retrofit service when
 * RoboSpice runs the request.
 */
package com.elsaren.network.request;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.TranslationUrlResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetTranslationUrlRequest extends RetrofitSpiceRequest<TranslationUrlResponse, LineApi> {

    final long eventId;
    final int providerId;

    public GetTranslationUrlRequest(long eventId, int providerId) {
        super(TranslationUrlResponse.class, LineApi.class);
        this.eventId = eventId;
        this.providerId = providerId;
    }

    @Override
    public TranslationUrlResponse loadDataFromNetwork() throws Exception {
        // Auth is read from the application's auth manager when the request runs, not when it is
        // built, so it reflects the session at that moment.
        final Auth auth = MeldalorApplication.getAuthManager().getAuth();
        return getService().getTranslationUrl(eventId, providerId, auth);
    }
}
