/*
 * Gives access to the implementer's radio bar.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.ui.view.RadioBar;

public interface RadioFragment {
    RadioBar getRadioBar();
}
