/*
 * Builds a signed request for a page of at most maxCount account operations, optionally anchored
 * to an operation received earlier.
 */
package com.meldalor.sdk.history.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.history.response.HistoryResponse;
import com.meldalor.sdk.util.Signer;

public class HistoryRequestBody extends BaseJsAgentRequestBody {
    private final transient SignModule signModule;
    private final transient String password;

    private final Long saldoId;
    private final Long transId;
    private final int  maxCount;

    public HistoryRequestBody(@NonNull SignModule signModule, @NonNull long clientId,
            @NonNull String fsid, @NonNull String password,
            @Nullable HistoryResponse.Operation lastOperation, int maxCount) {
        // No device info is passed to the base body here, unlike the detail requests, which take
        // it from the caller.
        super(clientId, fsid, null);
        this.signModule = signModule;
        this.password = password;
        this.maxCount = maxCount;

        // Without a previous operation both anchors stay null. Otherwise that operation's saldo id
        // and id become saldoId and transId.
        if (lastOperation == null) {
            saldoId = null;
            transId = null;
        } else {
            saldoId = lastOperation.getSaldoId();
            transId = lastOperation.getId();
        }
    }

    @Override
    public HistoryRequestBody sign() {
        return Signer.sign(this, signModule.transformKey(password));
    }
}
