/*
 * Dispatches RoboSpice callbacks for server responses that report problems through a server-error
 * field or an Error object, always against the "mobile" host in the host catalog. A successful
 * callback resets that host's URL index and then takes the first matching case: empty body, server
 * error, Error object, or success(). A failed callback either leaves a retry to the subclass or
 * reports the failure. Error objects reach the subclass through fail() unless
 * handleErrorResponse() claims them.
 */
package com.elsaren.network.listener;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class BaseErrorReturningRequestListener<T extends BaseServerResponse> implements RequestListener<T> {
	final Context context;

	public BaseErrorReturningRequestListener(final Context context) {
		this.context = context;
	}


	@CallSuper
	@Override
	public void onRequestFailure(final SpiceException spiceException) {
		if (spiceException instanceof NoNetworkException) {
			handleNoConnection();
		} else {
			// retry() runs only when a next URL exists; without one, or when retry() returns
			// false, the exception is logged, a toast is shown and the index is reset.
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
		// Unlike BaseRequestListener, no onRequestComplete() hook exists here, and a null result
		// is reported through handleNetworkException().
		MeldalorApplication.getHostCatalog().resetUrlIndex("mobile");

		if (result == null) {
			handleNetworkException(new SpiceException("Empty response"));
		} else if (result.getServerError() != null) {
			failServerError(result);
		} else if (result.getError() != null) {
			if (!handleErrorResponse(result)) {
				fail(result.getError());
			}
		} else {
			success(result);
		}
	}

	public abstract boolean retry();

	public void failServerError(T result) {
		DeviceInfoUtils.logException(new NonfatalException(result));
		Toast.makeText(context, context.getString(R.string.error_ServerError), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Return true to claim the Error object; the default false hands it to fail().
	 */
	public boolean handleErrorResponse(T response) {
		return false;
	}


	public void handleError(com.elsaren.model.core.Error error) {
		final StringBuilder errorText = new StringBuilder();
		// With a null message and an id of 7, the dialog text is the general error string followed
		// by " - 7".
		if (error.getMessage() == null) {
			errorText.append(context.getString(R.string.general_Error)).append(" - ").append(error.getId());
		} else {
			errorText.append(error.getMessage());
		}
		// cancelable(false) means back presses and taps outside do not close the dialog.
		new MaterialDialog.Builder(context)
				.title(context.getResources().getString(R.string.general_Attention))
				.content(errorText.toString())
				.positiveText(context.getResources().getString(R.string.general_Ok))
				.cancelable(false)
				.show();
	}

	public void handleNoConnection() {
		Toast.makeText(context, R.string.error_NoInternetConnection, Toast.LENGTH_SHORT).show();
	}

	public void handleNetworkException(final SpiceException spiceException) {
		Toast.makeText(context, R.string.error_ServerError, Toast.LENGTH_SHORT).show();
	}

	public abstract void fail(com.elsaren.model.core.Error error);

	public abstract void success(final T responseDto);
}
