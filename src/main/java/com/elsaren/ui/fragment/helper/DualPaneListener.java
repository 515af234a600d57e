/*
 * Asks the implementer to hide the extra pane of its layout.
 */
package com.elsaren.ui.fragment.helper;

public interface DualPaneListener {
    void hideExtraPane();
}
