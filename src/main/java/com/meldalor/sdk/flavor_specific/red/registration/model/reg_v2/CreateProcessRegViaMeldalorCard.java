/*
 * Registration form built from a card number and passport data; the card number goes into cardUid,
 * and the passport values fill their paired fields through the base setters.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class CreateProcessRegViaMeldalorCard extends PasswordManagementFormData {

    public CreateProcessRegViaMeldalorCard(String cardNumber, String passportNumber, long passportTimestampMillis) {
        setCardNumber(cardNumber);
        setPassportNumber(passportNumber);
        setPassportTimestampMillis(passportTimestampMillis);
    }
}
