/*
 * Sort orders: by time, by sport kind, or none.
 */
package com.elsaren.util;

public enum SortType {
    BY_TIME, BY_SPORT_KIND, NONE
}
