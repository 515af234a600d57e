/*
 * Drawer menu row with a tinted icon, a label and an optional counter badge, configured from XML
 * attributes. The constructor inflates drawer_item, binds the views and reads the text, icon and
 * badge type from the styled attributes, then shows at most one of the two badge views. setCounter
 * later changes only the number in whichever badge the type selected. Without attributes none of
 * this setup runs, so the row keeps the layout's defaults and setCounter stores the count without
 * showing it.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;

public class CustomDrawerItemLayout extends RelativeLayout {

    /**
     * Values of the badge attribute: 0 shows no badge, 1 the subscriptions badge, 2 the cart
     * badge; any other value behaves like 0.
     */
    private static final int BADGE_NONE = 0;
    private static final int BADGE_SUBSCRIPTIONS = 1;
    private static final int BADGE_CART = 2;

    @Bind(R.id.text)                    TextView textView;
    @Bind(R.id.icon)                    ImageView iconView;
    @Bind(R.id.badge_subscriptions)     TextView badgeSubscriptionsView;
    @Bind(R.id.badge_cart)              TextView badgeCartView;

    private String text;
    private Drawable icon;
    private int badgeType;
    /**
     * Starts at 0, so a badge shown by the constructor reads "0" until setCounter is called.
     */
    private int counter;

    public CustomDrawerItemLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate the view
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drawer_item, this, true);

        // get custom attributes to prepare view
        ButterKnife.bind(this);
        if (attrs != null) {
            final TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.CustomDrawerItemLayout, 0, 0);

            // initialize attributes: text, icon, badge type
            text = context.getText(typedArray.getResourceId(0, 0)).toString();
            icon = typedArray.getDrawable(1);
            badgeType = typedArray.getInt(2, 0);
            // Recycled after the last read; the array must not be used after this.
            typedArray.recycle();

            // update view with initialized attributes
            iconView.setImageDrawable(icon);
            // SRC_ATOP paints the drawer_icon color over the icon's opaque pixels, so any source
            // drawable shows in that one color.
            iconView.setColorFilter(ContextCompat
                    .getColor(getContext(), R.color.drawer_icon), PorterDuff.Mode.SRC_ATOP);
            textView.setText(text);

            switch (badgeType) {
                case BADGE_SUBSCRIPTIONS:
                    badgeSubscriptionsView.setVisibility(View.VISIBLE);
                    badgeSubscriptionsView.setText(Integer.toString(counter));
                    break;
                case BADGE_CART:
                    badgeCartView.setVisibility(View.VISIBLE);
                    badgeCartView.setText(Integer.toString(counter));
                    break;
                case BADGE_NONE:    // fallthrough
                default:
                    // do nothing
            }

            // The ripple background is set only for rows built from XML attributes.
            setBackgroundResource(R.drawable.side_menu_ripple_picked);
        }
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
        // Badge visibility is not touched here; only the text of the badge chosen at construction
        // changes.
        switch (badgeType) {
            case BADGE_SUBSCRIPTIONS:
                badgeSubscriptionsView.setText(Integer.toString(counter));
                break;
            case BADGE_CART:
                badgeCartView.setText(Integer.toString(counter));
                break;
            case BADGE_NONE:    // fallthrough
            default:
                // do nothing
        }
    }
}
