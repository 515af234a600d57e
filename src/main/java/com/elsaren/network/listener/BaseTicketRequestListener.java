/*
 * Listens for ticket responses on the "js" host and inherits all of its error handling from the
 * parent.
 */
package com.elsaren.network.listener;

import android.content.Context;

import com.elsaren.model.core.BaseTicketResponse;
import com.octo.android.robospice.SpiceManager;

public abstract class BaseTicketRequestListener<T extends BaseTicketResponse> extends BaseJsAgentRequestListener<T> {
	private final Context context;
	private final SpiceManager spiceManager;

	public BaseTicketRequestListener(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager) {
		super(context, spiceManager, authSpiceManager);
		this.context = context;
		this.spiceManager = spiceManager;
	}

	/**
	 * Returning false sends every error code other than 0, the auth codes and the login-attempt
	 * code to handleError().
	 */
	@Override
	protected boolean tryToHandle(final T result) {
		return false;
	}
}
