/*
 * Handles RoboSpice callbacks for statistics responses whose error field is an int, showing toasts
 * and calling success() for code 0. Unlike the other listeners it does no host fallback or retry:
 * any failure other than a missing network is logged and reported at once.
 */
package com.elsaren.network.listener;

import android.content.Context;
import android.widget.Toast;

import com.elsaren.R;
import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class BaseStatsRequestListener<T extends BaseStatsResponse> implements RequestListener<T> {
	final Context context;

	public BaseStatsRequestListener(final Context context) {
		this.context = context;
	}


	@Override
	public void onRequestFailure(final SpiceException spiceException) {
		onRequestComplete();

		if (spiceException instanceof NoNetworkException) {
			handleNoConnection();
		} else {
			DeviceInfoUtils.logException(spiceException);
			handleNetworkException(spiceException);
		}
	}

	@Override
	public void onRequestSuccess(final T result) {
		onRequestComplete();
		// A null result returns early, so success() never receives null.
		if (result == null) {
			handleNetworkException(new SpiceException("Empty response"));
			return;
		}
		// The default handleError() returns false, so a non-zero code shows its toast and still
		// reaches success(); override it and return true to stop that.
		if (result.getError() != 0) {
			if (!handleError(result)) {
				success(result);
			}
		} else {
			success(result);
		}
	}

	public boolean handleError(final T result) {
		Toast.makeText(context, String.format(context.getString(R.string.error_ErrorFmt), result.getError(), result.getErrorMessage()), Toast.LENGTH_SHORT).show();
		return false;
	}

	public void handleNoConnection() {
		Toast.makeText(context, R.string.error_NoInternetConnection, Toast.LENGTH_SHORT).show();
	}

	public void handleNetworkException(final SpiceException spiceException) {
		Toast.makeText(context, R.string.error_ServerError, Toast.LENGTH_SHORT).show();
	}

	public abstract void success(final T result);

	public void onRequestComplete() {

	}
}
