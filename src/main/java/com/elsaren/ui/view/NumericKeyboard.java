/*
 * An on-screen numeric keypad that inflates its key layout and listens to tagged direct children
 * of keyboardRoot. Each tap becomes an Android key code passed to a single Listener. Tags "dec"
 * and "back" map to numpad dot and delete, and any other tag is mapped by its first character to a
 * digit key code.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;

public class NumericKeyboard extends FrameLayout implements View.OnClickListener {
    @Bind(R.id.keyboard_root)
    ViewGroup keyboardRoot;

    private Listener listener;

    public NumericKeyboard(Context context) {
        this(context, null);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumericKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    private void initialize(Context context) {
        setBackgroundResource(android.R.color.transparent);

        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_numeric_keyboard, this, true));

        // Only direct children are scanned, so keys nested deeper get no listener. Untagged
        // children are left without one.
        for (int i = 0; i < keyboardRoot.getChildCount(); i++) {
            View view = keyboardRoot.getChildAt(i);
            if (view.getTag() != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Each tag must be a non-empty String. Another type fails this cast, and an empty
            // string fails charAt(0) below.
            String tag = (String) v.getTag();

            if ("dec".equals(tag)) {
                listener.onKeyboardInputEvent(KeyEvent.KEYCODE_NUMPAD_DOT);
            } else if ("back".equals(tag)) {
                listener.onKeyboardInputEvent(KeyEvent.KEYCODE_DEL);
            } else {
                listener.onKeyboardInputEvent(numToKeycode(tag.charAt(0)));
            }
        }
    }

    /**
     * Unknown characters fall through to the '0' case. For example, tag "7" gives KEYCODE_7, while
     * tag "x" gives KEYCODE_0.
     */
    private int numToKeycode(char ch) {
        switch (ch) {
            case '1':
                return KeyEvent.KEYCODE_1;
            case '2':
                return KeyEvent.KEYCODE_2;
            case '3':
                return KeyEvent.KEYCODE_3;
            case '4':
                return KeyEvent.KEYCODE_4;
            case '5':
                return KeyEvent.KEYCODE_5;
            case '6':
                return KeyEvent.KEYCODE_6;
            case '7':
                return KeyEvent.KEYCODE_7;
            case '8':
                return KeyEvent.KEYCODE_8;
            case '9':
                return KeyEvent.KEYCODE_9;
            default:
            case '0':
                return KeyEvent.KEYCODE_0;
        }
    }

    public interface Listener {
        public void onKeyboardInputEvent(int keyCode);
    }
}
