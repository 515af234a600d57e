/*
 * Two-state flag, OPEN or CLOSE, for a time filter.
 */
package com.elsaren.util;

public enum TimeFilterState {
    OPEN,
    CLOSE
}
