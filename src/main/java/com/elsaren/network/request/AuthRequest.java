/*
 * Sends the given Auth to the authentication service and returns its AuthResponse, through a
 * RoboSpice Retrofit request.
 */
package com.elsaren.network.request;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.AuthResponse;
import com.elsaren.network.AuthApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AuthRequest extends RetrofitSpiceRequest<AuthResponse, AuthApi> {

    /**
     * Held as given and passed unchanged to getAuth when the request runs.
     */
    final Auth auth;

    public AuthRequest(Auth auth) {
        super(AuthResponse.class, AuthApi.class);
        this.auth = auth;
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        return getService().getAuth(auth);
    }
}
