/*
 * Shows the dialogs that confirm a placed bet or display a news item, builds the texts that
 * describe rejected or changed bets, and offers small formatting, window, keyboard, colour and
 * animation helpers. Every bet-confirmation overload works the same way: it first stores the new
 * balance in AuthManager (the app-coupon variant only when a balance is present), posts a
 * SessionLoginResponse on the default EventBus, and then shows a MaterialDialog that the user
 * cannot cancel. Shared state is limited to the static sport-colour map filled once at class load
 * and the lazily cached selectable-background resource id. enableImmersiveMode relies on
 * isImmersiveModeEnabled to decide whether to flip the flags, and the coupon dialog's dismiss
 * listener calls it on tablets.
 */
package com.elsaren.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.news.NewsItem;
import com.elsaren.model.response.PlaceBetResponse;
import com.elsaren.model.response.PlaceTotoResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.push.FcmManager;
import com.meldalor.sdk.bet.model.Coupon;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UiUtil {

    /**
     * Maps a sport kind id to a colour resource id. It is filled once in the static block below
     * and read only by getColorResId.
     */
    private static final Map<Integer, Integer> sportkindIdToColor = new HashMap<>();

    /**
     * Cached resource id for the theme's selectable item background. The value 0 means it has not
     * been resolved yet.
     */
    @AnyRes
    private static int selectableItemBackgroundResId = 0;


    static {
        sportkindIdToColor.put(1, R.color.sport_kind_football);
        sportkindIdToColor.put(2, R.color.sport_kind_hockey);
        sportkindIdToColor.put(3, R.color.sport_kind_basketball);
        sportkindIdToColor.put(4, R.color.sport_kind_tennis);
        sportkindIdToColor.put(9, R.color.sport_kind_volleyball);
        sportkindIdToColor.put(1434, R.color.sport_kind_footsal);
        sportkindIdToColor.put(1429, R.color.sport_kind_snooker);
        sportkindIdToColor.put(5, R.color.sport_kind_baseball);
        sportkindIdToColor.put(1439, R.color.sport_kind_bandy);
        sportkindIdToColor.put(1219, R.color.sport_kind_water_polo);
        sportkindIdToColor.put(29086, R.color.sport_kind_cyber);
        sportkindIdToColor.put(1436, R.color.sport_kind_boxing);
        sportkindIdToColor.put(3088, R.color.sport_kind_table_tennis);
        sportkindIdToColor.put(11624, R.color.sport_kind_beach_volleyball);
    }

    /**
     * The balance is saved and the event is posted before the dialog is built, so subscribers can
     * already refresh while the dialog is on screen. Because the dialog cannot be cancelled,
     * pressing OK is the only way to close it.
     */
    public static void showBetPlaced(final PlaceBetResponse response, final Context context) {
        AuthManager authManager = MeldalorApplication.getAuthManager();
        authManager.saveBalance(response.getBalance(), response.getCurrency());
        EventBus.getDefault().post(new SessionLoginResponse());

        // The format string takes two arguments in order: the coupon id, then the balance
        // formatted with the response's currency.
        String message = String.format(context.getString(R.string.string_BetAcceptedFmt_Formatted),
                response.getCouponId(),
                CurrencyUtils.format(response.getBalance(), response.getCurrency()));

        new MaterialDialog.Builder(context).title(R.string.general_Info)
                .content(message)
                .positiveText(R.string.general_Ok).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Only BetActivity is left after OK. In any other context, OK just closes the
                // dialog.
                if ((context instanceof BetActivity)) {
                    ((Activity) context).onBackPressed();
                }
            }
        }).cancelable(false).build().show();
    }

    /**
     * Toto variant: the message shows the toto number and its registration time, and pressing OK
     * triggers no navigation.
     */
    public static void showBetPlaced(final PlaceTotoResponse response, final Context context) {
        AuthManager authManager = MeldalorApplication.getAuthManager();
        authManager.saveBalance(response.getBalance(), response.getCurrency());
        EventBus.getDefault().post(new SessionLoginResponse());

        String message = String.format(context.getString(R.string.string_TOTOAcceptedFmt), response.getNumber(), response.getRegistrationTime());

        new MaterialDialog.Builder(context).title(R.string.general_Info)
                .content(message)
                .positiveText(R.string.general_Ok)
                .cancelable(false)
                .build().show();
    }
    /**
     * The SDK coupon carries no currency, so the currency already stored in AuthManager is used.
     * The balance is saved only when clientSaldo is present, but SessionLoginResponse is posted
     * either way.
     */
    public static void showBetPlaced(final com.meldalor.sdk.bet.model.Coupon coupon, final Context context) {
        AuthManager authManager = MeldalorApplication.getAuthManager();
        if (coupon.getClientSaldo() != null) {
            authManager.saveBalance(coupon.getClientSaldo().doubleValue(), authManager.getCurrency());
        }
        EventBus.getDefault().post(new SessionLoginResponse());
		String message;
		// When there is no balance, the short format with only the registration id is used.
		if (coupon.getClientSaldo() == null) {
			message = String.format(context.getString(R.string.string_BetAcceptedFmtShort),
					coupon.getRegId());
		} else {
			message = String.format(context.getString(R.string.string_BetAcceptedFmt_Formatted),
					coupon.getRegId(),
					CurrencyUtils.format(coupon.getClientSaldo().doubleValue(), authManager.getCurrency()));
		}

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).title(R.string.general_Info)
                .content(message).positiveText(R.string.general_Ok)
                .cancelable(false);

        MaterialDialog dialog = dialogBuilder.build();
        dialog.show();
    }

    /**
     * Same as the four-argument overload with backOnDismiss set to false, so the screen stays open
     * after the dialog closes.
     */
    public static void showBetPlaced(final com.elsaren.model.bets.Coupon response, final Event event, final Context context) {
        showBetPlaced(response, event, context, false);
    }

    /**
     * Unlike the SDK-coupon overload, this one posts SessionLoginResponse only when a balance
     * arrived. On phones where FcmManager reports support, the dialog also offers subscriptions to
     * the event status and the bet result, and the user's choice is posted as SubscriptionManager
     * events.
     */
    public static void showBetPlaced(final com.elsaren.model.bets.Coupon response, final Event event, final Context context, final boolean backOnDismiss) {
        AuthManager authManager = MeldalorApplication.getAuthManager();
        if (response.getClientSaldo() != null) {
            authManager.saveBalance(response.getClientSaldo(), authManager.getCurrency());
            EventBus.getDefault().post(new SessionLoginResponse());
        }

        String message;
        if (response.getClientSaldo() == null) {
            message = String.format(context.getString(R.string.string_BetAcceptedFmtShort),
                    response.getRegId());
        } else {
            message = String.format(context.getString(R.string.string_BetAcceptedFmt_Formatted),
                    response.getRegId(), CurrencyUtils.format(response.getClientSaldo().doubleValue(),
                    authManager.getCurrency()));
        }

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).title(R.string.general_Info)
                .content(message).positiveText(R.string.general_Ok)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A TabletBaseActivity never reaches the backOnDismiss branch. On a
                        // tablet, dismissing the dialog only restores immersive mode, and only
                        // while a fullscreen translation is ongoing.
                        if (context instanceof TabletBaseActivity) {
                            if (((TabletBaseActivity) context).hasOngoingFullscreenTranslation()) {
                                UiUtil.enableImmersiveMode(((TabletBaseActivity) context), true);
                            }
                        } else if ((context instanceof Activity) && backOnDismiss) {
                            ((Activity) context).onBackPressed();
                        }
                    }
                })
                .cancelable(false);

        // The subscription checklist appears only when FCM is available and the device is not a
        // tablet. Otherwise the dialog shows just the message.
        if (FcmManager.isAvailable(context) && !DeviceInfoUtils.isTablet(context)) {
            dialogBuilder.items(context.getString(R.string.string_SubscibeToEventStatus),
                    context.getString(R.string.string_SubscribeToBetResult))
                    .itemsCallbackMultiChoice(new Integer[] {1},
                            new MaterialDialog.ListCallbackMultiChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                    // Since there are only two items, a length of 2 means both are
                                    // checked. In that case one combined action carrying both the
                                    // event and the registration id is posted instead of two
                                    // separate ones.
                                    if (which.length == 2) {
                                        EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                SubscriptionManager.Action.SUBSCRIBE_TO_EVENT_AND_COUPON, event, response.getRegId(), true));
                                    } else {
                                        // Each selected index is posted as its own action. An
                                        // empty selection posts nothing.
                                        for (int index : which) {
                                            switch (index) {
                                                case 0:
                                                    EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                            SubscriptionManager.Action.SUBSCRIBE_TO_EVENT, event, null, true));
                                                    break;
                                                case 1:
                                                    EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                            SubscriptionManager.Action.SUBSCRIBE_TO_COUPON, null, response.getRegId(), true));
                                                    break;
                                            }
                                        }
                                    }
                                    return true;
                                }
                            });
        }

        MaterialDialog dialog = dialogBuilder.build();
        dialog.show();
    }

    /**
     * A null news item shows nothing. The content goes into a TextView whose web URLs are turned
     * into links, and the true flag asks MaterialDialogs to wrap the view in a scroll view.
     */
    public static void showNewsItem(@NonNull final Context context, @Nullable final NewsItem newsItem) {
        if (newsItem != null) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).title(R.string.title_News)
                    .customView(new AppCompatTextView(context) {
                        {
                            setText(newsItem.getContent());
                            Linkify.addLinks(this, Linkify.WEB_URLS);
                        }
                    }, true)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false);

            MaterialDialog dialog = dialogBuilder.build();
            dialog.show();
        }
    }

    /**
     * Turns a change type code into user text. Codes 5, 7 and 9 get fixed messages, code 6 gets a
     * detailed text, and every other code falls back to the generic bet-failed message.
     */
    public static String getErrorMessage(com.elsaren.model.core.Error.Change change, Context context) {
        String errorMessage;
        switch (change.getType()) {
            case 5:
                errorMessage = context.getString(R.string.error_EventIsFinished);
                break;
            case 7:
                errorMessage = context.getString(R.string.error_EventIsBlocked);
                break;
            case 9:
                errorMessage = context.getString(R.string.error_OddsHaveBeenRemoved);
                break;
            case 6:
                StringBuilder errorMesageSB = new StringBuilder();
                // When both flags are set, the combined text is used. When neither flag is set,
                // the code still falls through to the param-changed text.
                if (change.isQuoteChanged() && change.isParamChanged()) {
                    errorMesageSB.append(context.getString(R.string.error_OddsAndParamChanged));
                } else if (change.isQuoteChanged()) {
                    errorMesageSB.append(context.getString(R.string.error_OddsChanged));
                } else {
                    errorMesageSB.append(context.getString(R.string.error_ParamChanged));
                }

                // For example, event name " A - B ", quote name "Total over", quote 1.85 and param
                // "2.5" produce "<header>\nA - B\nTotal over: 1.85 (2.5)". The event name is
                // trimmed first.
                errorMesageSB.append("\n")
                        .append(change.getCartEventName().trim())
                        .append("\n")
                        .append(change.getCartQuoteName())
                        .append(": ")
                        .append(change.getQuote());

                // The parenthesised param is added only when it is non-null and non-empty.
                if (change.getParam() != null && !change.getParam().isEmpty()) {
                    errorMesageSB.append(" ").append("(").append(change.getParam()).append(")");
                }

                errorMessage = errorMesageSB.toString();
                break;
            default:
                errorMessage = context.getString(R.string.error_BetFailed);
        }

        return errorMessage;
    }

    /**
     * Starts from _tempMessage and, for each bet in changesCoupon that has a match in coupon,
     * appends one line per changed field. Bets without a match are skipped.
     */
    public static String showChangesMessageBetScreen(Context context, String _tempMessage, com.elsaren.model.bets.Coupon coupon, com.elsaren.model.bets.Coupon changesCoupon) {
        StringBuilder messageBuilder = new StringBuilder(_tempMessage);
        for (com.elsaren.model.bets.Coupon.BetWrapper newWrapper : changesCoupon.getBets()) {
            com.elsaren.model.bets.Coupon.BetWrapper oldWrapper = coupon.getWrapper(newWrapper);
            if (oldWrapper != null) {
                // A change is reported only when the old value is non-null and differs from the
                // new one. Param values are divided by 100 for display, so 150 becomes 1.5.
                if (oldWrapper.getParamValue() != null && !oldWrapper.getParamValue().equals(newWrapper.getParamValue())) {
                    messageBuilder.append('\n').append(String.format(context.getString(R.string.string_ParamChanged_Fmt),
                            oldWrapper.getParamValue() / 100.f, newWrapper.getParamValue() / 100.f));
                }

                if (oldWrapper.getValue() != null && !oldWrapper.getValue().equals(newWrapper.getValue())) {
                    messageBuilder.append('\n').append(String.format(context.getString(R.string.string_CoefChanged_Fmt),
                            oldWrapper.getValue(), newWrapper.getValue()));
                }

                // Only the new score goes into the message; the old score is not shown.
                if (oldWrapper.getScore() != null && !oldWrapper.getScore().equals(newWrapper.getScore())) {
                    messageBuilder.append('\n').append(String.format(context.getString(R.string.string_ScoreChanged), newWrapper.getScore()));
                }
            }
        }

        return messageBuilder.toString();
    }

    /**
     * Uses the same per-field comparison as showChangesMessageCartScreen's sibling, but groups the
     * lines per bet under that bet's cart event and quote names. Each group ends with a blank
     * line, and the whole text is returned as one string.
     */
    public static String showChangesMessageCartScreen(Context context, com.elsaren.model.bets.Coupon coupon, com.elsaren.model.bets.Coupon changesCoupon, Cart cart) {
        StringBuilder resultBuilder = new StringBuilder(10);

        for (com.elsaren.model.bets.Coupon.BetWrapper newWrapper : changesCoupon.getBets()) {
            com.elsaren.model.bets.Coupon.BetWrapper oldWrapper = coupon.getWrapper(newWrapper);
            // This per-bet builder stays empty when nothing changed, and the emptiness check below
            // relies on that.
            StringBuilder messageBuilder = new StringBuilder();

            if (oldWrapper != null) {
                if (oldWrapper.getParamValue() != null && !oldWrapper.getParamValue().equals(newWrapper.getParamValue())) {
                    messageBuilder.append('\n').append(String.format(context.getString(R.string.string_ParamChanged_Fmt),
                            oldWrapper.getParamValue() / 100.f, newWrapper.getParamValue() / 100.f));
                }

                if (oldWrapper.getValue() != null && !oldWrapper.getValue().equals(newWrapper.getValue())) {
                    messageBuilder.append('\n').append(String.format(context.getString(R.string.string_CoefChanged_Fmt),
                            oldWrapper.getValue(), newWrapper.getValue()));
                }

                if (oldWrapper.getScore() != null && !oldWrapper.getScore().equals(newWrapper.getScore())) {
                    messageBuilder.append('\n').append(String.format(context.getString(R.string.string_ScoreChanged), newWrapper.getScore()));
                }
            }

            // Bets with no changed field add nothing to the result.
            if (!TextUtils.isEmpty(messageBuilder.toString())) {
                Bet bet = cart.getBetByWrapper(newWrapper);
                if (bet != null) {
                    resultBuilder.append(bet.getQuote().getCartEventName())
                            .append(" - ")
                            .append(bet.getQuote().getCartQuoteName())
                            .append(messageBuilder.toString())
                            .append('\n')
                            .append('\n');
                } else {
                    // Extreme case - only one event in coupon
                    if (changesCoupon.getBets().size() == 1) {
                        // This path applies only when no cart bet matches and changesCoupon holds
                        // exactly one bet. It then uses the coupon's own error message, the new
                        // value and, if present, the param text. With more bets, an unmatched
                        // change is left out.
                        com.elsaren.model.bets.Coupon.BetWrapper betWrapper = changesCoupon.getBets().get(0);
                        resultBuilder.append(changesCoupon.getErrorMessage())
                                .append('\n')
                                .append(String.format("%s %s", context.getString(R.string.string_CoefChanged), betWrapper.getValue()));
                        if (betWrapper.hasParamText()) {
                            resultBuilder.append('\n')
                                    .append(String.format("%s %s", context.getString(R.string.string_ParamChanged), betWrapper.getParam()));
                        }
                        resultBuilder.append('\n');
                    }
                }
            }
        }

        return resultBuilder.toString();
    }

    /**
     * Splits the duration by successive division and remainder into days, hours, minutes and
     * seconds, then joins the non-zero parts with ", " using plural resources. For example,
     * 90061000 ms gives one day, one hour and one minute, plus one second when withSeconds is
     * true. Anything below a second is dropped, so 500 ms returns an empty string.
     */
    public static String convertTimestampToHumanReadable(Context context, long milliseconds, boolean withSeconds) {
        int days = (int) (milliseconds / TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
        milliseconds = milliseconds % TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

        int hours = (int) (milliseconds / TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS));
        milliseconds = milliseconds % TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

        int minutes = (int) (milliseconds / TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES));
        milliseconds = milliseconds % TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

        int seconds = (int) (milliseconds / TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));

        StringBuilder valuesBuilder = new StringBuilder("");
        boolean isEmpty = true;

        if (days > 0) {
            valuesBuilder.append(context.getResources().getQuantityString(R.plurals.days, days, days));
            isEmpty = false;
        }
        if (hours > 0) {
            if (!isEmpty) {
                valuesBuilder.append(", ");
            }
            valuesBuilder.append(context.getResources().getQuantityString(R.plurals.hours, hours, hours));
            isEmpty = false;
        }

        if (minutes > 0) {
            if (!isEmpty) {
                valuesBuilder.append(", ");
            }
            valuesBuilder.append(context.getResources().getQuantityString(R.plurals.minutes, minutes, minutes));
            isEmpty = false;
        }

        // Seconds are shown when requested or when no larger part was written. So 45000 ms still
        // yields a seconds text even with withSeconds false.
        if (seconds > 0 && (withSeconds || isEmpty)) {
            if (!isEmpty) {
                valuesBuilder.append(", ");
            }

            valuesBuilder.append(context.getResources().getQuantityString(R.plurals.seconds, seconds, seconds));
        }

        return valuesBuilder.toString();
    }

    /**
     * Unknown sport kind ids fall back to the default colour.
     */
    public static int getColorResId(int sportKindId) {
        return sportkindIdToColor.containsKey(sportKindId) ? sportkindIdToColor.get(sportKindId) : R.color.sport_kind_default;
    }

    /**
     * Darkens the base colour by scaling its HSV value by 0.75, so a value of 0.8 becomes 0.6.
     * Below Lollipop the status bar is left unchanged.
     */
    public static void setStatusBarBaseColor(Activity activity, @ColorInt int baseColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float[] hsv = new float[3];
            Color.colorToHSV(baseColor, hsv);
            hsv[2] *= 0.75f; // value component
            activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
        imm.showSoftInput(view, 1);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = activity.getCurrentFocus();

            // When nothing has focus, a new view that is not attached to any window supplies the
            // token. The flag 2 passed below is HIDE_NOT_ALWAYS.
            if (v == null) {
                v = new View(activity);
            }

            imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
        }
    }

    /**
     * Inputs below 1024 return plain bytes with a "B" suffix. Otherwise exp is the whole number of
     * times 1024 fits into the value's logarithm, and it selects the prefix letter. For example,
     * 1536 gives exp 1, 'K' and 1.5, producing "1.5KB". String.format uses the default locale, so
     * the decimal separator can differ.
     */
    public static String bytesToHumanReadable(long bytes) {
        int unit = 1024;
        if (bytes < unit) {
            return bytes + "B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        char pre = ("KMGTPE").charAt(exp-1);
        return String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
    }

    public static int dpToPx(float dp, Context context){
        // Converts using the display density. The int cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The value is a percentage. A positive value lays white at alpha value*255/100 over the
     * pixels (40 gives alpha 102) to lighten them. Zero or a negative value draws black with
     * SRC_ATOP at the mirrored alpha to darken, so 0 gives a fully transparent black filter.
     */
    public static PorterDuffColorFilter adjustBrightness(int value) {
        PorterDuffColorFilter filter;
        if (value > 0) {
            int alpha = value * 255 / 100;
            filter = new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            int alpha = value * -1 * 255 / 100;
            filter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }

        return filter;
    }

    /**
     * Reads colorAccent from the context's styled attributes and returns 0 when it is absent. The
     * TypedArray must be recycled after the read.
     */
    public static int fetchAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    /**
     * An event with a non-zero parent id is prefixed with its teams, giving "T1 - T2 name". A
     * top-level event uses its name alone.
     */
    public static String prepareEventTitle(Event event) {
        String name;

        if (event.getParentId() != 0) {
            name = event.getTeam1() + " - " + event.getTeam2() + " " + event.getName();
        } else {
            name = event.getName();
        }

        return name;
    }

    /**
     * Each ASCII hyphen becomes U+2011, a non-breaking hyphen, so line wrapping cannot split the
     * text there. Null and empty strings are returned unchanged.
     */
    public static String replaceBreakingHyphens(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.replaceAll("-", "\u2011");
        }

        return str;
    }

    /**
     * Resolved once against the application context's theme and then served from the cache. If the
     * resolved id were 0, it would be resolved again on every call.
     */
    @AnyRes
    public static int getSelectableItemBackground() {
        if (selectableItemBackgroundResId == 0) {
            TypedValue outValue = new TypedValue();
            MeldalorApplication.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

            selectableItemBackgroundResId = outValue.resourceId;
        }

        return selectableItemBackgroundResId;
    }

    /**
     * The target shrinks to 20% over 100 ms and then grows back to full size over 300 ms. The
     * overshoot interpolator set on the AnimatorSet applies to all four animators. The listener is
     * attached only to the growing scaleX animator, so its callbacks follow the second phase. The
     * caller has to start the returned set.
     */
    public static AnimatorSet createScaleAnimation(Object target, final AnimatorListenerAdapter listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.2f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.2f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(target, "scaleX", 0.2f, 1f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1f);

        animator1.setDuration(100);
        animator2.setDuration(100);
        animator3.setDuration(300);
        animator4.setDuration(300);

        animator3.addListener(listener);

        animatorSet.play(animator1).with(animator2);
        animatorSet.play(animator3).with(animator4).after(animator1);
        animatorSet.setInterpolator(new OvershootInterpolator(2f));

        return animatorSet;
    }

    /**
     * The "today" wording is chosen when the day of month and the month match the current date;
     * the year is not compared. All other dates use the "d MMMM" pattern. Both patterns use the
     * default locale and time zone.
     */
    public static String formatEventDate(Context context, Date date) {
        String result;

        Calendar today = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            result = context.getString(R.string.general_Today) + " "
                    + context.getString(R.string.general_At) + " "
                    + new SimpleDateFormat("HH:mm").format(date);
        } else {
            result = new SimpleDateFormat("d MMMM").format(date) + " "
                    + context.getString(R.string.general_At) + " "
                    + new SimpleDateFormat("HH:mm").format(date);
        }

        return result;
    }

    /**
     * Accepts strings such as "05.03 14:30". The parsed year defaults to 1970, which the overload
     * above ignores because it compares only day and month. If parsing fails, the input is
     * returned unchanged.
     */
    public static String formatEventDate(Context context, String date) {
        try {
            Date orderNumberDate = new SimpleDateFormat("dd.MM HH:mm").parse(date);
            date = UiUtil.formatEventDate(context, orderNumberDate);
        } catch (ParseException e) {
            // do nothing
        }

        return date;
    }

    public static boolean isImmersiveModeEnabled(@NonNull Activity activity) {
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing in a bit leaves the value equal to itself only when that bit is already set, so
        // this is true exactly when HIDE_NAVIGATION is on.
        return (uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == uiOptions;
    }

    /**
     * Does nothing below Lollipop.
     */
    public static void setElevation(View view, float elevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(elevation);
        }
    }

    /**
     * Acts only when the requested state differs from the current one, as judged by the
     * HIDE_NAVIGATION bit. It then flips HIDE_NAVIGATION, flips FULLSCREEN from API 16 and
     * IMMERSIVE_STICKY from API 19, and returns true; otherwise it returns false and leaves the
     * flags alone.
     */
    public static boolean enableImmersiveMode(@NonNull Activity activity, boolean enable) {
        boolean success = false;
        if (enable != isImmersiveModeEnabled(activity)) {
            int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                 uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                     uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                 }
            }

            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            success = true;
        }

        return success;
    }

    /**
     * Only the APPEARING transition is changed: it lasts 250 ms and starts without delay. All
     * other transition types keep their defaults.
     */
    public static LayoutTransition createDefaultLayoutTransition() {
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(LayoutTransition.APPEARING, 250);
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);

        return layoutTransition;
    }
}
