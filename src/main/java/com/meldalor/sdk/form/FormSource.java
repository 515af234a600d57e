/*
 * Lists the form kinds; CaptchaFetcher chooses its captcha endpoint by these values.
 */
package com.meldalor.sdk.form;

public enum FormSource {
	REGISTRATION_BLUE,
	CHANGE_PASSWORD_BLUE,
	RESTORE_PASSWORD_BLUE,
	PAYMENT,
	TICKET
}
