/*
 * Turns RoboSpice callbacks for server responses into toasts or a call to success(), using the
 * "mobile" host in the host catalog. A success first resets that host's URL index and runs
 * onRequestComplete(), then checks in order for an empty body, a server error, an Error object and
 * a non-zero result code. A failure either leaves a retry to the subclass when the catalog has a
 * next URL, or logs and reports the exception.
 */
package com.elsaren.network.listener;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class BaseRequestListener<T extends BaseServerResponse> implements RequestListener<T> {
	final Context context;

	public BaseRequestListener(final Context context) {
		this.context = context;
	}


	@CallSuper
	@Override
	public void onRequestFailure(final SpiceException spiceException) {
		onRequestComplete();

		if (spiceException instanceof NoNetworkException) {
			handleNoConnection();
		} else {
			final String nextUrl = MeldalorApplication.getHostCatalog().getNextUrl("mobile");
			if (TextUtils.isEmpty(nextUrl) || !retry()) {
				DeviceInfoUtils.logException(spiceException);
				handleNetworkException(spiceException);

				MeldalorApplication.getHostCatalog().resetUrlIndex("mobile");
			}
		}
	}


	@CallSuper
	@Override
	public void onRequestSuccess(final T result) {
		MeldalorApplication.getHostCatalog().resetUrlIndex("mobile");
		onRequestComplete();

		if (result == null) {
			handleNetworkException(new SpiceException("Response body is empty"));
		} else if (result.getServerError() != null) {
			handleServerError(result);
		} else if (result.getError() != null) {
			// The Error branch never calls success(), and the booleans returned by
			// handleAuthError() and handleGeneralError() are ignored here.
			if (result.getError().getId() == 1) {
				handleAuthError();
			} else {
				handleGeneralError(result);
			}
		} else if (result.getResult() != null && result.getResult().getCode() != 0) {
			// Result code 3 shares the auth handler, whose default returns false, so the
			// wrong-login toast is followed by success(). Any other non-zero code goes to
			// handleErroneousResult(), and success() also runs when that returns false.
			if (result.getResult().getCode() == 3) {
				if (!handleAuthError()) {
					success(result);
				}
			} else {
				if (!handleErroneousResult(result)) {
					success(result);
				}
			}
		} else {
			success(result);
		}
	}

	public void handleServerError(final T result) {
		DeviceInfoUtils.logException(new NonfatalException(result));
		// For id "12" and server error "Timeout", the toast is error_ErrorFmt filled with 12 and
		// "Timeout". A non-empty id must be numeric, since Integer.parseInt() throws
		// NumberFormatException otherwise.
		Toast.makeText(context, TextUtils.isEmpty(result.getId()) ? context.getString(R.string.error_ServerError) : String.format(context.getString(R.string.error_ErrorFmt), Integer.parseInt(result.getId()), result.getServerError()), Toast.LENGTH_SHORT).show();
	}

	public void handleNoConnection() {
		Toast.makeText(context, R.string.error_NoInternetConnection, Toast.LENGTH_SHORT).show();
	}

	public void handleNetworkException(final SpiceException spiceException) {
		Toast.makeText(context, R.string.error_ServerError, Toast.LENGTH_SHORT).show();
	}

	public boolean handleAuthError() {
		Toast.makeText(context, context.getString(R.string.error_WrongLoginOrPassword), Toast.LENGTH_SHORT).show();
		return false;
	}

	public boolean handleGeneralError(final T result) {
		Toast.makeText(context, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
		return false;
	}


	/**
	 * This is for errors inside non-error REST response.<br/>
	 * Called when the result code is non-zero and is not the auth error code
	 */
	public boolean handleErroneousResult(final T result) {
		return false;
	}

	public abstract boolean retry();

	public abstract void success(final T responseDto);

	public void onRequestComplete() {

	}
}
