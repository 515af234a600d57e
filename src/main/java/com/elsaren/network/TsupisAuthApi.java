/*
 * Calls for the registration and login service: fetching a captcha id, driving a server-side
 * process through its steps, changing a password, and opening a session by phone, mail or id.
 * Every process step posts the same TsupisProcessRequest.Body to /{target}/<step> and gets back a
 * ProcessState, so one body type and one result type serve every step.
 */
package com.elsaren.network;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.model.tsupis.Captcha;
import com.elsaren.model.tsupis.ProcessState;
import com.elsaren.network.tsupis.LogInRequest;
import com.elsaren.network.tsupis.TsupisPasswordChangeRequest;
import com.elsaren.network.tsupis.TsupisProcessRequest;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface TsupisAuthApi {
    /**
     * This is the only GET call, and it takes no arguments.
     */
    @GET("/captcha/getCaptchaId")
    Captcha getCaptchaId();

    /**
     * target is marked with RequestTarget and inserted without encoding, so a value containing
     * slashes expands into several path segments. The step name is always the last segment.
     */
    @POST("/{target}/createProcess")
    ProcessState createProcess(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    /**
     * Same request and result types as createProcess; only the endpoint differs.
     */
    @POST("/{target}/createProcessWithCaptcha")
    ProcessState createProcessWithCaptcha(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/getProcessState")
    ProcessState getProcessState(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/cancelProcess")
    ProcessState cancelProcess(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/resendSMS")
    ProcessState resendSMS(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/sendSmsCode")
    ProcessState sendSmsCode(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/sendPassport")
    ProcessState sendPassport(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/setPassword")
    ProcessState setPassword(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    @POST("/{target}/sendPhoneNumber")
    ProcessState sendPhoneNumber(@Path(value = "target", encode = false) @TsupisProcessRequest.RequestTarget String target, @Body TsupisProcessRequest.Body requestBody);

    /**
     * Unlike the process steps, the password change returns the generic BaseJsAgentResponse.
     */
    @POST("/client/changePassword")
    BaseJsAgentResponse changePassword(@Body TsupisPasswordChangeRequest.Body body);

    /**
     * The three login calls share LogInRequest.Body and SessionLoginResponse and differ only in
     * their path.
     */
    @POST("/session/loginByPhone")
    SessionLoginResponse loginByPhone(@Body LogInRequest.Body body);

    @POST("/session/loginByMail")
    SessionLoginResponse loginByMail(@Body LogInRequest.Body body);

    @POST("/session/loginById")
    SessionLoginResponse loginById(@Body LogInRequest.Body body);
}
