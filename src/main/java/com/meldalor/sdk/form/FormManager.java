/*
 * Builds an input form from a server-described form and submits its values to the endpoint chosen
 * by the form source. The constructor asks the caller's FormGlue to create one view per field and
 * keeps each field's metadata and view in a map keyed by tag. It also wires the currency pickers
 * to the amount fields' limits. onStart and onStop bracket the active period: captcha images are
 * fetched and forms flagged auto-post are submitted only after onStart, and onStop cancels
 * requests still in flight. submit validates locally first and then sends the collected values.
 * One of three observers turns the response error code into a single GeneralSubmitCallback or
 * TicketSubmitCallback call.
 */
package com.meldalor.sdk.form;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.meldalor.sdk.CustomerSupportHandle;
import com.meldalor.sdk.FonProvider;
import com.meldalor.sdk.customer_support.response.TicketSubmitFormResponse;
import com.meldalor.sdk.deposit.model.Facility;
import com.meldalor.sdk.deposit.response.DepositSubmitFormResponse;
import com.meldalor.sdk.exception.BaseJsAgentResponseException;
import com.meldalor.sdk.flavor_specific.blue.registration.response.RegistrationSubmitFormResponse;
import com.meldalor.sdk.form.model.Field;
import com.meldalor.sdk.form.model.Form;
import com.meldalor.sdk.util.GeneralUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * Each instance serves one form: it owns that form's views, limit notifiers and pending requests.
 * Build it through Builder, which checks the properties the chosen source needs.
 */
public class FormManager {

    /**
     * Compared with the Location of a 301 response. When the location equals this value or the
     * fail value below, the redirect is reported as plain success or failure and no page is
     * opened.
     */
    private static final String URL_REDIRECT_SUCCESS = "meldalor://paySuccess";
    private static final String URL_REDIRECT_FAIL = "meldalor://payFail";

    /**
     * 300 Ошибка обработки формы (процесс недоступен / сбой при обработке данных формы, ошибки в
     * структуре данных)
     */
    private static final int ERR_PROCESS_NEW_FORM = 300;

    /** 301 Требуется перейти по ссылке (для внешних платежек) */
    private static final int ERR_REDIRECTION = 301;

    /**
     * 302 Ошибка валидации полей:
     * - Неверный формат;
     * - Пустое поле;
     * - Неверный номер телефона
     */
    private static final int ERR_VALIDATION_FAILED = 302;

    /** 304 Нужно обновить структуру формы */
    private static final int ERR_FORM_CHANGED = 304;

    /** 340 Уже существует открытая заявка на обратную связь */
    private static final int ERR_ACTIVE_TICKET_EXISTS = 340;

    /** 341 Превышено максимальное количество попыток ввода SMS-пароля */
    private static final int ERR_SMS_PASSWORD_ATTEMPTS_EXCEEDED = 341;

    /** 342 Истек срок действия SMS-пароля */
    private static final int ERR_SMS_PASSWORD_EXPIRED = 342;

    /** 343 Функция выпустить SMS-пароль не сработала */
    private static final int ERR_SMS_PASSOWRD_GENERATION_FAILED = 343;

    /** 344 Номер телефона не подтвержден */
    private static final int ERR_PHONE_NOT_CONFIRMED = 344;

    /** 345 Функция загрузки файла сработала с сообщением об ошибке ( например, размер файла превышает максимальный) . */
    private static final int ERR_FILE_UPLOAD_FAILED = 345;

    /** 346 Превышено допустимое число попыток вывода средств */
    private static final int ERR_WITHDRAWAL_ATTEMPTS_EXCEEDED = 346;

    /** 347 Запрос проходит соответствующее обработку на стороне внешнего процессинга */
    private static final int ERR_CARD_PROCESSING = 347;

    /** 348 Указанный период времени слишком широк для расчета */
    private static final int ERR_TIME_RANGE_TOO_WIDE = 348;

    /** 349 Введён неверный SMS-пароль */
    private static final int ERR_SMS_PASSWORD_INCORRECT = 349;

    /** 350 Активный тикет невозможно закрыть, например, по причине наличия открытых платежных заявок */
    private static final int ERR_TICKET_CLOSE_REJECTED = 350;

    /** 351 Моментальный перевод не прошел */
    private static final int ERR_FONBETSAFE = 351;

    /**
     * Gate for captcha loading. It is true between onStart and onStop, and requestCaptchas does
     * nothing while it is false.
     */
    private boolean started;

    @NonNull
    private final FonProvider provider;

    @NonNull
    private final Form form;

    /**
     * UI side of the manager. Every bind call on it returns the view glue that is stored on the
     * field's ViewMeta, and later validation errors are written back through that glue.
     */
    @NonNull
    private final FormGlue glue;

    @NonNull
    private final GeneralSubmitCallback generalSubmitCallback;

