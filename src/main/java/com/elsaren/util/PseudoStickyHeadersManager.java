/*
 * Turns off the sticky-header behaviour of StickyHeadersManager: hasHeaders returns false, each
 * item serves as its own header, and any two headers, including null ones, are reported as equal.
 */
package com.elsaren.util;

import android.support.annotation.Nullable;

import java.util.List;

public class PseudoStickyHeadersManager<I> extends StickyHeadersManager<I, Object> {

    public PseudoStickyHeadersManager(List<I> items) {
        super(items);
    }

    @Override
    protected boolean hasHeaders() {
        return false;
    }

    @Override
    protected Object composeHeader(Object item) {
        return item;
    }

    @Override
    protected boolean areHeadersEqual(@Nullable Object oldHeader, @Nullable Object newHeader) {
        return true;
    }
}
