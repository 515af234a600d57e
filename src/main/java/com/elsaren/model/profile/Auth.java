package com.elsaren.model.profile;

import java.io.Serializable;

/**
 * Account credentials: the numeric client code and its password. Sent as the body of the "mobile"
 * host calls and used as the key source for signing JS Agent requests.
 */
public class Auth implements Serializable {
    private final long clientCode;
    private final String password;

    public Auth(long clientCode, String password) {
        this.clientCode = clientCode;
        this.password = password;
    }

    public long getClientCode() {
        return clientCode;
    }

    public String getPassword() {
        return password;
    }
}