    /**
     * Required by build for the TICKET source only. Only the 340 (active ticket exists) branch
     * calls it.
     */
    @Nullable
    private final TicketSubmitCallback ticketSubmitCallback;

    /**
     * Passed to the three blue endpoints and to every CaptchaFetcher. build requires it for the
     * blue sources.
     */
    @Nullable
    private final String sid;

    /**
     * Chooses which endpoint submit calls and which observer reads the response.
     */
    @NonNull
    private final FormSource source;

    @NonNull
    private final StringComposer stringComposer;

    private final boolean sendDateAsTimestamp;

    @Nullable
    @CustomerSupportHandle.Type
    private final String customerSupportType;

    /**
     * Currency code to limit, built in the constructor. The default limit is put in last, so it
     * replaces any item that has the same currency.
     */
    @Nullable
    private final Map<String, Facility.Limits.Limit> limits;

    @Nullable
    private final Facility.Limits.Limit defaultLimit;

    /**
     * One notifier per AMOUNT field. Every currency change pushes the new min and max to all of
     * them.
     */
    private final Set<AmountLimitsNotifier> amountLimitsNotifiers;
    /**
     * Holds only the fields for which a view glue was created. Fields with an unknown or unhandled
     * type never enter this map, so they are neither validated nor submitted. A repeated tag
     * replaces the earlier entry.
     */
    private final Map<String, ViewMeta> viewMetas;
    /**
     * CAPTCHA fields whose images requestCaptchas loads when the manager starts.
     */
    private final Set<ViewMeta> captchas;

    /**
     * Collects the subscriptions of every submit and captcha request so that onStop can cancel
     * them together.
     */
    private final CompositeDisposable disposables;

    /**
     * Binds the whole form at once. The order is top static info, then the fields in form order,
     * then bottom static info, and then onBindingComplete tells the glue that binding has ended.
     */
    private FormManager(
      @NonNull FonProvider provider,
      @NonNull Form form,
      @NonNull FormGlue glue,
      @NonNull GeneralSubmitCallback generalSubmitCallback,
      @Nullable TicketSubmitCallback ticketSubmitCallback,
      @Nullable String sid,
      @NonNull FormSource source,
      @NonNull StringComposer stringComposer,
      @Nullable Facility.Limits limits,
      @Nullable @CustomerSupportHandle.Type String customerSupportType,
      boolean sendDateAsTimestamp
    ) {
        this.provider = provider;
        this.form = form;
        this.glue = glue;
        this.generalSubmitCallback = generalSubmitCallback;
        this.ticketSubmitCallback = ticketSubmitCallback;
        this.sid = sid;
        this.source = source;
        this.stringComposer = stringComposer;
        this.sendDateAsTimestamp = sendDateAsTimestamp;
        this.customerSupportType = customerSupportType;

        // data containers initialization
        this.amountLimitsNotifiers = new HashSet<>();
        this.viewMetas = new HashMap<>();
        this.captchas = new HashSet<>();
        this.disposables = new CompositeDisposable();

        // limits extraction
        if (limits == null) {
            // Without limits, both fields stay null and notifyAmountLimitsChanged returns early,
            // so amount fields never receive limits.
            this.defaultLimit = null;
            this.limits = null;
        } else {
            defaultLimit = limits.getDefaultItem();
            this.limits = new HashMap<>();
            // Example: items for USD and EUR with default EUR give a map with the keys USD and
            // EUR. The EUR entry holds the default limit.
            for (Facility.Limits.Limit l : limits.getItems()) this.limits.put(l.getCurrency(), l);
            this.limits.put(defaultLimit.getCurrency(), defaultLimit);
        }

        // top alerts, notices and messages
        glue.bindStaticInfo(
          form.getTopAlerts() == null ? Collections.<String>emptyList() : form.getTopAlerts(),
          form.getTopNotices() == null ? Collections.<String>emptyList() : form.getTopNotices(),
          form.getTopMessages() == null ? Collections.<String>emptyList() : form.getTopMessages()
        );

        // regular fields extraction
        for (Field field : form.getFields()) {
            ViewMeta viewMeta = new ViewMeta(provider, field);
            // getViewGlue returns null for a missing or unhandled type. In that case the field
            // gets no view and is skipped.
            ViewGlue g = getViewGlue(viewMeta);
            if (g != null) {
                viewMeta.setGlue(g);
                viewMetas.put(viewMeta.getTag(), viewMeta);
            }
        }

        // bottom alerts, notices and messages
        glue.bindStaticInfo(
          form.getBottomAlerts() == null ? Collections.<String>emptyList() : form.getBottomAlerts(),
          form.getBottomNotices() == null ? Collections.<String>emptyList() : form.getBottomNotices(),
          form.getBottomMessages() == null ? Collections.<String>emptyList() : form.getBottomMessages()
        );

        // This must run after the field loop, because the AMOUNT notifiers are only registered
        // while fields are bound. It sends the default currency's limits to the notifiers as a
        // starting value.
        notifyAmountLimitsChanged();

        glue.onBindingComplete();
    }

