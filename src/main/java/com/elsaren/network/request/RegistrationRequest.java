/*
 * Builds and runs the HTTP calls for a server-side registration flow: fetching a registration,
 * change-password or restore-password form, fetching a captcha image, and submitting each form.
 * Static factories set the request's Type and the fields that type needs, and loadDataFromNetwork
 * switches on Type to pick the HTTP method, path and body. Every URL starts with the shared static
 * baseUrl, so setBaseUrl has to run before any request loads. Responses come back as subclasses of
 * BaseRegistrationResponse: FormResponse or RegistrationResponse are parsed from JSON, while
 * CaptchaResponse wraps a downloaded Bitmap.
 */
package com.elsaren.network.request;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.RegistrationForm;
import com.elsaren.model.profile.general.Form;
import com.elsaren.util.AuthManager;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationRequest extends OkHttpSpiceRequest<RegistrationRequest.BaseRegistrationResponse> {
    /**
     * Chosen by the factory method; it decides which branch of loadDataFromNetwork runs and which
     * path segment is used.
     */
    private Type type;
    private String sid;
    private String formVersion;
    private String action;
    /**
     * Submitted form field values; the three submit branches copy them into the request body.
     */
    private Map<String, Object> values;
    /**
     * Sent as the "platform" value in every form and submit request, but not in the captcha
     * request.
     */
    private static final String PLATFORM = "mobile_android";

    public RegistrationRequest() {
        // Declares the base response type to the spice framework, so each subtype that
        // loadDataFromNetwork returns fits it.
        super(BaseRegistrationResponse.class);
    }

    public static RegistrationRequest retrieveForm() {
        // Only the type is set, so sid, formVersion, action and values stay null and the
        // "formVersion" entry is sent with a null value.
        RegistrationRequest request = new RegistrationRequest();
        request.type = Type.RETRIEVE_FORM;
        return request;
    }

    public static RegistrationRequest retrieveCaptcha(String sid) {
        RegistrationRequest request = new RegistrationRequest();
        // The sid ties the captcha image to the same session as the form that goes with it.
        request.type = Type.RETRIEVE_CAPTCHA;
        request.sid = sid;
        return request;
    }

    public static RegistrationRequest register(String sid, String formVersion, String action, Map<String, Object> values) {
        RegistrationRequest request = new RegistrationRequest();
        request.type = Type.REGISTER;
        request.sid = sid;
        request.formVersion = formVersion;
        request.action = action;
        request.values = values;
        // With a non-null map, a refcode from the AuthManager is put under "query1" straight into
        // the caller's own map, because the request keeps that same reference rather than a copy.
        if (request.values!=null) {
            AuthManager authManager = MeldalorApplication.getAuthManager();
            if (authManager.getRefcode() != null)
                request.values.put("query1", authManager.getRefcode());
        }
        return request;
    }

    public static RegistrationRequest retrieveChangePasswordForm(String formVersion) {
        // The caller's formVersion is sent with the form request, unlike retrieveForm, which sends
        // null.
        RegistrationRequest request = new RegistrationRequest();
        request.type = Type.RETRIEVE_CHANGE_PASSWORD_FORM;
        request.formVersion = formVersion;
        return request;
    }

    public static RegistrationRequest changePassword(String sid, String formVersion, String action, Map<String, Object> values) {
        // Same shape as register, but no refcode is added to the values.
        RegistrationRequest request = new RegistrationRequest();
        request.type = Type.CHANGE_PASSWORD;
        request.sid = sid;
        request.formVersion = formVersion;
        request.action = action;
        request.values = values;
        return request;
    }

    public static RegistrationRequest retrieveRestorePasswordForm(String formVersion) {
        RegistrationRequest request = new RegistrationRequest();
        request.type = Type.RETRIEVE_RESTORE_PASSWORD_FORM;
        request.formVersion = formVersion;
        return request;
    }

    public static RegistrationRequest restorePassword(String sid, String formVersion, String action, Map<String, Object> values) {
        // Like changePassword, this only stores its arguments; the restore path comes from Type
        // unless an action is given.
        RegistrationRequest request = new RegistrationRequest();
        request.type = Type.RESTORE_PASSWORD;
        request.sid = sid;
        request.formVersion = formVersion;
        request.action = action;
        request.values = values;
        return request;
    }

    public Type getType() {
        return type;
    }

    @Override
    public BaseRegistrationResponse loadDataFromNetwork() throws Exception {
        BaseRegistrationResponse result = null;
        // Each case builds a GenericHttpRequest against a client picked by the host catalog's
        // proxy setting for "reg". Only the body and how the reply is read differ between cases.
        switch (type) {
            case RETRIEVE_FORM:
            case RETRIEVE_CHANGE_PASSWORD_FORM:
            case RETRIEVE_RESTORE_PASSWORD_FORM:
                // The three form-fetch types share this branch; only their path segment differs.
                FormResponse formResponse = new GenericHttpRequest.Builder()
                        .setClient(AbstractRetrofitSpiceService.getOkHttpClient(MeldalorApplication.getHostCatalog().shouldUseProxy("reg")))
                        .setUrl(new URL(baseUrl + type.getPathSegment()))
                        .setRequestMethod(GenericHttpRequest.RequestMethod.POST)
                        .setValues(new HashMap<String, String>() {
                            {
                                put("lang", DeviceInfoUtils.LANG_ISO2);
                                put("platform", PLATFORM);
                                put("formVersion", formVersion);
                            }
                        })
                        .build().getFromJson(new TypeToken<FormResponse>() {
                }.getType());

                result = formResponse;
                break;
            case REGISTER:
            case CHANGE_PASSWORD:
            case RESTORE_PASSWORD:
                RegistrationResponse regResponse = new GenericHttpRequest.Builder()
                        .setClient(AbstractRetrofitSpiceService.getOkHttpClient(MeldalorApplication.getHostCatalog().shouldUseProxy("reg")))
                        .setUrl(new URL(baseUrl + (TextUtils.isEmpty(action) ? type.getPathSegment() : action)))
                        .setRequestMethod(GenericHttpRequest.RequestMethod.POST)
                        .setValues(new HashMap<String, Object>() {
                            {
                                // The caller's values go in first, so the fixed keys put after
                                // them overwrite any entries with the same names, such as a "sid"
                                // inside values.
                                putAll(values);
                                put("formVersion", formVersion);
                                put("lang", DeviceInfoUtils.LANG_ISO2);
                                put("platform", PLATFORM);
                                put("sid", sid);
                            }
                        })
                        .build().getFromJson(new TypeToken<RegistrationResponse>() {
                }.getType());

                result = regResponse;
                break;
            case RETRIEVE_CAPTCHA:
                // The captcha is the only GET call. Its reply is decoded as an image instead of
                // JSON, and sid is the only value sent.
                Bitmap image = new GenericHttpRequest.Builder()
                        .setClient(AbstractRetrofitSpiceService.getOkHttpClient(MeldalorApplication.getHostCatalog().shouldUseProxy("reg")))
                        .setUrl(new URL(baseUrl + type.getPathSegment()))
                        .setRequestMethod(GenericHttpRequest.RequestMethod.GET)
                        .setValues(new HashMap<String, String>() {
                            {
                                put("sid", sid);
                            }
                        })
                        .build().getAsBitmap();

                // The wrapper is built on the client, so its inherited sid and other base fields
                // are never filled from the server.
                result = new CaptchaResponse(image);
                break;
        }

        return result;
    }

    /**
     * Shared by every instance, so one setBaseUrl call affects all later requests.
     */
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        RegistrationRequest.baseUrl = baseUrl;
    }

    /**
     * Common parent for all replies, which adds the session id the server returns.
     */
    public static class BaseRegistrationResponse extends BaseServerResponse {
        private String sid;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        /**
         * The numeric codes are not contiguous (27 and 28 follow 13), so compare them by constant
         * and never by range or order.
         */
        public static class Result {
            public static final int S_OK = 0;
            public static final int S_BAD_REQUEST = 1;
            public static final int S_SERVICE_UNAVAILABLE = 2;
            public static final int S_NOT_AUTHORIZED = 3;
            public static final int S_PERMISSION_DENIED = 4;
            public static final int S_META_CHANGED = 5;
            public static final int S_VALIDATION_FAILED = 6;
            public static final int S_PROCESS_NEW_FORM = 7;
            public static final int S_CONFIRMATION_FAILED = 8;
            public static final int S_ATTEMPTS_LIMIT_EXCEEDED = 9;
            public static final int S_TICKET_EXISTS = 27;
            public static final int S_NOT_SUPPORTED = 10;
            public static final int S_REDIRECTION = 11;
            public static final int S_AUTH_ERROR_DENIED = 12;
            public static final int S_SID_NOT_FOUND = 13;
            public static final int S_REQUESTS_LIMIT_EXCEEDED = 28;

            /**
             * Holds one of the S_ constants above when the server sends a known value.
             */
            private int code;
            private String errorId;

            /**
             * Filled from the JSON key "desc" instead of "description".
             */
            @SerializedName("desc")
            private String description;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getErrorId() {
                return errorId;
            }

            public void setErrorId(String errorId) {
                this.errorId = errorId;
            }
        }
    }

    public static class RegistrationResponse extends BaseRegistrationResponse {
        /**
         * Filled from the JSON key "fieldsSet".
         */
        @SerializedName("fieldsSet")
        private List<RegistrationForm.Field> fields;
        private Form form;
        /**
         * A primitive, so it stays 0 when the JSON omits it.
         */
        private int resendPossibleIn;
        private String clientId;
        private String password;
        private String message;

        public List<RegistrationForm.Field> getFields() {
            return fields;
        }

        public Form getForm() {
            return form;
        }

        public int getResendPossibleIn() {
            return resendPossibleIn;
        }

        public String getClientId() {
            return clientId;
        }

        public String getPassword() {
            return password;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class CaptchaResponse extends BaseRegistrationResponse {
        private Bitmap captcha;

        public CaptchaResponse(@NonNull Bitmap captcha) {
            this.captcha = captcha;
        }

        public Bitmap getCaptcha() {
            return captcha;
        }
    }

    public static class FormResponse extends BaseRegistrationResponse {
        /**
         * The form version the server sent along with the form.
         */
        private String formVersion;
        private Form form;

        public String getFormVersion() {
            return formVersion;
        }

        public void setFormVersion(String formVersion) {
            this.formVersion = formVersion;
        }

        public Form getForm() {
            return form;
        }

        public void setForm(Form form) {
            this.form = form;
        }
    }

    /**
     * Each constant carries a path that is appended to baseUrl. The submit types use it only when
     * no action is given.
     */
    public enum Type {
        RETRIEVE_FORM( "/api/reg/register/form"                    ),
        RETRIEVE_CAPTCHA( "/api/reg/image"                         ),
        REGISTER("/api/reg/register"                               ),
        RETRIEVE_CHANGE_PASSWORD_FORM( "/api/reg/change/form"      ),
        CHANGE_PASSWORD("/api/reg/change"                          ),
        RETRIEVE_RESTORE_PASSWORD_FORM( "/api/reg/restore/form"    ),
        RESTORE_PASSWORD("/api/reg/restore"                        );

        private String pathSegment;

        Type(String pathSegment) {
            this.pathSegment = pathSegment;
        }

        public String getPathSegment() {
            return pathSegment;
        }
    }
}
