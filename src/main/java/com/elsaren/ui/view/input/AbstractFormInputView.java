package com.elsaren.ui.view.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.profile.general.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the form fields: inflates the subclass layout, binds it, keeps the field's helper texts,
 * errors and validation rules, and forwards text, input type, enabled state, click and focus
 * listeners to the edit text that the layout holds under R.id.input.
 */
public abstract class AbstractFormInputView extends FrameLayout {

    protected final List<String> helperTexts = new ArrayList<>();
    protected final List<String> errors = new ArrayList<>();

    @Nullable
    protected Field.Validation validation;

    private String prefix = "";
    private String suffix = "";
    private String lastAffixedText;
    private boolean restoringAffixes;

    public AbstractFormInputView(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public AbstractFormInputView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public AbstractFormInputView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Inflates and binds the layout, then applies the CustomInput attributes; subclasses call this
     * first and may then use their bound views.
     */
    protected void initialize(Context context, AttributeSet attrs) {
        inflate(context, getLayoutResId(), this);
        ButterKnife.bind(this);

        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.CustomInput);
                EditText editText = getEditText();
                if (editText != null) {
                    if (ta.hasValue(R.styleable.CustomInput_android_textSize)) {
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                ta.getDimensionPixelSize(R.styleable.CustomInput_android_textSize, 0));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_textColor)) {
                        editText.setTextColor(ta.getColorStateList(R.styleable.CustomInput_android_textColor));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_inputType)) {
                        setInputType(ta.getInt(R.styleable.CustomInput_android_inputType, 0));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_digits)) {
                        editText.setKeyListener(DigitsKeyListener.getInstance(
                                ta.getString(R.styleable.CustomInput_android_digits)));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_imeOptions)) {
                        editText.setImeOptions(ta.getInt(R.styleable.CustomInput_android_imeOptions, 0));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_maxLines)) {
                        setMaxLines(ta.getInt(R.styleable.CustomInput_android_maxLines, 1));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_maxLength)) {
                        setMaxLength(ta.getInt(R.styleable.CustomInput_android_maxLength, 0));
                    }
                    if (ta.hasValue(R.styleable.CustomInput_android_text)) {
                        setText(ta.getText(R.styleable.CustomInput_android_text));
                    }
                }
                if (ta.hasValue(R.styleable.CustomInput_android_hint)) {
                    setHint(ta.getText(R.styleable.CustomInput_android_hint));
                }
                if (ta.hasValue(R.styleable.CustomInput_android_enabled)) {
                    setEnabled(ta.getBoolean(R.styleable.CustomInput_android_enabled, true));
                }
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void renderHelperTexts();

    protected abstract void renderErrors();

    public abstract CharSequence getHint();

    public abstract void setHint(CharSequence hint);

    public abstract void setValidation(Field.Validation validation);

    public void clearValidation() {
        validation = null;
    }

    /**
     * The edit text under R.id.input, searched through the whole layout, so a field wrapping
     * another field (the captcha) answers with the inner one.
     */
    public EditText getEditText() {
        View view = findViewById(R.id.input);
        return view instanceof EditText ? (EditText) view : null;
    }

    public Editable getText() {
        return getEditText().getText();
    }

    public void setText(CharSequence text) {
        getEditText().setText(text);
    }

    public void setInputType(int type) {
        getEditText().setInputType(type);
    }

    public void setMaxLines(int maxLines) {
        getEditText().setMaxLines(maxLines);
    }

    public void setMaxLength(int maxLength) {
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text kept in front of what the user types; it is part of the field's value.
     */
    public void setPrefix(String prefix) {
        setAffixes(prefix, suffix);
    }

    /**
     * Text kept after what the user types; it is part of the field's value.
     */
    public void setSuffix(String suffix) {
        setAffixes(prefix, suffix);
    }

    private void setAffixes(String newPrefix, String newSuffix) {
        EditText editText = getEditText();
        String typed = editText.getText().toString();
        if (hasAffixes(typed)) {
            typed = typed.substring(prefix.length(), typed.length() - suffix.length());
        }
        prefix = newPrefix == null ? "" : newPrefix;
        suffix = newSuffix == null ? "" : newSuffix;

        if (lastAffixedText == null) {
            // Registered once; it puts back the last text that still held both affixes when an
            // edit cuts into either of them.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (restoringAffixes) {
                        return;
                    }
                    String text = s.toString();
                    if (hasAffixes(text)) {
                        lastAffixedText = text;
                    } else {
                        restoringAffixes = true;
                        s.replace(0, s.length(), lastAffixedText);
                        restoringAffixes = false;
                        moveCursorBeforeSuffix();
                    }
                }
            });
        }
        restoringAffixes = true;
        editText.setText(prefix + typed + suffix);
        restoringAffixes = false;
        lastAffixedText = editText.getText().toString();
        moveCursorBeforeSuffix();
    }

    private boolean hasAffixes(String text) {
        return text.length() >= prefix.length() + suffix.length()
                && text.startsWith(prefix) && text.endsWith(suffix);
    }

    private void moveCursorBeforeSuffix() {
        EditText editText = getEditText();
        editText.setSelection(Math.max(prefix.length(), editText.length() - suffix.length()));
    }

    /**
     * Runs the callback after every change of the text.
     */
    public void setOnTextChangedCallback(final Runnable callback) {
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                callback.run();
            }
        });
    }

    /**
     * An empty text clears the helper texts; any other text is added below the earlier ones.
     */
    public void addHelperText(String helperText) {
        if (TextUtils.isEmpty(helperText)) {
            helperTexts.clear();
        } else {
            helperTexts.add(helperText);
        }
        renderHelperTexts();
    }

    /**
     * An empty text clears the errors; any other text is added below the earlier ones.
     */
    public void addError(String error) {
        if (TextUtils.isEmpty(error)) {
            errors.clear();
        } else {
            errors.add(error);
        }
        renderErrors();
    }

    public void addError(@StringRes int error) {
        addError(getContext().getString(error));
    }

    public void clearErrors() {
        errors.clear();
        renderErrors();
    }

    /**
     * Checks the text against the validation rules, adding an error for each broken one; without
     * rules every text passes. An empty text passes only when the rules mark the field optional.
     */
    public boolean validate() {
        if (validation == null) {
            return true;
        }
        String text = getText() == null ? "" : getText().toString();
        if (TextUtils.isEmpty(text)) {
            if (validation.isOptional()) {
                return true;
            }
            addError(R.string.error_FieldMandatory);
            return false;
        }
        if (validation.getMin() > 0 && text.length() < validation.getMin()) {
            addError(getContext().getString(R.string.error_FieldTooShort, validation.getMin()));
            return false;
        }
        if (validation.getMax() > 0 && text.length() > validation.getMax()) {
            addError(getContext().getString(R.string.error_FieldTooLong, validation.getMax()));
            return false;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        EditText editText = getEditText();
        if (editText != null) {
            editText.setEnabled(enabled);
        }
    }

    /**
     * The edit text takes the taps, so the listener is set on it too and still gets this view.
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        super.setOnClickListener(listener);
        EditText editText = getEditText();
        if (editText != null) {
            editText.setOnClickListener(listener == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(AbstractFormInputView.this);
                }
            });
        }
    }

    /**
     * Focus lands on the edit text, so the listener watches it and gets this view.
     */
    @Override
    public void setOnFocusChangeListener(@Nullable final OnFocusChangeListener listener) {
        EditText editText = getEditText();
        if (editText == null) {
            super.setOnFocusChangeListener(listener);
            return;
        }
        editText.setOnFocusChangeListener(listener == null ? null : new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onFocusChange(AbstractFormInputView.this, hasFocus);
            }
        });
    }
}
