/*
 * Carries a single long time-filter value in a public field.
 */
package com.elsaren.util;

public class TimeFilterMessage {
    public long filterValue;
    public TimeFilterMessage(long filterValue) {
        this.filterValue = filterValue;
    }
}
