/*
 * An overlay that shows either a progress indicator or a result message with an optional icon.
 * showProgress and showResult each make their own part visible and hide the other; hiding uses
 * INVISIBLE, so layout space is kept. The resource-id overloads look up text through the
 * application context and delegate to showResult(String, int), which also records the icon for
 * getIconResId.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;

public class OverlayView extends FrameLayout {
    @Bind(R.id.overlay_progress_bar)
    View progressBar;
    @Bind(R.id.request_result_container)
    View resultsContainer;
    @Bind(R.id.request_result_image)
    ImageView resultsImage;
    @Bind(R.id.request_result_text)
    TextView resultsText;

    private boolean progressVisible;

    /**
     * The icon last passed to showResult, or 0 when none was given.
     */
    @DrawableRes
    private int iconResId;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.fragment_overlay, this, true);
        ButterKnife.bind(this, rootView);
    }

    public void showResult(String text, @DrawableRes int iconResId) {
        progressBar.setVisibility(View.INVISIBLE);
        resultsContainer.setVisibility(View.VISIBLE);

        resultsText.setText(text);
        // Icon id 0 means no icon, so the image is removed from layout with GONE.
        if (iconResId == 0) {
            resultsImage.setVisibility(View.GONE);
        } else {
            resultsImage.setVisibility(View.VISIBLE);
            resultsImage.setImageResource(iconResId);
        }

        // The id is stored even when it is 0, so getIconResId also reports that no icon is shown.
        this.iconResId = iconResId;
    }

    public void showResult(@StringRes int textResId, @DrawableRes int iconResId) {
        // The text is resolved through the application context, not this view's context.
        Context context = MeldalorApplication.getContext();
        showResult(context.getString(textResId), iconResId);
    }

    public void showResult(@StringRes int textResId) {
        Context context = MeldalorApplication.getContext();
        // Passing 0 shows the text without an icon.
        showResult(context.getString(textResId), 0);
    }

    public void showResult(String text) {
        showResult(text, 0);
    }

    public void hideResult() {
        resultsContainer.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        hideResult();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void hideAll() {
        hideProgress();
        hideResult();
    }

    /**
     * The null check lets this answer false after the fields have been unbound.
     */
    public boolean progressShown() {
        return progressBar != null && progressBar.getVisibility() == VISIBLE;
    }

    public boolean resultShown() {
        return resultsContainer != null && resultsContainer.getVisibility() == VISIBLE;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