    /**
     * Maps the field type to the matching FormGlue bind call and returns the created glue. Any
     * other type yields null. AMOUNT, CURRENCY and CAPTCHA also register state that the manager
     * uses later.
     */
    private ViewGlue getViewGlue(final ViewMeta viewMeta) {
        ViewGlue result = null;
        Field.Type type = viewMeta.getType();
        // A type the Field.Type enum cannot represent is only logged, and the field is dropped.
        if (type == null) Log.d("FormManager", "Missing type: " + viewMeta.getField().getType());
        else
            switch (type) {
                case HEADER:
                case STATIC:
                case HTML:
                    result = glue.bindStaticTextView(viewMeta);
                    break;

                case STRING:
                case EMAIL:
                case PHONE:
                case PHONES:
                case NUMBER:
                case PASSWORD:
                case PASSWORD_NUMBER:
                case PLAIN_TEXT:
                case PLAIN_MULTILINE_TEXT:
                case HIDDEN:
                case CLIENT_ID:
                    // A text-like field that comes with a list of values is shown as a picker over
                    // those values instead of as a free text input.
                    result = viewMeta.getField().getValues().isEmpty()
                          ? glue.bindEditableTextView(viewMeta)
                          : glue.bindOptionPickerView(
                            viewMeta,
                            viewMeta.getField().getValues(),
                            new OptionSelectedNotifier(viewMeta)
                          );
                    break;

                case AMOUNT:
                    // The notifier is kept so that later currency changes can update this amount
                    // field's min, max and currency.
                    AmountLimitsNotifier limitsNotifier = new AmountLimitsNotifier();
                    amountLimitsNotifiers.add(limitsNotifier);
                    result = glue.bindMoneyTextView(viewMeta, limitsNotifier);
                    break;
                case CURRENCY:
                    OptionSelectedNotifier notifier = new OptionSelectedNotifier(viewMeta);
                    final OptionPickerViewGlue optionPickerViewGlue = glue.bindOptionPickerView(
                      viewMeta,
                      viewMeta.getField().getValues(),
                      notifier
                    );
                    result = optionPickerViewGlue;
                    // When the user picks a currency, the limits for that option's value are
                    // pushed to every amount field. A selection without a value leaves the limits
                    // unchanged.
                    notifier.setCallback(
                      new OptionSelectedNotifier.Callback() {
                          @Override
                          public void notifySelectedOptionChanged() {
                              if (optionPickerViewGlue.getSelectedOption() != null
                                && optionPickerViewGlue.getSelectedOption().getValue() != null) {
                                  FormManager.this.notifyAmountLimitsChanged(
                                    optionPickerViewGlue.getSelectedOption().getValue()
                                  );
                              }
                          }
                      }
                    );
                    break;
                case SELECT:
                    result = glue.bindOptionPickerView(
                      viewMeta,
                      viewMeta.getField().getValues(),
                      new OptionSelectedNotifier(viewMeta)
                    );
                    break;

                case DATE:
                case DATETIME:
                    result = glue.bindDatePickerView(viewMeta);
                    break;

                case CHECKBOX:
                    result = glue.bindSwitchView(viewMeta);
                    break;

                case CAPTCHA:
                    // Registered here so that requestCaptchas can load the image once the manager
                    // has started.
                    captchas.add(viewMeta);
                    result = glue.bindCaptcha(
                      viewMeta,
                      new CaptchaFetcher(provider, source, sid, viewMeta)
                    );
                    break;

                case ACTION:
                    // The action target is the configured "js" base URL joined directly to the
                    // field's value, with no separator added. For example, a base ending in a
                    // slash followed by the value "pay.js" yields the base followed by "pay.js".
                    result = glue.bindAction(
                      viewMeta,
                      new ActionInfo(
                        String.format(
                          "%s%s",
                          provider.configWrapper().getUrl("js"),
                          viewMeta.getField().getValue()
                        )
                      )
                    );
                    break;
            }
        return result;
    }

    /**
     * Call this when the form becomes visible. Captchas load from here, and a form marked
     * auto-post is submitted at once without user input.
     */
    public void onStart() {
        started = true;
        requestCaptchas();
        if (form.isAutoPost()) submit();
    }

    public void onStop() {
        started = false;
        // clear disposes every pending submit and captcha subscription, so their callbacks do not
        // arrive after stop. The container stays usable for the next onStart.
        disposables.clear();
    }

