package com.elsaren.model.core;

import android.support.annotation.NonNull;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.profile.Auth;

/**
 * Body of a signed JS Agent request: the client's account, the system id and the session id of the
 * current login. Subclasses add their own fields and sign with the same Auth.
 */
public abstract class BaseJsAgentRequestBody extends BaseSignedRequestBody {

    /**
     * System id of this client application, the same for every request.
     */
    private static final int SYS_ID = 4;

    private final long clientId;
    private final int sysId;
    private final String fsid;

    public BaseJsAgentRequestBody(@NonNull Auth auth) {
        this.clientId = auth.getClientCode();
        this.sysId = SYS_ID;
        this.fsid = MeldalorApplication.getAuthManager().getFsid();
    }

    /**
     * Addressee of an operation; an empty recipient stands for the client's own account.
     */
    public static class Recipient {
    }
}
