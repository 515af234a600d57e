/*
 * Single no-argument notification hook that passes no data and returns nothing.
 */
package com.elsaren.util.listeners;

public interface Callback {
    void onCallback();
}
