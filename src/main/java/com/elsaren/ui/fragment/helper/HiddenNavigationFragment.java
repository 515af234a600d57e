/*
 * A marker with no methods; implementers are recognized by their type alone.
 */
package com.elsaren.ui.fragment.helper;

public interface HiddenNavigationFragment {
}
