/*
 * Fetches a captcha image for a form, choosing the provider endpoint by the form's source. The
 * blue registration, password change and password restore sources need the session id; payment
 * captchas need none.
 */
package com.meldalor.sdk.form;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.meldalor.sdk.FonProvider;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

public class CaptchaFetcher {
	private final FonProvider provider;
	private final FormSource source;
	private final @Nullable String sid;
	private final ViewMeta viewMeta;

	CaptchaFetcher(FonProvider provider, FormSource source, @Nullable String sid, ViewMeta viewMeta) {
		this.provider = provider;
		this.source = source;
		this.sid = sid;
		this.viewMeta = viewMeta;
	}

	/**
	 * The Single is cold: no request starts before subscription, and each subscription dispatches
	 * again and forwards the provider's result to the observer.
	 */
	public Single<Bitmap> fetch() {
		return new Single<Bitmap>() {
			@Override
			protected void subscribeActual(SingleObserver<? super Bitmap> observer) {
				switch (source) {
					case REGISTRATION_BLUE:
						// The assert only checks when assertions are enabled; otherwise a null sid
						// is passed on to the provider.
						assert sid != null;
						provider.flavorSpecific()
								.blue()
								.registration()
								.captcha(sid)
								.subscribe(observer);
						break;
					case CHANGE_PASSWORD_BLUE:
						assert sid != null;
						provider.flavorSpecific()
								.blue()
								.passwordChange()
								.captcha(sid)
								.subscribe(observer);
						break;
					case RESTORE_PASSWORD_BLUE:
						assert sid != null;
						provider.flavorSpecific()
								.blue()
								.passwordRestore()
								.captcha(sid)
								.subscribe(observer);
						break;
					case PAYMENT:
						provider.deposit()
								.captcha()
								.subscribe(observer);
						break;
					// Ticket forms and any other source report an IllegalArgumentException to the
					// observer instead of throwing.
					case TICKET:
					default:
						observer.onError(new IllegalArgumentException("Cannot fetch captcha by source \"" + source + "\""));
				}
			}
		};
	}
}
