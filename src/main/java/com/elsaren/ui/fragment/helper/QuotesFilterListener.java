/*
 * Receives the filter manager each time the quotes filter changes.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.util.QuotesFilterManager;

public interface QuotesFilterListener {
    void onFilterChanged(QuotesFilterManager manager);
}
