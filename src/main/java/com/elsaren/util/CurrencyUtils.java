/*
 * Turns amounts into currency text for a currency code string, caching one NumberFormat per code
 * string. obtainNumberFormat builds the format: codes listed in CurrencyWrapper use its locale and
 * either its fixed symbol or the JDK currency, other codes use the default locale and the JDK
 * currency or the uppercased code as symbol. The format overloads render through that cached
 * format and then let replaceCurrencySymbol put a typeface span on the symbol for entries that
 * carry a font. initialize must run before CurrencyWrapper is first touched, because its constants
 * copy roubleTypeface when the enum loads.
 */
package com.elsaren.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.Log;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyUtils {

    /**
     * Read only once, when the CurrencyWrapper constants are built.
     */
    private static Typeface roubleTypeface;
    /**
     * Keyed by the code string as passed in, so "rub" and "RUB" get separate cache entries that
     * are built the same way.
     */
    private static final Map<String, NumberFormat> formats = new HashMap<>();

    public static void initialize(Context c) {
        roubleTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/rouble.ttf");
    }

    /**
     * Returns the cached format or builds, configures and caches a new one; callers that change
     * its settings must restore them, since every later call shares the object.
     */
    private static NumberFormat obtainNumberFormat(String currencyValue) {
        NumberFormat format;

        if(formats.containsKey(currencyValue)) {
            format = formats.get(currencyValue);
        } else {
            CurrencyWrapper wrapper = CurrencyWrapper.forMeldalorValue(currencyValue.toUpperCase());

            // A code not in CurrencyWrapper gets the JDK currency; when it is not an ISO 4217
            // code, Currency.getInstance throws IllegalArgumentException and the uppercased code
            // itself becomes the symbol.
            if(wrapper == null) {
                format = DecimalFormat.getCurrencyInstance(Locale.getDefault());
                try {
                    Currency currency = Currency.getInstance(currencyValue.toUpperCase());
                    format.setCurrency(currency);
                } catch(IllegalArgumentException e) {
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
                    dfs.setCurrencySymbol(currencyValue.toUpperCase());
                    ((DecimalFormat)format).setDecimalFormatSymbols(dfs);
                }
            } else {
                format = DecimalFormat.getCurrencyInstance(wrapper.getLocale());
                // USD and EUR carry no fixed symbol, so the JDK currency supplies it; the RUB
                // entries take the else branch and use their fixed symbol.
                if(wrapper.getSymbol() == null) {
                    try {
                        Currency currency = Currency.getInstance(wrapper.getIsoValue());
                        format.setCurrency(currency);
                    } catch(IllegalArgumentException e) {
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(wrapper.getLocale());
                        dfs.setCurrencySymbol(wrapper.getSymbol());
                        ((DecimalFormat)format).setDecimalFormatSymbols(dfs);
                    }
                } else {
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols(wrapper.getLocale());
                    dfs.setCurrencySymbol(wrapper.getSymbol());
                    ((DecimalFormat)format).setDecimalFormatSymbols(dfs);
                }
            }

            // DOWN truncates toward zero: 12.349 shows as 12.34, and with a minimum of 0 digits,
            // 5.0 shows with no fraction part.
            format.setRoundingMode(RoundingMode.DOWN);
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(2);
            formats.put(currencyValue, format);
        }

        return format;
    }

    /**
     * Only entries that have a typeface get a span; the span uses the first character of the
     * wrapper's symbol to find where to apply that font.
     */
    private static CharSequence replaceCurrencySymbol(SpannableStringBuilder builder, String currencyValue) {
        CurrencyWrapper wrapper = CurrencyWrapper.forMeldalorValue(currencyValue.toUpperCase());
        if(wrapper == null || wrapper.getTypeface() == null) {
            // do nothing
        } else {
            CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(wrapper.getTypeface());
            for(int i = 0; i < builder.length(); i++) {
                // spans every occurrence of the symbol's first character
                if(builder.charAt(i) == wrapper.getSymbol().charAt(0)) {
                    builder.setSpan(typefaceSpan, i, i + 1, 0);
                }
            }
        }

        return builder;
    }

    public synchronized static CharSequence format(double amount, @NonNull String currencyValue) {
        NumberFormat format = obtainNumberFormat(currencyValue);
        return replaceCurrencySymbol(new SpannableStringBuilder(format.format(amount)), currencyValue);
    }

    /**
     * Temporarily sets the shared cached format's digit limits and restores them before returning;
     * the class-level lock on every format overload keeps other calls from seeing the temporary
     * limits.
     */
    public synchronized static CharSequence format(double amount, @NonNull String currencyValue, int minFractionDigits, int maxFractionDigits) {
        NumberFormat format = obtainNumberFormat(currencyValue);
        int minFractionDigitsDefault = format.getMinimumFractionDigits();
        int maxFractionDigitsDefault = format.getMaximumFractionDigits();
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        SpannableStringBuilder builder = new SpannableStringBuilder(format.format(amount));
        CharSequence result = replaceCurrencySymbol(builder, currencyValue);
        format.setMinimumFractionDigits(minFractionDigitsDefault);
        format.setMaximumFractionDigits(maxFractionDigitsDefault);

        return result;
    }

    public synchronized static CharSequence format(long amount, @NonNull String currencyValue) {
        NumberFormat format = obtainNumberFormat(currencyValue);
        return replaceCurrencySymbol(new SpannableStringBuilder(format.format(amount)), currencyValue);
    }

    /**
     * Same temporary override and restore as the double overload.
     */
    public synchronized static CharSequence format(long amount, @NonNull String currencyValue, int minFractionDigits, int maxFractionDigits) {
        NumberFormat format = obtainNumberFormat(currencyValue);
        int minFractionDigitsDefault = format.getMinimumFractionDigits();
        int maxFractionDigitsDefault = format.getMaximumFractionDigits();
        format.setMinimumFractionDigits(minFractionDigits);
        format.setMaximumFractionDigits(maxFractionDigits);
        SpannableStringBuilder builder = new SpannableStringBuilder(format.format(amount));
        CharSequence result = replaceCurrencySymbol(builder, currencyValue);
        format.setMinimumFractionDigits(minFractionDigitsDefault);
        format.setMaximumFractionDigits(maxFractionDigitsDefault);

        return result;
    }

    /**
     * Commas become dots before parsing, so "12,5" formats as 12.5, while "1,234.5" turns into
     * "1.234.5", fails to parse, is logged and formats as 0. A null amount throws
     * NullPointerException.
     */
    public synchronized static CharSequence format(String amount, @NonNull String currencyValue) {
        double value;
        try {
            value = Double.parseDouble(amount.replaceAll(",", "."));
        } catch(NumberFormatException nfe) {
            Log.e(CurrencyUtils.class.getSimpleName(), Log.getStackTraceString(nfe));
            value = 0;
        }
        return format(value, currencyValue);
    }

    public synchronized static CharSequence format(String amount, @NonNull String currencyValue, int minFractionDigits, int maxFractionDigits) {
        double value;
        try {
            value = Double.parseDouble(amount.replaceAll(",", "."));
        } catch(NumberFormatException nfe) {
            Log.e(CurrencyUtils.class.getSimpleName(), Log.getStackTraceString(nfe));
            value = 0;
        }
        return format(value, currencyValue, minFractionDigits, maxFractionDigits);
    }

    /**
     * Returns only the symbol: the wrapper's fixed symbol, else the JDK currency symbol, which
     * depends on the device's default locale, else the uppercased code.
     */
    public static String format(@NonNull String currencyValue) {
        String symbol;
        CurrencyWrapper wrapper = CurrencyWrapper.forMeldalorValue(currencyValue.toUpperCase());
        if(wrapper != null && wrapper.getSymbol() != null) {
            symbol = wrapper.getSymbol();
        } else {
            try {
                Currency currency = Currency.getInstance(currencyValue.toUpperCase());
                symbol = currency.getSymbol();
            } catch(IllegalArgumentException e) {
                symbol = currencyValue.toUpperCase();
            }
        }
        return symbol;
    }

    /**
     * Maps both codes to ISO codes through CurrencyWrapper or the JDK and compares those; if
     * either can't be mapped, the uppercased strings are compared. Example: "РУБ" and "rub" both
     * map to RUB and count as equal. A null argument gives false.
     */
    public static boolean equalCurrencies(String currency1, String currency2) {
        boolean result;

        if(currency1 == null || currency2 == null) {
            result = false;
        } else {
            currency1 = currency1.toUpperCase();
            currency2 = currency2.toUpperCase();

            String iso1 = null;
            String iso2 = null;

            CurrencyWrapper wrapper1 = CurrencyWrapper.forMeldalorValue(currency1);
            if(wrapper1 != null) {
                iso1 = wrapper1.getIsoValue();
            } else {
                try {
                    Currency c1 = Currency.getInstance(currency1);
                    if(c1 != null) iso1 = c1.getCurrencyCode();
                } catch(IllegalArgumentException e) {
                    // unknown code, compared as plain text below
                }
            }

            CurrencyWrapper wrapper2 = CurrencyWrapper.forMeldalorValue(currency2);
            if(wrapper2 != null) {
                iso2 = wrapper2.getIsoValue();
            } else {
                try {
                    Currency c2 = Currency.getInstance(currency2);
                    if(c2 != null) iso2 = c2.getCurrencyCode();
                } catch(IllegalArgumentException e) {
                    // unknown code, compared as plain text below
                }
            }

            if(iso1 == null || iso2 == null) {
                result = currency1.equals(currency2);
            } else {
                result = iso1.equals(iso2);
            }
        }

        return result;
    }

    public static Typeface getTypeface(@NonNull String currency) {
        CurrencyWrapper wrapper = CurrencyWrapper.forMeldalorValue(currency.toUpperCase());
        return wrapper == null ? null : wrapper.getTypeface();
    }

    /**
     * Unlike format(String, ...), commas are not converted, so "12,5" fails and gives 0; any parse
     * failure, null included, yields 0.
     */
    public static double parseAmount(@NonNull String amount) {
        double value = 0;

        try {
            value = round(Double.parseDouble(amount), 2);
        } catch(Exception e) {
            // do nothing
        }

        return value;
    }

    /**
     * Scales, rounds half up with Math.round and scales back: 3.14159 with 2 places gives 314.159,
     * then 314, then 3.14.
     */
    private static double round(double value, int places) {
        long factor = (long)Math.pow(10, places);
        long tmp = Math.round(factor * value);
        return (double)tmp / factor;
    }

    /**
     * Read from the same cached format that format uses, so input parsing matches the displayed
     * text, for example a comma for the ru locale and a dot for Locale.US.
     */
    public static char decimalSeparator(@NonNull String currencyValue) {
        NumberFormat nf = obtainNumberFormat(currencyValue);
        DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
        return dfs.getDecimalSeparator();
    }

    public static char groupingSeparator(@NonNull String currencyValue) {
        NumberFormat nf = obtainNumberFormat(currencyValue);
        DecimalFormatSymbols dfs = ((DecimalFormat)nf).getDecimalFormatSymbols();
        return dfs.getGroupingSeparator();
    }

    /**
     * Codes that need a fixed locale, ISO code, symbol or font; lookups expect the uppercased
     * code, which every caller here supplies.
     */
    private enum CurrencyWrapper {
        // @formatter:off
        RUB1("RUB", "RUB", "\u20BD", roubleTypeface, new Locale("ru")),
        /**
         * A second spelling of the same currency, mapped to the same ISO code, symbol, font and
         * locale.
         */
        RUB2("РУБ", "RUB", "\u20BD", roubleTypeface, new Locale("ru")),
        USD("USD", "USD", null, null, Locale.US),
        EUR("EUR", "EUR", null, null, Locale.UK);
        // @formatter:on

        private static final Map<String, CurrencyWrapper> map = new HashMap<>();

        static {
            // Runs after all constants exist, filling the lookup map keyed by each entry's own
            // code spelling.
            for (CurrencyWrapper currency : CurrencyWrapper.values()) {
                map.put(currency.getMeldalorValue(), currency);
            }
        }

        String meldalorValue;
        String isoValue;
        String symbol;
        Typeface typeface;
        Locale locale;

        static CurrencyWrapper forMeldalorValue(String value) {
            return map.get(value);
        }

        CurrencyWrapper(String meldalorValue, String isoValue, String symbol, Typeface typeface, Locale locale) {
            this.meldalorValue = meldalorValue;
            this.isoValue = isoValue;
            this.symbol = symbol;
            this.typeface = typeface;
            this.locale = locale;
        }

        String getMeldalorValue() {
            return meldalorValue;
        }

        String getIsoValue() {
            return isoValue;
        }

        String getSymbol() {
            return symbol;
        }

        Typeface getTypeface() {
            return typeface;
        }

        Locale getLocale() {
            return locale;
        }
    }
}
