/*
 * Holds an int subject and a Bundle of arguments, both set once in the constructor and read
 * through getters.
 */
package com.meldalor.sdk.core;

import android.os.Bundle;

public abstract class AbstractMessage {

    protected final Bundle args;
    protected final int subject;

    public AbstractMessage(final int subject, final Bundle args) {
        this.subject = subject;
        this.args = args;
    }

    public int getSubject() {
        return subject;
    }

    public Bundle getArgs() {
        return args;
    }
}
