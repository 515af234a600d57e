/*
 * Binds the tablet currency input's five views by resource id inside the given source and stores
 * them in the target's fields. unbind clears the same fields. Each lookup is required, so a
 * missing id reports the quoted field name. Typed fields are checked with castView before
 * assignment.
 */
package com.elsaren.ui.view.tablet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class LineCurrencyInputView$$ViewBinder<T extends LineCurrencyInputView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.extra_info, "field 'extraInfo'");
        target.extraInfo = (TextView) finder.castView(view, R.id.extra_info, "field 'extraInfo'");
        view = finder.findRequiredView(source, R.id.input_field, "field 'inputContainer'");
        // The input field and progress bar are plain View fields, so their views are stored
        // without a cast.
        target.inputContainer = view;
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.progressBar = view;
        view = finder.findRequiredView(source, R.id.input, "field 'inputView'");
        target.inputView = (TextView) finder.castView(view, R.id.input, "field 'inputView'");
        view = finder.findRequiredView(source, R.id.remove_btn, "field 'clearBtn'");
        target.clearBtn = (ImageView) finder.castView(view, R.id.remove_btn, "field 'clearBtn'");
    }

    /**
     * Releases all view references taken in bind.
     */
    @Override public void unbind(T target) {
        target.extraInfo = null;
        target.inputContainer = null;
        target.progressBar = null;
        target.inputView = null;
        target.clearBtn = null;
    }
}
