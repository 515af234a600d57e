/*
 * Keeps per-user UI state in serializable form, currently the cart state, which is typed as
 * MainCartFragment.State.
 */
package com.elsaren.model.core;

import com.elsaren.ui.fragment.tablet.cart.MainCartFragment;

import java.io.Serializable;

/**
 * Состояние пользователя
 */
public class UserState implements Serializable {
    @MainCartFragment.State
    private int cartState;

    public static UserState getDefault() {
        UserState defaultInstance = new UserState();
        // Set to 0 explicitly, the same value an int field already starts with.
        defaultInstance.cartState = 0;

        return defaultInstance;
    }

    public @MainCartFragment.State int getCartState() {
        return cartState;
    }

    public void setCartState(@MainCartFragment.State int cartState) {
        this.cartState = cartState;
    }
}
