package com.meldalor.sdk.form.response;

import android.support.annotation.Nullable;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.form.model.Form;

/**
 * Contains information about the form required by the user, or about the server error <br> </br>
 */
public class FormResponse extends BaseJsAgentResponse {

    /**
     * Form payload together with the version and optional session id. The error state comes from
     * the base response.
     */
    private String formVersion;
    private Form form;
    @Nullable
    private String sid;

    //region Getters
    @Nullable
    public String getSid() {
        return sid;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public Form getForm() {
        return form;
    }
    //endregion
}
