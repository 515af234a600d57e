/*
 * Formats an EditText as a passport number in the XX-XX XXXXXX shape while the user types, keeping
 * only digits and putting the cursor at the end. enable formats the current text and attaches the
 * watcher. disable detaches it and strips the separators back out.
 */
package com.elsaren.ui.view.helper;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PassportFormattingTextWatcher implements TextWatcher {
    public static final String PATTERN = "XX-XX XXXXXX";
    private String lastValue = "";

    @NonNull
    private final EditText editText;

    public PassportFormattingTextWatcher(@NonNull EditText editText) {
        this.editText = editText;
    }

    public void enable() {
        enable(true);
    }

    private void enable(boolean reset) {
        if (reset) {
            lastValue = format(editText.getText().toString());
            editText.setText(lastValue);
            editText.setSelection(lastValue.length());
        }
        editText.addTextChangedListener(this);
    }

    public void disable() {
        disable(true);
    }

    private void disable(boolean reset) {
        editText.removeTextChangedListener(this);
        if (reset) {
            clear();
        }
    }

    public void clear() {
        final String nonFormatted = editText.getText().toString().replaceAll("\\D", "");
        editText.setText(nonFormatted);
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher detaches itself around setText so that its own edit does not fire
        // afterTextChanged again.
        lastValue = format(s.toString());
        disable(false);
        editText.setText(lastValue);
        editText.setSelection(lastValue.length());
        enable(false);
    }

    private String format(String initial) {
        final String rawInitial = initial.replaceAll("\\D", "");
        final StringBuilder resultBuilder = new StringBuilder();

        for (int i = 0, len = rawInitial.length(); i < len; i++) {
            final char c = rawInitial.charAt(i);
            // Separators go before digit index 2 and digit index 4. The hyphen shifts later digits
            // by one, hence the -1 on the space's pattern index 5. Digits 1234567890 become 12-34
            // 567890.
            if (i == PATTERN.indexOf('-')) {
                resultBuilder.append('-');
            } else if (i == PATTERN.indexOf(' ') - 1) {
                resultBuilder.append(' ');
            }
            resultBuilder.append(c);
        }
        resultBuilder.trimToSize();
        // The result is capped at the pattern's 12 characters, so an eleventh digit is dropped.
        resultBuilder.setLength(Math.min(resultBuilder.length(), PATTERN.length()));

        return resultBuilder.toString();
    }
}
