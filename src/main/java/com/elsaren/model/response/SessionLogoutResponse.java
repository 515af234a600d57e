/*
 * Maps the logout answer, exposing the fsid the server reports as deleted under the "deletedfsid"
 * key alongside the base response fields.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionLogoutResponse extends BaseJsAgentResponse implements Serializable {
    @SerializedName("deletedfsid")
    private String deletedFsid;

    public String getDeletedFsid() {
        return deletedFsid;
    }
}
