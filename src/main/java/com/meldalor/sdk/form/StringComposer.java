package com.meldalor.sdk.form;

import com.meldalor.sdk.form.model.Field;

/**
 * Supplies the validation messages a form shows, in the app's own words and language.
 */
public interface StringComposer {

    CharSequence errMandatoryField(Field field);

    CharSequence errValueTooShort(Field field, int length, int minLength);

    CharSequence errValueTooLong(Field field, int length, int maxLength);
}
