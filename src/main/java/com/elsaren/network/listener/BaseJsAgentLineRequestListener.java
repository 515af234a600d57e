/*
 * Fixes the host catalog key to "js_phone_line", so URL fallback and index resets act on that
 * host, while all response handling stays in the parent.
 */
package com.elsaren.network.listener;

import android.content.Context;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.octo.android.robospice.SpiceManager;

public abstract class BaseJsAgentLineRequestListener<T extends BaseJsAgentResponse> extends AbstractJsAgentRequestListener<T> {
	public BaseJsAgentLineRequestListener(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager) {
		super(context, spiceManager, authSpiceManager);
	}

	@Override
	public String getHostName() {
		return "js_phone_line";
	}
}
