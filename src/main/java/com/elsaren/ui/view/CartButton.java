/*
 * A floating action button whose image is a bitmap rendered from a throwaway TextView showing the
 * basket drawable beside a number. Each constructor reads how many bets the application cart holds
 * and draws that count. setCounter stores a new count and redraws. The count is not kept in step
 * with the cart on its own, so callers must call setCounter whenever the cart changes.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.UiUtil;

import java.util.Locale;

public class CartButton extends FloatingActionButton {

    private int counter;

    public CartButton(Context context) {
        super(context);
        initialize(context);
    }

    public CartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Starts from the cart's size at the moment the view is constructed.
        counter = MeldalorApplication.getCart().getBets().size();
        drawCounter(context, counter);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
        drawCounter(getContext(), counter);
    }

    private void drawCounter(Context context, int counter) {
        if (context != null) {
            TextView cartButtonDrawView = new TextView(context);
            cartButtonDrawView.setText(String.format(Locale.getDefault(), "%d", counter));
            cartButtonDrawView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            cartButtonDrawView.setCompoundDrawablePadding(UiUtil.dpToPx(5, context));
            cartButtonDrawView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.basket_button, 0, 0, 0);
            // UNSPECIFIED lets the TextView take its natural size, so the bitmap is exactly as
            // wide as the icon, padding and digits; more digits give a wider image.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            cartButtonDrawView.measure(widthSpec, heightSpec);
            // layout assigns the measured bounds, and draw relies on them to place the drawable
            // and text.
            cartButtonDrawView.layout(0, 0, cartButtonDrawView.getMeasuredWidth(), cartButtonDrawView.getMeasuredHeight());
            // A new ARGB bitmap is allocated on each call and replaces the previous image.
            Bitmap bitmap = Bitmap.createBitmap(cartButtonDrawView.getMeasuredWidth(), cartButtonDrawView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            cartButtonDrawView.draw(canvas);
            setImageBitmap(bitmap);
        }
    }
}
