package com.meldalor.sdk.flavor_specific.blue.registration.response;

import com.meldalor.sdk.form.model.Form;

/**
 * Answer to a submitted registration or password form; the form holds the next step, or the
 * fields with their errors when validation failed.
 */
public class RegistrationSubmitFormResponse extends BaseRegistrationResponse {

    private Form form;

    public Form getForm() {
        return form;
    }
}
