/*
 * Retrofit declarations that post an Auth body to obtain an auth response and the user profile.
 * Each call blocks until the parsed response arrives.
 */
package com.elsaren.network;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.AuthResponse;
import com.elsaren.model.response.ProfileResponse;

import retrofit.http.Body;
import retrofit.http.POST;

public interface AuthApi {
    @POST("/auth")
    AuthResponse getAuth(@Body Auth auth);

    @POST("/profile")
    ProfileResponse getProfile(@Body Auth auth);
}
