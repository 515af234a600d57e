package com.elsaren.model.core;

import android.support.annotation.NonNull;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.profile.Auth;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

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
    /**
     * Written as the session id current when the body is sent, so a request sent again after the
     * session was renewed carries the new one.
     */
    @JsonAdapter(CurrentFsid.class)
    private final String fsid;

    public BaseJsAgentRequestBody(@NonNull Auth auth) {
        this.clientId = auth.getClientCode();
        this.sysId = SYS_ID;
        this.fsid = MeldalorApplication.getAuthManager().getFsid();
    }

    static class CurrentFsid extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(MeldalorApplication.getAuthManager().getFsid());
        }

        @Override
        public String read(JsonReader in) throws IOException {
            return in.nextString();
        }
    }

    /**
     * Addressee of an operation; an empty recipient stands for the client's own account.
     */
    public static class Recipient {
    }
}
