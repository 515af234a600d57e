/*
 * Handles RoboSpice callbacks for requests whose responses carry an integer error code, turning
 * each outcome into a toast, a session refresh and retry, or a call to success(). Both callbacks
 * first run onRequestComplete(). On success the host catalog's URL index for getHostName() is
 * reset. On a failure with a network present, the catalog is asked for a next URL and the
 * subclass's retry() decides whether to try again. Subclasses supply the host name, retry() and
 * success(), and may claim error codes through tryToHandle().
 */
package com.elsaren.network.listener;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.host_fetch.HostCatalog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class AbstractJsAgentRequestListener<T extends BaseJsAgentResponse> implements RequestListener<T> {
	private final Context context;
	private final SpiceManager spiceManager;
	private final SpiceManager authSpiceManager;

	public AbstractJsAgentRequestListener(final Context context, final SpiceManager spiceManager, final SpiceManager authSpiceManager) {
		this.context = context;
		this.spiceManager = spiceManager;
		this.authSpiceManager = authSpiceManager;
	}


	@CallSuper
	@Override
	public void onRequestSuccess(final T result) {
		// The reset runs before the null check, so even an empty response resets the URL index for
		// this host.
		MeldalorApplication.getHostCatalog().resetUrlIndex(getHostName());
		onRequestComplete();
		if (result == null) {
			handleNetworkException(new SpiceException("Empty response"));
			return;
		}

		// Stays false for code 0; for other codes the chosen handler's return value decides, so
		// the default handleError(), which returns false, still lets success() run after its
		// toast.
		boolean successHandled = false;

		switch (result.getErrorCode()) {
			case 0:
				successHandled = false;
				break;
			// authorization errors
			case BaseJsAgentResponse.ERR_AUTH:
			case BaseJsAgentResponse.ERR_INVALID_CLIENT_ID:
			case BaseJsAgentResponse.ERR_INVALID_SESSION_ID:
				// handleAuthError() returns true at once, so success() is skipped and the request
				// is only repeated through retry() once the session update succeeds.
				successHandled = handleAuthError();
				break;
			// too many login attempts
			case BaseJsAgentResponse.ERR_TOO_MANY_LOGIN_ATTEMPTS:
				successHandled = handleTooManyLoginAttemptsError();
				break;
			default:
				successHandled = tryToHandle(result);

				// When tryToHandle() claims the result, successHandled stays true, so
				// success() is skipped after a subclass handled the code.
				if (!successHandled)
					successHandled = handleError(result);
		}

		if (!successHandled) {
			success(result);
		}
	}

	protected boolean tryToHandle(final T result) {
		return false;
	}


	@CallSuper
	@Override
	public void onRequestFailure(final SpiceException spiceException) {
		onRequestComplete();

		if (spiceException instanceof NoNetworkException) {
			handleNoConnection();
		} else {
			final String nextUrl = MeldalorApplication.getHostCatalog().getNextUrl(getHostName());
			// retry() is only reached when the catalog returns a non-empty next URL; if there is
			// none, or retry() returns false, the exception is logged, a toast is shown and the
			// index is reset for later requests.
			if (TextUtils.isEmpty(nextUrl) || !retry()) {
				DeviceInfoUtils.logException(spiceException);
				handleNetworkException(spiceException);

				MeldalorApplication.getHostCatalog().resetUrlIndex(getHostName());
			}
		}
	}


	@HostCatalog.Server
	public abstract String getHostName();

	public boolean handleError(final T result) {
		Toast.makeText(context, String.format(context.getString(R.string.error_ErrorFmt), result.getErrorCode(), result.getErrorMessage()), Toast.LENGTH_SHORT).show();
		return false;
	}

	public void handleNoConnection() {
		Toast.makeText(context, R.string.error_NoInternetConnection, Toast.LENGTH_SHORT).show();
	}

	public void handleNetworkException(final SpiceException spiceException) {
		Toast.makeText(context, R.string.error_ServerError, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true whatever retry() returns, so a caller using this skips success().
	 */
	public boolean handleDuplicateRandomValueError() {
		retry();
		return true;
	}

	public boolean handleAuthError() {
		// The onFail() branch does nothing, so a failed session update shows no message and the
		// request is not repeated.
		new AuthSessionUpdater() {
			@Override
			public void onSuccess() {
				AbstractJsAgentRequestListener.this.retry();
			}

			@Override
			public void onFail() {
			}
		}.update(context, authSpiceManager);
		return true;
	}

	public boolean handleTooManyLoginAttemptsError() {
		Toast.makeText(context, R.string.error_ExceededPasswordAttempts, Toast.LENGTH_SHORT).show();
		return true;
	}

	public abstract boolean retry();

	public abstract void success(final T responseDto);

	public void onRequestComplete() {

	}
}
