/*
 * Binds an ApiHandle to the provider while reporting no server name.
 */
package com.meldalor.sdk;

public class LineFullHandle extends ApiHandle {

    LineFullHandle(FonProvider api) {
        super(api);
    }

    @Override
    protected String serverName() {
        return null;
    }
}