    /**
     * Returns false and sends nothing when local validation fails; the errors are then already
     * shown on the views. True means only that a request was dispatched. The outcome arrives later
     * on the main thread through the callbacks.
     */
    public boolean submit() {
        final FormData result = collectAndValidate();
        if (!result.isValidated()) return false;

        // Every branch runs the request on the io scheduler and delivers it on the main thread.
        // The observer subscribes its Disposable into disposables, so onStop can cancel it.
        switch (source) {
            case PAYMENT:
                provider
                  .deposit()
                  .submit(form, result.getParams())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new DepositSubmitFormObserver(result));
                break;

            case TICKET:
                // build guarantees a non-null type for TICKET sources. The assert repeats that
                // precondition.
                assert customerSupportType != null;
                provider
                  .customerSupport(customerSupportType)
                  .submit(form.getAction(), result.getParams())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new TicketSubmitFormObserver(result));
                break;

            // The three blue sources differ only in the endpoint. All three pass sid and share one
            // observer.
            case REGISTRATION_BLUE:
                assert sid != null;
                provider
                  .flavorSpecific()
                  .blue()
                  .registration()
                  .submit(sid, result.getParams())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new PasswordManagementBlueSubmitFormObserver(result));
                break;

            case CHANGE_PASSWORD_BLUE:
                assert sid != null;
                provider
                  .flavorSpecific()
                  .blue()
                  .passwordChange()
                  .submit(sid, result.getParams())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new PasswordManagementBlueSubmitFormObserver(result));
                break;

            case RESTORE_PASSWORD_BLUE:
                assert sid != null;
                provider
                  .flavorSpecific()
                  .blue()
                  .passwordRestore()
                  .submit(sid, result.getParams())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new PasswordManagementBlueSubmitFormObserver(result));
                break;
        }

        return true;
    }

    /**
     * Uses the default limit's currency. Without limits, nothing is sent.
     */
    private void notifyAmountLimitsChanged() {
        if (defaultLimit != null) notifyAmountLimitsChanged(defaultLimit.getCurrency());
    }

    private void notifyAmountLimitsChanged(String currencyString) {
        if (limits == null) return;
        for (AmountLimitsNotifier notifier : amountLimitsNotifiers) {
            // A currency that has no limit entry leaves every notifier with its previous limits.
            // Example: with limits for USD and EUR, picking GBP changes nothing.
            final Facility.Limits.Limit limit = limits.get(currencyString);
            if (limit != null) {
                // Currency.getInstance needs an ISO 4217 code. It is reached only when a limit
                // exists for that string.
                final Currency cur = Currency.getInstance(currencyString);
                // Example: a USD limit with min 10 and max 500 gives each amount field Currency
                // USD, BigDecimal 10 and BigDecimal 500.
                notifier.setLimits(cur, new BigDecimal(limit.getMin()), new BigDecimal(limit.getMax()));
            }
        }
    }

    private void requestCaptchas() {
        // Skipped entirely before onStart, so captcha images are fetched only while the manager is
        // active.
        if (started)
            for (ViewMeta viewMeta : captchas) {
                final CaptchaGlue glue = viewMeta.getGlue(CaptchaGlue.class);
                if (glue == null) continue;

                // A glue that already holds an image is not refetched. Only missing captchas are
                // requested.
                if (glue.getCaptcha() == null)
                    glue
                      .fetchNewCaptcha()
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(
                        new SingleObserver<Bitmap>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Tracked so that onStop can cancel a fetch that has not finished.
                                disposables.add(d);
                            }

                            @Override
                            public void onSuccess(Bitmap captcha) {
                                glue.onCaptchaFetched(captcha);
                            }

                            @Override
                            public void onError(Throwable e) {
                                glue.onCaptchaFail(e);
                            }
                        }
                      );
            }
    }

    /**
     * Visits every bound field once. It clears the old errors, adds the new validation errors to
     * the view and records the field's content under its tag. Values of invalid fields are
     * collected too, and a single failing field marks the whole result as not validated.
     */
    private FormData collectAndValidate() {
        boolean validated = true;

        final Map<String, Object> resultMap = new HashMap<>();

        for (ViewMeta viewMeta : viewMetas.values()) {
            ViewGlue glue = viewMeta.getGlue();
            // Cleared first so that errors from an earlier attempt, or from the server, do not
            // remain after the field is fixed.
            if (glue != null) glue.clearErrors();

            // The messages are built with the stringComposer, and an empty list means the field
            // passed.
            List<CharSequence> errors = viewMeta.getValidationErrors(stringComposer);
            if (!errors.isEmpty() && glue != null) {
                for (CharSequence text : errors) glue.addError(text);
                validated = false;
            }

            // The tag is the parameter name in the submitted map. The content comes from the
            // ViewMeta, not read here from the glue.
            resultMap.put(viewMeta.getTag(), viewMeta.getContent());
        }

        return new FormData(validated, resultMap);
    }

    /**
     * Implemented by the UI. Each bind call must return a non-null glue for the given field; the
     * manager stores it and later reads values and writes errors through it.
     */
    public interface FormGlue {

        @NonNull
        StaticTextViewGlue bindStaticTextView(ViewMeta viewMeta);

        @NonNull
        EditableTextViewGlue bindEditableTextView(ViewMeta viewMeta);

        @NonNull
        MoneyTextViewGlue bindMoneyTextView(ViewMeta viewMeta, AmountLimitsNotifier limitsNotifier);

        @NonNull
        OptionPickerViewGlue bindOptionPickerView(
          ViewMeta viewMeta,
          List<Field.Value> values,
          OptionSelectedNotifier selectedNotifier
        );

        @NonNull
        DatePickerGlue bindDatePickerView(ViewMeta viewMeta);

        @NonNull
        SwitchViewGlue bindSwitchView(ViewMeta viewMeta);

        @NonNull
        CaptchaGlue bindCaptcha(ViewMeta viewMeta, CaptchaFetcher captchaFetcher);

        @NonNull
        ActionGlue bindAction(ViewMeta viewMeta, ActionInfo actionInfo);

        void bindStaticInfo(
          @NonNull List<String> alerts,
          @NonNull List<String> notices,
          @NonNull List<String> messages
        );

        void onBindingComplete();
    }

    /**
     * Shared by every field view. Error texts are written here by local validation and by 302
     * responses from the server.
     */
    @SuppressWarnings("unused")
    interface ViewGlue {
        void addHelperTexts(CharSequence text);

        CharSequence[] getHelperTexts();

        void clearHelperTexts();

        CharSequence[] getErrors();

        void addError(CharSequence text);

        void clearErrors();
    }

    public interface StaticTextViewGlue extends ViewGlue {
        CharSequence getText();

        void setText(CharSequence text);
    }

    public interface EditableTextViewGlue extends ViewGlue {
        CharSequence getText();

        void setText(CharSequence text);
    }

    public interface OptionPickerViewGlue extends ViewGlue {
        Field.Value getSelectedOption();

        void setSelectedOption(Field.Value option);
    }

    public interface MoneyTextViewGlue extends ViewGlue {
        CharSequence getText();

        void setText(CharSequence text);
    }

    public interface DatePickerGlue extends ViewGlue {
        long getTimestampMs();

        void setTimestampMs(long timestampMs);
    }

    public interface SwitchViewGlue extends ViewGlue {
        void setOn(boolean on);

        boolean isOn();
    }

    /**
     * getCaptcha returning null is what makes requestCaptchas fetch a new image. The fetch result
     * comes back through onCaptchaFetched or onCaptchaFail on the main thread.
     */
    public interface CaptchaGlue extends ViewGlue {
        @Nullable
        Bitmap getCaptcha();

        CharSequence getUserGuess();

        @NonNull
        Single<Bitmap> fetchNewCaptcha();

        void onCaptchaFetched(Bitmap captcha);

        void onCaptchaFail(Throwable error);
    }

    public interface ActionGlue extends ViewGlue {
    }

    /**
     * Exactly one of these methods is called per submit response, unless the ticket observer
     * handles code 340 instead. onSuccess with notices is used when a 300 response carries a form
     * without an action. onFailure with no argument follows a redirect to the fail URL. onFailure
     * with a Throwable covers network errors, unknown codes and exceptions thrown while handling.
     */
    public interface GeneralSubmitCallback {
        void onSuccess();

        void onSuccess(List<String> notices);

        void onFailure();

        void onFailure(Throwable e);

        void onValidationFailed(List<ValidationInfo> validationInfos);

        void onFormRedirect(Form form);

        void onWebRedirect(URI uri);
    }

    /**
     * Only used for code 340: it receives the id of the new ticket and of the ticket already open.
     */
    public interface TicketSubmitCallback {
        void onActiveTicketExists(long newTicketId, long existingTicketId);
    }

    /**
     * Handles PAYMENT responses. On success it may build a redirect URL that carries the submitted
     * values as query parameters.
     */
    private class DepositSubmitFormObserver
      implements SingleObserver<DepositSubmitFormResponse> {
        /**
         * The submitted values, kept so that the success branch can append them to the external
         * URL.
         */
        private final FormData result;

        public DepositSubmitFormObserver(FormData result) { this.result = result; }

        @Override
        public void onSubscribe(Disposable d) { disposables.add(d); }

        /**
         * The whole switch is inside try, so a failure while handling, or an exception thrown by a
         * callback, ends in onFailure(e) instead of reaching the stream.
         */
        @Override
        public void onSuccess(DepositSubmitFormResponse submitFormResponse) {
            try {
                switch (submitFormResponse.getErrorCode()) {
                    case 0:
                        // An empty external URL means the payment finished inside the app.
                        // Anything else must be opened as a web page.
                        String externalGETUrl = submitFormResponse.getExternalGETUrl();
                        if (TextUtils.isEmpty(externalGETUrl)) {
                            generalSubmitCallback.onSuccess();
                            return;
                        }

                        final URI uri = URI.create(externalGETUrl);
                        // The external URL is rebuilt from its raw parts, so existing escapes in
                        // the path and query are kept. A missing path becomes "/". The port is set
                        // only when the URI names one, because getPort returns -1 otherwise.
                        HttpUrl.Builder builder = new HttpUrl.Builder() //
                          .scheme(uri.getScheme())
                          .host(uri.getHost())
                          .encodedPath(TextUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath())
                          .encodedQuery(uri.getRawQuery());

                        if (uri.getPort() > 0) builder.port(uri.getPort());

                        // Each value is first URL-encoded as UTF-8 and then added through the
                        // builder. The whole built URL is URL-decoded once before it becomes a
                        // URI. Example: a value of 100 under the key amount appears as amount=100
                        // after the existing query.
                        for (Map.Entry<String, Object> e : result.getParams().entrySet()) {
                            builder.addQueryParameter(
                              e.getKey(),
                              URLEncoder.encode(e.getValue().toString(), "UTF-8")
                            );
                        }

                        generalSubmitCallback.onWebRedirect(
                          new URI(URLDecoder.decode(builder.build().toString(), "UTF-8"))
                        );
                        return;

                    case ERR_PROCESS_NEW_FORM:
                        // A new form without an action cannot be submitted again. Its messages are
                        // reported as the final result instead of opening it.
                        if (TextUtils.isEmpty(submitFormResponse.getForm().getAction())) {
                            // Merged in a fixed order: top alerts, top notices, top messages, then
                            // the same three at the bottom. Null lists are skipped.
                            List<String> messages = new ArrayList<>();

                            if (submitFormResponse.getForm().getTopAlerts() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopAlerts());
                            }

                            if (submitFormResponse.getForm().getTopNotices() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopNotices());
                            }

                            if (submitFormResponse.getForm().getTopMessages() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopMessages());
                            }

                            if (submitFormResponse.getForm().getBottomAlerts() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomAlerts());
                            }

                            if (submitFormResponse.getForm().getBottomNotices() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomNotices());
                            }

                            if (submitFormResponse.getForm().getBottomMessages() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomMessages());
                            }

                            generalSubmitCallback.onSuccess(messages);
                            return;
                        }

                        // A form with an action replaces the current one. The caller builds a new
                        // manager for it.
                        generalSubmitCallback.onFormRedirect(submitFormResponse.getForm());
                        return;

                    case ERR_REDIRECTION:
                        String url = submitFormResponse.getLocation();

                        // Thrown inside the try and handed to onFailure(e).
                        if (TextUtils.isEmpty(url))
                            throw new IllegalStateException("Redirection URL missing");

                        if (URL_REDIRECT_SUCCESS.equals(url)) {
                            generalSubmitCallback.onSuccess();
                            return;
                        } else if (URL_REDIRECT_FAIL.equals(url)) {
                            generalSubmitCallback.onFailure();
                            return;
                        }

                        generalSubmitCallback.onWebRedirect(URI.create(url));
                        return;

                    // Each server-side error is reported to the callback and also shown on the
                    // view whose tag equals the returned field name. Names with no bound field are
                    // only reported.
                    case ERR_VALIDATION_FAILED:
                        List<ValidationInfo> infos = new ArrayList<>();
                        for (Field field : submitFormResponse.getFields()) {
                            infos.add(new ValidationInfo(field.getName(), field.getValue(), field.getError()));
                            ViewMeta viewMeta = viewMetas.get(field.getName());
                            if (viewMeta != null) viewMeta.getGlue().addError(field.getError());
                        }
                        generalSubmitCallback.onValidationFailed(infos);
                        return;
                  }

                // Every code not matched above, including the other known codes, fails with the
                // whole response attached.
                throw new BaseJsAgentResponseException("Unknown error code: " + submitFormResponse.getErrorCode(), submitFormResponse);
            } catch (Exception e) { onError(e); }
        }

        @Override
        public void onError(Throwable e) { generalSubmitCallback.onFailure(e); }
    }

    /**
     * Used for all three blue sources: registration, password change and password restore. Unlike
     * the deposit observer, code 0 is always plain success. This observer has no 301 branch, so
     * code 301 falls through to the unknown-code error.
     */
    private class PasswordManagementBlueSubmitFormObserver implements SingleObserver<RegistrationSubmitFormResponse> {

        private final FormData result;

        public PasswordManagementBlueSubmitFormObserver(FormData result) { this.result = result; }

        @Override
        public void onSubscribe(Disposable d) { disposables.add(d); }

        @Override
        public void onSuccess(RegistrationSubmitFormResponse submitFormResponse) {
            try {
                switch (submitFormResponse.getErrorCode()) {
                    case 0:
                        generalSubmitCallback.onSuccess();
                        return;

                    case ERR_PROCESS_NEW_FORM:
                        if (TextUtils.isEmpty(submitFormResponse.getForm().getAction())) {
                            List<String> messages = new ArrayList<>();

                            if (submitFormResponse.getForm().getTopAlerts() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopAlerts());
                            }

                            if (submitFormResponse.getForm().getTopNotices() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopNotices());
                            }

                            if (submitFormResponse.getForm().getTopMessages() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopMessages());
                            }

                            if (submitFormResponse.getForm().getBottomAlerts() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomAlerts());
                            }

                            if (submitFormResponse.getForm().getBottomNotices() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomNotices());
                            }

                            if (submitFormResponse.getForm().getBottomMessages() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomMessages());
                            }

                            generalSubmitCallback.onSuccess(messages);
                            return;
                        }

                        generalSubmitCallback.onFormRedirect(submitFormResponse.getForm());
                        return;

                    case ERR_VALIDATION_FAILED:
                        List<ValidationInfo> infos = new ArrayList<>();
                        // Here the fields with errors are read from the returned form, not from a
                        // top-level field list.
                        for (Field field : submitFormResponse.getForm().getFields()) {
                            infos.add(new ValidationInfo(field.getName(), field.getValue(), field.getError()));
                            ViewMeta viewMeta = viewMetas.get(field.getName());
                            if (viewMeta != null) viewMeta.getGlue().addError(field.getError());
                        }
                        generalSubmitCallback.onValidationFailed(infos);
                        return;
                }

                throw new BaseJsAgentResponseException("Unknown error code: " + submitFormResponse.getErrorCode(), submitFormResponse);
            } catch (Exception e) { onError(e); }
        }

        @Override
        public void onError(Throwable e) { generalSubmitCallback.onFailure(e); }
    }

    /**
     * Handles TICKET responses. It matches the deposit codes except that code 0 never redirects,
     * and it adds code 340 for an already open ticket.
     */
    private class TicketSubmitFormObserver
      implements SingleObserver<TicketSubmitFormResponse> {
        private final FormData result;

        public TicketSubmitFormObserver(FormData result) { this.result = result; }

        @Override
        public void onSubscribe(Disposable d) { disposables.add(d); }

        @Override
        public void onSuccess(TicketSubmitFormResponse submitFormResponse) {
            try {
                switch (submitFormResponse.getErrorCode()) {
                    case 0:
                        generalSubmitCallback.onSuccess();
                        return;

                    case ERR_PROCESS_NEW_FORM:
                        if (TextUtils.isEmpty(submitFormResponse.getForm().getAction())) {
                            List<String> messages = new ArrayList<>();

                            if (submitFormResponse.getForm().getTopAlerts() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopAlerts());
                            }

                            if (submitFormResponse.getForm().getTopNotices() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopNotices());
                            }

                            if (submitFormResponse.getForm().getTopMessages() != null) {
                                messages.addAll(submitFormResponse.getForm().getTopMessages());
                            }

                            if (submitFormResponse.getForm().getBottomAlerts() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomAlerts());
                            }

                            if (submitFormResponse.getForm().getBottomNotices() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomNotices());
                            }

                            if (submitFormResponse.getForm().getBottomMessages() != null) {
                                messages.addAll(submitFormResponse.getForm().getBottomMessages());
                            }

                            generalSubmitCallback.onSuccess(messages);
                            return;
                        }

                        generalSubmitCallback.onFormRedirect(submitFormResponse.getForm());
                        return;

                    case ERR_REDIRECTION:
                        String url = submitFormResponse.getLocation();

                        if (TextUtils.isEmpty(url))
                            throw new IllegalStateException("Redirection URL missing");

                        if (URL_REDIRECT_SUCCESS.equals(url)) {
                            generalSubmitCallback.onSuccess();
                            return;
                        } else if (URL_REDIRECT_FAIL.equals(url)) {
                            generalSubmitCallback.onFailure();
                            return;
                        }

                        generalSubmitCallback.onWebRedirect(URI.create(url));
                        return;

                    case ERR_VALIDATION_FAILED:
                        List<ValidationInfo> infos = new ArrayList<>();
                        for (Field field : submitFormResponse.getFields()) {
                            infos.add(new ValidationInfo(field.getName(), field.getValue(), field.getError()));
                            ViewMeta viewMeta = viewMetas.get(field.getName());
                            if (viewMeta != null) viewMeta.getGlue().addError(field.getError());
                        }
                        generalSubmitCallback.onValidationFailed(infos);
                        return;

                    case ERR_ACTIVE_TICKET_EXISTS:
                        // build guarantees this callback for TICKET sources.
                        assert ticketSubmitCallback != null;
                        ticketSubmitCallback.onActiveTicketExists(
                          submitFormResponse.getContent().getTicketId(),
                          submitFormResponse.getContent().getActiveTicketId()
                        );
                        return;
                }

                throw new BaseJsAgentResponseException("Unknown error code: " + submitFormResponse.getErrorCode(), submitFormResponse);
            } catch (Exception e) { onError(e); }
        }

        @Override
        public void onError(Throwable e) { generalSubmitCallback.onFailure(e); }
    }

    /**
     * Collects the settings and checks them in build. The source-specific requirements are checked
     * first, then the properties every form needs.
     */
    public static class Builder {
        /**
         * The second placeholder names the setter to call. For example, a missing provider yields
         * FonProvider's canonical name followed by "must be set with api()".
         */
        private static final String ERR_PROPERTY_MISSING = "%s must be set with %s()";

        private FonProvider provider;
        private Form form;
        private FormGlue glue;
        private GeneralSubmitCallback generalSubmitCallback;
        private TicketSubmitCallback ticketSubmitCallback;
        private String sid;
        private FormSource source;
        private StringComposer stringComposer;
        private boolean sendDateAsTimestamp;
        private Facility.Limits limits;
        @CustomerSupportHandle.Type private String customerSupportType;

        public Builder api(@NonNull FonProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder form(@NonNull Form form) {
            this.form = form;
            return this;
        }

        public Builder glue(@NonNull FormGlue glue) {
            this.glue = glue;
            return this;
        }

        public Builder generalSubmitCallback(@NonNull GeneralSubmitCallback generalSubmitCallback) {
            this.generalSubmitCallback = generalSubmitCallback;
            return this;
        }

        public Builder ticketSubmitCallback(@NonNull TicketSubmitCallback ticketSubmitCallback) {
            this.ticketSubmitCallback = ticketSubmitCallback;
            return this;
        }

        public Builder sid(@NonNull String sid) {
            this.sid = sid;
            return this;
        }

        public Builder source(@NonNull FormSource source) {
            this.source = source;
            return this;
        }

        public Builder stringComposer(@NonNull StringComposer stringComposer) {
            this.stringComposer = stringComposer;
            return this;
        }

        public Builder sendDateAsTimestamp(boolean sendDateAsTimestamp) {
            this.sendDateAsTimestamp = sendDateAsTimestamp;
            return this;
        }

        /**
         * Optional. Without limits, amount fields receive no min, max or currency.
         */
        public Builder limits(@Nullable Facility.Limits limits) {
            this.limits = limits;
            return this;
        }

        public Builder customerSupportType(
          @NonNull @CustomerSupportHandle.Type String customerSupportType
        ) {
            this.customerSupportType = customerSupportType;
            return this;
        }

        @SuppressWarnings("ConstantConditions")
        public FormManager build() {
            // A TICKET form needs both the support type, to pick the endpoint, and the ticket
            // callback, for code 340.
            if (source == FormSource.TICKET) {
                GeneralUtils.requireNonNull(
                  customerSupportType,
                  String.format(
                    ERR_PROPERTY_MISSING,
                    CustomerSupportHandle.Type.class.getCanonicalName(),
                    "customerSupportType"
                  )
                );

                GeneralUtils.requireNonNull(
                  ticketSubmitCallback,
                  String.format(
                    ERR_PROPERTY_MISSING,
                    TicketSubmitCallback.class.getCanonicalName(),
                    "ticketSubmitCallback"
                  )
                );
            }

            // The three blue sources pass sid to their endpoints, so each of them needs it.
            if (source == FormSource.REGISTRATION_BLUE
              || source == FormSource.CHANGE_PASSWORD_BLUE
              || source == FormSource.RESTORE_PASSWORD_BLUE){

                GeneralUtils.requireNonNull(
                        sid,
                        String.format(
                                ERR_PROPERTY_MISSING,
                                String.class.getCanonicalName(),
                                "sid"
                        )
                );
            }

            // provider, form, glue, generalSubmitCallback, source and stringComposer go through
            // requireNonNull for every source. The ticket callback, sid, limits and support type
            // are passed through as set.
            return new FormManager(
              GeneralUtils.requireNonNull(
                provider,
                String.format(ERR_PROPERTY_MISSING, FonProvider.class.getCanonicalName(), "api")
              ),
              GeneralUtils.requireNonNull(
                form,
                String.format(ERR_PROPERTY_MISSING, Form.class.getCanonicalName(), "form")
              ),
              GeneralUtils.requireNonNull(
                glue,
                String.format(ERR_PROPERTY_MISSING, FormGlue.class.getCanonicalName(), "glue")
              ),
              GeneralUtils.requireNonNull(
                generalSubmitCallback,
                String.format(
                  ERR_PROPERTY_MISSING,
                  GeneralSubmitCallback.class.getCanonicalName(),
                  "generalSubmitCallback"
                )
              ),
              ticketSubmitCallback,
              sid,
              GeneralUtils.requireNonNull(
                source,
                String.format(ERR_PROPERTY_MISSING, FormSource.class.getCanonicalName(), "source")
              ),
              GeneralUtils.requireNonNull(
                stringComposer,
                String.format(
                  ERR_PROPERTY_MISSING,
                  StringComposer.class.getCanonicalName(),
                  "stringComposer"
                )
              ),
              limits,
              customerSupportType,
              sendDateAsTimestamp
            );
        }
    }
}
