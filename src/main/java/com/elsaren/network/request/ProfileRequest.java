/*
 * Loads the profile for a given Auth from AuthApi; the Auth stored at construction is passed
 * unchanged to getProfile each time the request executes.
 */
package com.elsaren.network.request;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.ProfileResponse;
import com.elsaren.network.AuthApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ProfileRequest extends RetrofitSpiceRequest<ProfileResponse, AuthApi> {
    final Auth auth;

    public ProfileRequest(Auth auth) {
        super(ProfileResponse.class, AuthApi.class);
        this.auth = auth;
    }

    @Override
    public ProfileResponse loadDataFromNetwork() throws Exception {
        return getService().getProfile(auth);
    }
}
