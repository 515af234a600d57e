/*
 * A layout that inflates the flat cart button into itself and uses its cart_cnt TextView to hold
 * the bet count. The count starts at the cart's size. Afterwards it changes only through
 * setCounter, and getCounter parses it back from the displayed text.
 */
package com.elsaren.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;

/**
 * The suppression covers the setText calls that pass Integer.toString output, which is not locale
 * formatted.
 */
@SuppressLint("SetTextI18n")
public class CartButtonFlat extends LinearLayout {

    private TextView counter;

    public CartButtonFlat(Context context) {
        super(context);
        initialize(context);
    }

    public CartButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CartButtonFlat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // inflate with attach set to true returns this view, so the lookup searches the children
        // just added.
        counter = ButterKnife.findById(LayoutInflater.from(context).inflate(R.layout.view_cart_button_flat, this, true), R.id.cart_cnt);
        counter.setText(Integer.toString(MeldalorApplication.getCart().getBets().size()));
    }

    public int getCounter() {
        // Works only while the text holds the digits written by this class; any other text makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(counter.getText().toString());
    }

    public void setCounter(int counterValue) {
        counter.setText(Integer.toString(counterValue));
    }
}
