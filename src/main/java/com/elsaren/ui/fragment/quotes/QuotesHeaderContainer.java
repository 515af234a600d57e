/*
 * Supplies the foreground and background views that make up a quotes header.
 */
package com.elsaren.ui.fragment.quotes;

import android.view.View;

public interface QuotesHeaderContainer {

    public View getForegroundView();

    public View getBackgroundView();

}
