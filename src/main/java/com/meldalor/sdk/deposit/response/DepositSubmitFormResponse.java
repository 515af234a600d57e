package com.meldalor.sdk.deposit.response;

import com.meldalor.sdk.form.model.Field;
import com.meldalor.sdk.form.model.Form;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to a submitted deposit form: a next form, a location to go to, or the fields that failed
 * validation. An external form is not posted; its response only carries the URL to open.
 */
public class DepositSubmitFormResponse extends BaseDepositResponse {

    private String location;

    private Form form;

    @SerializedName("items")
    private List<Field> fields;

    private String externalGETUrl;

    public DepositSubmitFormResponse() {
    }

    public DepositSubmitFormResponse(String externalGETUrl) {
        this.externalGETUrl = externalGETUrl;
    }

    public String getLocation() {
        return location;
    }

    public Form getForm() {
        return form;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Set only for external forms, which the user fills in on the payment system's page.
     */
    public String getExternalGETUrl() {
        return externalGETUrl;
    }
}
