/*
 * A form input that wraps a MaterialAutoCompleteTextView. The layout from getLayoutResId supplies
 * the bound input, and the overridden hooks push the base class's helper texts, errors, hint and
 * validation limits onto it. Suggestions come from any adapter that is both a ListAdapter and
 * Filterable.
 */
package com.elsaren.ui.view.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Filterable;
import android.widget.ListAdapter;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.profile.general.Field;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

public class FormInputAutocompleteView extends AbstractFormInputView {
    @Bind(R.id.input)
    MaterialAutoCompleteTextView input;

    public FormInputAutocompleteView(@NonNull Context context) {
        super(context);
    }

    public FormInputAutocompleteView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputAutocompleteView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_input_autocomplete;
    }

    @Override
    protected void renderHelperTexts() {
        // Helper texts are joined one per line. An empty list passes null rather than an empty
        // string.
        input.setHelperText(helperTexts.isEmpty() ? null : TextUtils.join("\n", helperTexts));
    }

    @Override
    protected void renderErrors() {
        // Errors are joined the same way, so two errors show as two lines, and an empty list
        // passes null.
        input.setError(errors.isEmpty() ? null : TextUtils.join("\n", errors));
    }

    @Override
    public CharSequence getHint() {
        return input.getHint();
    }

    @Override
    public void setHint(CharSequence hint) {
        input.setHint(hint);
        // The same text also feeds the floating label, so the label and the hint always match.
        input.setFloatingLabelText(hint);
    }

    @Override
    public void setValidation(Field.Validation validation) {
        if (validation != null) {
            // A null validation leaves the stored one and the current character limits unchanged.
            this.validation = validation;

            // Zero means no limit here, so a min of 0 keeps whatever minimum is already set.
            // Unlike FormInputView, negative values are still passed on.
            if (validation.getMin() != 0) {
                input.setMinCharacters(validation.getMin());
            }

            if (validation.getMax() != 0) {
                input.setMaxCharacters(validation.getMax());
            }
        }
    }

    /**
     * The intersection bound accepts any adapter that is both a ListAdapter and Filterable, which
     * the autocomplete field needs to filter suggestions as the user types.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        input.setAdapter(adapter);
    }
}
