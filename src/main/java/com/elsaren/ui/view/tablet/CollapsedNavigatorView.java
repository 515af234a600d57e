/*
 * Narrow navigator with a menu button plus a row or column of square icon buttons added at
 * runtime. Each icon is registered under a caller-chosen item id so it can be looked up later. A
 * tap on an icon reports that id to the NavigatorOnClickListener, and the menu button reports to
 * OnMenuClickListener. Either listener may be absent, and then those taps do nothing. The binding
 * in initialize must finish before any item is added, since items go into the bound container.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.fragment.helper.NavigatorOnClickListener;

import java.util.HashMap;
import java.util.Map;

public class CollapsedNavigatorView extends RelativeLayout {
    /**
     * Maps each item id to its view. A repeated id replaces the map entry, while the earlier view
     * stays in the container.
     */
    private Map<Integer, View> buttonsMap;
    private OnMenuClickListener menuClickListener;
    /**
     * One square size, collapsed_navigator_width on both sides, shared by every icon.
     */
    private LinearLayout.LayoutParams itemParams;
    private NavigatorOnClickListener listener;

    @Bind(R.id.menu_btn)
    ImageButton menuBtn;
    @Bind(R.id.buttons_container)
    LinearLayout buttonsContainer;

    public CollapsedNavigatorView(Context context) {
        super(context);
        initialize(context);
    }

    public CollapsedNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CollapsedNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_collapsed_navigator, this, true));
        itemParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.collapsed_navigator_width),
                (int) getResources().getDimension(R.dimen.collapsed_navigator_width));
        menuBtn.setColorFilter(ContextCompat.getColor(context, R.color.supplimentary));
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick();
                }
            }
        });
        // Items sit at the top by default, and setItemsGravity can change this at any time after
        // binding.
        setItemsGravity(Gravity.TOP);
        buttonsMap = new HashMap<>();
    }

    public void setListener(NavigatorOnClickListener listener) {
        this.listener = listener;
    }

    public void setMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * Casts the container's layout params to FrameLayout.LayoutParams, so the container's parent
     * in the layout must be a FrameLayout.
     */
    public void setItemsGravity(@ItemsGravity int gravity) {
        ((FrameLayout.LayoutParams) buttonsContainer.getLayoutParams()).gravity = gravity;
    }

    /**
     * Removes the views and the ids together, so findItem cannot return a view that was taken off
     * the container.
     */
    public void clear() {
        buttonsContainer.removeAllViews();
        buttonsMap.clear();
    }

    public ImageView addItem(@DrawableRes int resId, int itemId) {
        // An index of -1 appends at the end.
        return addItem(resId, itemId, -1);
    }

    /**
     * Builds a centered icon with a ripple background and equal padding on all sides. The index
     * goes straight to addView, so it must be -1 or between 0 and the current child count.
     */
    public ImageView addItem(@DrawableRes int resId, int itemId, int index) {
        ImageView item = new ImageView(getContext());
        item.setImageResource(resId);
        item.setBackgroundResource(R.drawable.background_ripple);
        item.setScaleType(ImageView.ScaleType.CENTER);
        item.setPadding((int) getResources().getDimension(R.dimen.collapsed_navigator_padding),
                (int) getResources().getDimension(R.dimen.collapsed_navigator_padding),
                (int) getResources().getDimension(R.dimen.collapsed_navigator_padding),
                (int) getResources().getDimension(R.dimen.collapsed_navigator_padding));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNavigatorItemPicked(itemId);
                }
            }
        });
        buttonsContainer.addView(item, index, itemParams);
        buttonsMap.put(itemId, item);
        return item;
    }

    /**
     * Returns null for an id that was never added or was removed by clear.
     */
    public View findItem(int itemId) {
        return buttonsMap.get(itemId);
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    /**
     * Marks the gravity parameter of setItemsGravity. It declares no allowed values, so it
     * documents intent only.
     */
    public @interface ItemsGravity {}
}
