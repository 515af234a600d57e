/*
 * Horizontal title bar for dialogs. It holds a title, either a back or a close button, and a row
 * of icon buttons added at runtime. Taps on any of them go to a single Listener, and when no
 * listener is set those taps do nothing. setBackable decides which of back and close is shown.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.util.UiUtil;

public class DialogHeaderView extends LinearLayout {
    @Bind(R.id.close_btn) View closeBtn;
    @Bind(R.id.back_btn) View backBtn;
    @Bind(R.id.buttons_container) LinearLayout menuItems;
    @Bind(R.id.title) TextView titleView;

    private Listener listener;

    public DialogHeaderView(Context context) {
        super(context);
        initialize(context);
    }

    public DialogHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DialogHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Left padding is the full activity_vertical_margin and right padding is half of it; for
     * example, 16 px gives 16 on the left and 8 on the right.
     */
    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.primary);
        setPadding(
                (int) getResources().getDimension(R.dimen.activity_vertical_margin), 0,
                (int) getResources().getDimension(R.dimen.activity_vertical_margin) / 2, 0);
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_dialog_header, this, true));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.close_btn)
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @OnClick(R.id.back_btn)
    public void back() {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * Adds a 32dp square icon with 4dp padding. Every icon after the first gets a 4dp left margin,
     * so icons are spaced without a leading gap. A tap reports itemId to onMenuItemPicked, and ids
     * need not be unique.
     */
    public ImageView addMenuItem(@DrawableRes int resId, final int itemId) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(resId);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setPadding(UiUtil.dpToPx(4, getContext()), UiUtil.dpToPx(4, getContext()),
                UiUtil.dpToPx(4, getContext()), UiUtil.dpToPx(4, getContext()));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemPicked(itemId);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtil.dpToPx(32, getContext()), UiUtil.dpToPx(32, getContext()));
        if (menuItems.getChildCount() > 0) {
            params.setMargins(UiUtil.dpToPx(4, getContext()), 0, 0, 0);
        }
        menuItems.addView(item, params);
        return item;
    }

    /**
     * After this, the next icon added is again the first and gets no left margin.
     */
    public void clearMenuItems() {
        menuItems.removeAllViews();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Exactly one of back and close is visible after this call.
     */
    public void setBackable(boolean isBackable) {
        if (isBackable) {
            backBtn.setVisibility(VISIBLE);
            closeBtn.setVisibility(GONE);
        } else {
            backBtn.setVisibility(GONE);
            closeBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Being abstract, it makes an implementer supply all three callbacks.
     */
    public abstract static class Listener {
        public abstract void onClose();

        public abstract void onBack();

        public abstract void onMenuItemPicked(int id);
    }
}
