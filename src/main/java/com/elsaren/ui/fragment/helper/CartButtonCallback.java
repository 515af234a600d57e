/*
 * Three calls that set a cart button's visibility, bottom margin and transparency.
 */
package com.elsaren.ui.fragment.helper;

public interface CartButtonCallback {
    void setCartVisibility(boolean visible, boolean animated);
    void setCartMargins(int bottomMargin);
    void setCartTransparency(float transparency);
}
