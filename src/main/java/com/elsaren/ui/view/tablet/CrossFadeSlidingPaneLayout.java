package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sliding pane whose left pane holds two views on top of each other: the narrow one, left
 * uncovered by the content while the pane is closed, and the full one shown as the pane opens.
 * The two cross-fade with the slide.
 */
public class CrossFadeSlidingPaneLayout extends SlidingPaneLayout {

    private View partialView;
    private View fullView;

    public CrossFadeSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The content slides over the pane without dimming it.
        setSliderFadeColor(Color.TRANSPARENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 1) {
            ViewGroup pane = (ViewGroup) getChildAt(0);
            partialView = pane.getChildAt(0);
            fullView = pane.getChildAt(1);

            setPanelSlideListener(new PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    crossFade(slideOffset);
                }

                @Override
                public void onPanelOpened(View panel) {
                    crossFade(1f);
                }

                @Override
                public void onPanelClosed(View panel) {
                    crossFade(0f);
                }
            });
            crossFade(isOpen() ? 1f : 0f);
        }
    }

    /**
     * 0 shows only the narrow view, 1 only the full one; in between both show, faded.
     */
    private void crossFade(float slideOffset) {
        partialView.setAlpha(1f - slideOffset);
        partialView.setVisibility(slideOffset < 1f ? VISIBLE : INVISIBLE);
        fullView.setAlpha(slideOffset);
        fullView.setVisibility(slideOffset > 0f ? VISIBLE : INVISIBLE);
    }
}
