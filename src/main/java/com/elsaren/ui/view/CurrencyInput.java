/*
 * An EditText for a money amount that stores the value as a double rounded to two places and
 * rewrites its own text as a formatted currency string after each edit. A TextWatcher rebuilds
 * integer and decimal parts from the displayed text before each change, applies typed digits,
 * separators or deletions to them, and feeds the result back through setAmount. setAmount
 * reformats the text with the watcher detached. The cursor is held at the end, so editing works
 * like appending or deleting at the tail.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.CurrencyUtils;

/**
 * View for safe numeric & currency values input.
 */
public class CurrencyInput extends EditText {

    private static final String LOG_TAG = CurrencyInput.class.getSimpleName();

    private final CurrencyWatcher watcher = new CurrencyWatcher();

    private double amount;
    private String currencyValue;

    public CurrencyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setText(0, MeldalorApplication.getAuthManager().getCurrency());
    }

    /**
     * Rounds to cents. A currency change rebuilds the watcher's patterns, because they depend on
     * that currency's symbol and separators. Clearing editingDecimals and decimalPlaces means the
     * next typed digits go to the integer part.
     */
    public void setText(double amount, @NonNull String currencyValue) {
        this.amount = round(amount, 2);
        if (!currencyValue.equals(this.currencyValue)) {
            this.currencyValue = currencyValue;
            watcher.reset();
        }
        watcher.editingDecimals = false;
        watcher.decimalPlaces = 0;

        // Detaching the watcher keeps this formatting change from being processed as user input.
        removeTextChangedListener(watcher);
        super.setText(CurrencyUtils.format(amount, currencyValue));
        addTextChangedListener(watcher);
    }

    public void setAmount(double amount) {
        setText(amount, currencyValue);
    }

    public double getAmount() {
        return amount;
    }

    public void setCurrency(String currencyValue) {
        setText(amount, currencyValue);
    }

    public String getCurrency() {
        return currencyValue;
    }

    /**
     * Any selection not collapsed at the end is moved there. That re-enters this method with both
     * ends at the length, which then reaches super.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();

        if (text != null
                && (selStart != text.length()
                || selEnd != text.length())) {
            setSelection(text.length(), text.length());

        } else super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Example: round(3.14159, 2) uses factor 100, Math.round(314.159) gives 314, and the result is
     * 3.14.
     */
    private static double round(double value, int places) {
        long factor = (long) Math.pow(10, places);

        long tmp = Math.round(factor * value);
        return (double) tmp / factor;
    }

    private class CurrencyWatcher implements TextWatcher {

        private String formattedValue;

        private String nonNumericRegex;
        private String decimalSeparatorRegex;

        private int decPart;
        private int intPart;
        private int decimalPlaces;

        private boolean editingDecimals;

        /**
         * The first pattern is a character class of the currency's formatted symbol text, its
         * grouping separator and whitespace, which are stripped before parsing. The second matches
         * the decimal separator.
         */
        public void reset() {
            nonNumericRegex = String.format(
                    "[%s%s\\s]",
                    CurrencyUtils.format(currencyValue),
                    CurrencyUtils.groupingSeparator(currencyValue));
            decimalSeparatorRegex =
                    "[" + String.valueOf(CurrencyUtils.decimalSeparator(currencyValue)) + "]";
        }

        /**
         * Only pure insertions (before == 0) are applied here, because removals are handled in
         * beforeTextChanged. Text equal to the last text seen is skipped.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(formattedValue)) {
                if (before == 0) {
                    CharSequence entered = s.subSequence(start, start + count);

                    for (int i = 0; i < entered.length(); i++) {
                        char inputChar = entered.charAt(i);

                        processInput(inputChar);
                    }

                    update();
                }

                formattedValue = s.toString();
            }
        }

        /**
         * Builds "int.dd" from the parts; for example, intPart 12 and decPart 5 give "12.05".
         * setAmount clears the editing state, so it is saved and restored around the call.
         */
        private void update() {
            String representation =
                    String.valueOf(intPart) + '.' + String.format("%02d", decPart);

            boolean editing = editingDecimals;
            int places = decimalPlaces;
            setAmount(Double.parseDouble(representation));
            editingDecimals = editing;
            decimalPlaces = places;
        }

        /**
         * Separators switch to decimal entry. Digits append to intPart, or fill tenths then
         * hundredths of decPart, and a third decimal digit is ignored. Example from zero: typing
         * 1, 2, '.', 3, 7 gives intPart 12 and decPart 30 then 37, an amount of 12.37. Other
         * characters are ignored.
         */
        private void processInput(char inputChar) {
            boolean isSeparator =
                    inputChar == '.'
                            || inputChar == ','
                            || inputChar == CurrencyUtils.decimalSeparator(currencyValue);

            if (isSeparator) {
                editingDecimals = true;

            } else if (Character.isDigit(inputChar)) {
                int inputNum = Character.getNumericValue(inputChar);

                if (editingDecimals) {
                    if (decimalPlaces < 2) {
                        decimalPlaces++;
                        decPart += Math.pow(10, 2 - decimalPlaces) * inputNum;
                    }

                } else intPart = intPart * 10 + inputNum;
            }
        }

        /**
         * Recovers intPart and decPart by stripping symbols and grouping and splitting at the
         * decimal separator. decPart keeps its previous value when there is no decimal part. When
         * count characters are being removed, each counts as one backspace, and the result is
         * applied immediately.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!s.toString().equals(formattedValue)) {
                String numericValue = s.toString().replaceAll(nonNumericRegex, "");
                String[] numericParts = numericValue.split(decimalSeparatorRegex);

                intPart = Integer.parseInt(numericParts[0]);

                if (numericParts.length > 1) {
                    decPart = Integer.parseInt(numericParts[1]);
                }

                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        processBackspace();
                    }
                    update();
                }

                formattedValue = s.toString();
            }
        }

        /**
         * Undoes the last digit. Example: decPart 37 with 2 places drops to 1 place and 37 - 37 %
         * 10 = 30. The next backspace reaches 0 places, clears decPart and ends decimal entry. In
         * the integer part, 123 becomes 12.
         */
        private void processBackspace() {
            if (editingDecimals) {
                decimalPlaces--;
                decPart -= decPart % Math.pow(10, 2 - decimalPlaces);
                editingDecimals = decimalPlaces > 0;
            } else intPart /= 10;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}
