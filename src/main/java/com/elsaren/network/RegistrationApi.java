/*
 * Declares the POST that fetches the registration form; its body and reply types are nested in
 * RegistrationFormRequest.
 */
package com.elsaren.network;

import com.elsaren.network.request.RegistrationFormRequest;

import retrofit.http.Body;
import retrofit.http.POST;

public interface RegistrationApi {
    @POST("/reg/register/form")
    RegistrationFormRequest.Response getForm(@Body RegistrationFormRequest.Body body);
}
