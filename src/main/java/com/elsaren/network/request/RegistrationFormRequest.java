/*
 * Fetches the registration form from RegistrationApi. Each execution builds a new Body carrying
 * the device's two-letter language and an empty form version. The reply is read into the nested
 * Response, which adds a session id, a form version and the form to the common fields of
 * BaseServerResponse.
 */
package com.elsaren.network.request;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.RegistrationForm;
import com.elsaren.network.RegistrationApi;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RegistrationFormRequest extends RetrofitSpiceRequest<RegistrationFormRequest.Response, RegistrationApi> {

    public RegistrationFormRequest() {
        super(Response.class, RegistrationApi.class);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // A new Body is built on every call, so lang takes the value of DeviceInfoUtils.LANG_ISO2
        // at execution time rather than when the request was created.
        return getService().getForm(new Body());
    }

    public static class Body {
        private final String lang = DeviceInfoUtils.LANG_ISO2;
        private final String formVersion;

        public Body() {
            // This is always the empty string, because no constructor takes a version.
            this.formVersion = "";
        }

        public String getLang() {
            return lang;
        }

        public String getFormVersion() {
            return formVersion;
        }
    }

    public static class Response extends BaseServerResponse {
        private String sid;
        private String formVersion;
        private RegistrationForm form;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getFormVersion() {
            return formVersion;
        }

        public void setFormVersion(String formVersion) {
            this.formVersion = formVersion;
        }

        public RegistrationForm getForm() {
            return form;
        }

        public void setForm(RegistrationForm form) {
            this.form = form;
        }

    }
}
