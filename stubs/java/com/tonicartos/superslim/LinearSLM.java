/*
 * Stand-in for superslim's LinearSLM (com.tonicartos.superslim, TonicArtos SuperSLiM).
 * Not served here. Only the id naming the linear section layout is used by the app.
 */
package com.tonicartos.superslim;

public final class LinearSLM {

    /** Section layout id of the linear layout, the only kind this stand-in lays out. */
    public static final int ID = 1;

    private LinearSLM() {
    }
}
