package com.meldalor.sdk.flavor_specific.red.registration.callback;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

/**
 * Interface that provide any next state
 * @param <T> - any form data type extending PasswordManagementFormData
 */
public interface StateCallback<T extends PasswordManagementFormData> {

    /**
     * call when next state will be requested
     * @param obj - next state
     */
    void requestNext(final T obj);
}
