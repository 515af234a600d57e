/*
 * Builds Android input views inside a LinearLayout from a server-described Form, tags each view
 * with its field name, and later reads those views back into a parameter map for submission. While
 * building, it fills lookup tables: fixed values, display-text-to-value maps for choice dialogs,
 * values picked in date dialogs, and files picked per field. getValueByTag and collectAndValidate
 * read these tables. Amount fields are checked against payment limits in the currently selected
 * currency. When exchange rates are missing, a rates request goes to RatesRequiredCallback and the
 * check runs again in onRatesRetrieved. setSid must run before populateViews when the form has a
 * captcha, and setLimits before any currency change.
 */
package com.elsaren.ui.fragment.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.profile.general.Field;
import com.elsaren.model.profile.general.Form;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.network.request.RegistrationRequest;
import com.elsaren.ui.fragment.PaymentFormFragment;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.ui.view.input.FormInputCaptcha;
import com.elsaren.ui.view.input.FormInputDialog;
import com.elsaren.ui.view.input.FormInputFilePicker;
import com.elsaren.ui.view.input.FormInputPin;
import com.elsaren.ui.view.input.FormInputView;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.Utils;
import com.elsaren.util.io.FileUtils;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.TimePickerDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Builds form views dynamically for service requests of different types
 * and collects the entered values
 */
public class FormManager implements FileOperationsListener {

    /**
     * Used to create every view and dialog and to resolve string resources.
     */
    private final Context               context;
    private final LinearLayout          formContainer;
    /**
     * Receives the captcha retrieval request issued at the end of populateViews.
     */
    private final RequestMaker          callback;
    /**
     * Patterns for the submitted date text when sendDateAsTimestamp is false: date-only fields use
     * the first, DATETIME fields the second.
     */
    private final DateFormat            formatDateOnly = new SimpleDateFormat("dd.MM.yyyy");
    private final DateFormat            formatFull     = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Display-only format for date-only picks, so the text shown can differ from the value
     * submitted through datetimeMapper.
     */
    private final DateFormat            displayFormat  = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

    /**
     * Field name to fixed value for read-only or disabled static info fields; getValueByTag checks
     * it first, so the view's content is ignored for these names.
     */
    private Map<String, String>         staticMapper   = new HashMap<>();
    /**
     * Field name to a map from display text to submitted value, filled for every choice-dialog
     * field.
     */
    private final Map<String, Map<String, String>>
                                        valueMapper    = new HashMap<>();
    /**
     * Field name to the value produced by the last confirmed date or time pick, either an
     * epoch-millisecond string or formatted text.
     */
    private final Map<String, Object>   datetimeMapper = new HashMap<>();
    /**
     * Base field name (the tag before '#') to the files picked for it; fields present here are
     * left out of params and handed to FieldSet instead.
     */
    private final Map<String, Set<File>>filesMapper     = new HashMap<>();
    /**
     * How many file pickers have been built per field name; the count becomes the suffix after '#'
     * in the picker's tag.
     */
    private final Map<String, Integer>  filePickersCounter = new HashMap<>();

    /**
     * Type of each constructed input view, consulted so PHONE values can be reduced to raw digits.
     */
    private final Map<AbstractFormInputView, Field.Type>
                                        viewTypes      = new HashMap<>();
    /**
     * Currency field tags waiting for exchange rates, in request order; each onRatesRetrieved call
     * consumes the oldest one.
     */
    private final Queue<String>         limitsRequestQueue = new LinkedBlockingQueue<>();
    /**
     * Tags of amount fields whose limit check and hint are redone when the selected currency
     * changes.
     */
    private final Set<String>           currencyObservers = new HashSet<>();

    /**
     * Captcha view of the current form, or null; replaced by each CAPTCHA field built, so only the
     * last one is tracked.
     */
    private FormInputCaptcha            captcha;
    /**
     * The picker whose chooser was opened most recently; pickFile forwards to it.
     */
    private FormInputFilePicker         filePicker;

    /**
     * Payment limits, possibly null; notifyAmountChanged treats null as no limits, and getLimits
     * substitutes a default.
     */
    private PaymentFacility.Limits      limits;
    /**
     * Currency code to rate, null until onRatesRetrieved delivers them.
     */
    private Map<String, PaymentRequest.Rate>
                                        rates;
    /**
     * Currency value last read from the currency field by notifyCurrencyObservers; null means
     * amounts are checked without conversion.
     */
    private String                      currency;
    /**
     * Tag of the most recently built CURRENCY field, used by the no-argument
     * notifyCurrencyObservers.
     */
    private String                      currencyTag;

    /**
     * Session id passed into the captcha request.
     */
    private String                      sid;
    private String                      formVersion;
    /**
     * Read when a date pick is confirmed, so a change affects only later picks.
     */
    private boolean                     sendDateAsTimestamp;

    private Form                        form;
    /**
     * Result of the most recent amount check; true also when the check was skipped.
     */
    private boolean                     amountWithinLimits;

    @Nullable private final ActionCallback      actionCallback;
    @Nullable private final RatesRequiredCallback  ratesRequiredCallback;

    /**
     * No views are built here; populateViews does that.
     */
    public FormManager(Context context, LinearLayout formContainer,
                RequestMaker callback, @Nullable ActionCallback actionCallback,
                @Nullable RatesRequiredCallback ratesRequiredCallback) {

        this.context = context;
        this.formContainer = formContainer;
        this.callback = callback;
        this.sendDateAsTimestamp = false;
        this.actionCallback = actionCallback;
        this.ratesRequiredCallback = ratesRequiredCallback;
    }

    public void sendDateAsTimestamp(boolean value) {
        sendDateAsTimestamp = value;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public void setFormVersion(String formVersion) {
        this.formVersion = formVersion;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public boolean isAmountWithinLimits() {
        return amountWithinLimits;
    }

    public void setAmountWithinLimits(boolean amountWithinLimits) {
        this.amountWithinLimits = amountWithinLimits;
    }

    /**
     * The default Limits object is created on each call and not stored, so changes made to it are
     * lost.
     */
    public PaymentFacility.Limits getLimits() {
        return limits == null ? new PaymentFacility.Limits() : limits;
    }

    public void setLimits(PaymentFacility.Limits limits) {
        this.limits = limits;
    }

    /**
     * Does nothing when the current form has no captcha field.
     */
    public void setCaptchaLoading(boolean loading) {
        if(captcha != null) {
            captcha.setLoading(loading);
        }
    }

    /**
     * Rebuilds the whole container for the given form. The four tables cleared here are tied to
     * the previous form's views. Picked files, picker counters and currency observers are kept
     * across calls.
     */
    public void populateViews(Form form) {

        setForm(form);
        formContainer.removeAllViews();
        staticMapper.clear();
        valueMapper.clear();
        datetimeMapper.clear();
        viewTypes.clear();

        boolean captchaRequired = false;
        // Dropped so that captcha callbacks from an earlier form find no view to update.
        captcha = null;

        // Top messages are added before the fields, bottom messages after them, so the order in
        // the container follows the form.
        populateStaticFields(form.getTopAlerts(), form.getTopMessages(), form.getTopNotices());

        for(Field field : form.getFields()) {

            Field.Type type = Field.Type.fromValue(field.getType());
            // An unknown type string is logged and built as plain text, so the field still gets an
            // editable view.
            if(type == null) {
                DeviceInfoUtils.logException(new NonfatalException("Field type mapping not found: " + field.getType()));
                type = Field.Type.PLAIN_TEXT;
            }

            switch(type) {

                case CLIENT_ID:
                case NUMBER:
                case PLAIN_TEXT:
                case STRING:
                case PLAIN_MULTILINE_TEXT:
                case EMAIL:
                case PHONE:
                case PASSWORD:
                case PASSWORD_NUMBER:
                    // A text-like field that comes with predefined values is shown as a choice
                    // dialog, and its submitted value is then looked up in valueMapper.
                    if(field.getValues().isEmpty()) {
                        formContainer.addView(constructView(field, type));
                    } else {
                        formContainer.addView(constructCustomDialog(field, type));
                    }
                    break;
                case AMOUNT:
                    formContainer.addView(constructAmountView(field, type));
                    break;
                case STATIC:
                    // A STATIC field with no value becomes a text block showing its helper text;
                    // with a value it becomes an input that constructView disables.
                    if(TextUtils.isEmpty(field.getValue())) {
                        formContainer.addView(constructStaticInfo(field, type));
                    } else {
                        formContainer.addView(constructView(field, type));
                    }
                    break;
                case MASKED:
                    formContainer.addView(constructView(field, type));
                    break;
                case SELECT:
                case CURRENCY:
                    formContainer.addView(constructCustomDialog(field, type));
                    break;
                // DATE and DATETIME share one builder; the type decides whether a time picker
                // follows the date picker.
                case DATE:
                case DATETIME:
                    formContainer.addView(constructCustomDateTimePicker(field, type));
                    break;
                case CHECKBOX:
                    formContainer.addView(constructSwitch(field, type));
                    break;
                case CAPTCHA:
                    formContainer.addView(constructCaptcha(field, type));
                    captchaRequired = true;
                    break;
                case UPLOAD:
                    formContainer.addView(constructFilePicker(field, type));
                    break;
                case HTML:
                case HEADER:
                    formContainer.addView(constructStaticInfo(field, type));
                    break;
                // Still built as an input so its value is collected by tag; GONE keeps it out of
                // the layout.
                case HIDDEN:
                    View hiddenView = constructView(field, type);
                    formContainer.addView(hiddenView);
                    hiddenView.setVisibility(View.GONE);
                    break;
                case ACTION:
                    // The button's click handler needs the callback, so without one the field is
                    // logged and skipped.
                    if(actionCallback != null) {
                        formContainer.addView(constructAction(field, type));
                    } else {
                        DeviceInfoUtils.logException(new NonfatalException("Action encountered but no action " +
                                "callback was provided"));
                    }
                    break;
                case PIN:
                case PIN_MASKED:
                    formContainer.addView(constructPinEditor(field, type));
                    break;
                default:
                    // Types in the enum that this switch does not handle get no view; their lookup
                    // then finds nothing and collects null.
                    DeviceInfoUtils.logException(new NonfatalException("Field type missing: " + field.getType()));
                    break;
            }
        }

        populateStaticFields(form.getBottomAlerts(), form.getBottomMessages(), form.getBottomNotices());

        // Requested only after all views exist, so onCaptchaLoaded finds the captcha view; uses
        // the sid set beforehand.
        if(captchaRequired) {
            callback.makeRequest(RegistrationRequest.retrieveCaptcha(sid));
        }
    }

    /**
     * Each non-empty message becomes a small black HTML TextView with clickable links, and all of
     * them are appended to the container. Only the last one gets a bottom margin, which separates
     * the group from what follows. Example: lists [["a", ""], null, ["b"]] add two views, put the
     * margin on "b" and return true. Null or empty input adds nothing and returns false.
     */
    public boolean populateStaticFields(List<String> ...lists) {

        if(lists == null) {
            return false;
        }
        View last = null;
        boolean result = false;

        for(List<String> list : lists) {
            if(list != null) {
                for(String message : list) {
                    if(!TextUtils.isEmpty(message)) {
                        TextView textView = new TextView(context);
                        textView.setText(Html.fromHtml(message));
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        textView.setTextColor(Color.BLACK);
                        last = textView;
                        result = true;
                        formContainer.addView(textView);
                    }
                }
            }
        }

        if(last != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = UiUtil.dpToPx(8, context);
            last.setLayoutParams(layoutParams);
        }

        return result;
    }

    /**
     * Resolves one field's submitted value. A name in staticMapper returns its fixed value.
     * Otherwise the text of an input view or EditText is read, with PHONE text reduced to raw
     * digits. Non-empty text is translated through valueMapper (display text to value, with null
     * for text that has no entry), replaced by the picked value from datetimeMapper, or returned
     * as is. With no text, a SwitchCompat returns its checked state. Anything else returns null.
     */
    public Object getValueByTag(String tag, View v) {

        if (staticMapper.containsKey(tag)) {
            return staticMapper.get(tag);
        } else {

            String value = null;

            Object mappingValue;
            if (v instanceof AbstractFormInputView) {
                AbstractFormInputView inputView = ((AbstractFormInputView) v);
                if(viewTypes.get(inputView) == Field.Type.PHONE) {
                    mappingValue = value = Utils.rawPhoneNumber(inputView.getText().toString());
                } else {
                    mappingValue = value = inputView.getText().toString();
                }

            } else if (v instanceof EditText) {
                mappingValue = value = ((EditText) v).getText().toString();
            } else {
                mappingValue = null;
            }

            // datetimeMapper is consulted only while the view shows text, and a date field that
            // was never picked submits its raw text.
            if (!TextUtils.isEmpty(value)) {
                if (valueMapper.containsKey(tag)) {
                    return valueMapper.get(tag).get(mappingValue);
                } else if (datetimeMapper.containsKey(tag)) {
                    return datetimeMapper.get(tag);
                } else {
                    return mappingValue;
                }
            } else if (v instanceof SwitchCompat) {
                return ((SwitchCompat) v).isChecked();
            } else {
                return null;
            }
        }
    }

    /**
     * Picker views are tagged "name#n", so a lookup by the bare field name does not find them.
     */
    public View findViewWithTag(String tag) {
        return formContainer.findViewWithTag(tag);
    }

    /**
     * Go through views and collect their data
     * @return    FieldSet instance, or null if validation failed
     */
    @Nullable public FieldSet collectAndValidate() {
        return collectAndValidate(null, null);
    }

    /**
     * Passing the previous FieldSet carries over its file-id map, so files that already have ids
     * stay assigned.
     */
    @Nullable public FieldSet collectAndValidate(FieldSet previous) {
        return collectAndValidate(previous, null);
    }

    @Nullable public FieldSet collectAndValidate(NestedScrollView scrollContainer) {
        return collectAndValidate(null, scrollContainer);
    }

    /**
     * Walks the form's fields in order. It clears and revalidates every input view, collects each
     * non-file value by tag, and checks each picked file against the latest picker for that field.
     * Returns null when any validatable input fails, after focusing the first one and scrolling to
     * it if a container is given. File problems do not cause null; they are reported through
     * FieldSet.getFileValidationErrors.
     */
    @Nullable public FieldSet collectAndValidate(FieldSet previous, NestedScrollView scrollContainer) {

        FieldSet fieldSet;

        AbstractFormInputView firstUnvalidatedView = null;
        Map<String, Object> params = new HashMap<>();
        Map<File, FileUtils.ValidationInfo> validationErrors = new HashMap<>();

        for(Field field : form.getFields()) {

            Field.Type type = Field.Type.fromValue(field.getType());

            View v = formContainer.findViewWithTag(field.getName());

            if(v != null && v instanceof AbstractFormInputView) {

                AbstractFormInputView input = (AbstractFormInputView) v;
                input.clearErrors();
                // validate() runs before the firstUnvalidatedView check, so every validatable
                // input shows its errors, while only the first failure in form order is recorded.
                // Unknown types are not validated.
                if(type != null && type.isValidatable() && !input.validate() && firstUnvalidatedView == null) {
                    firstUnvalidatedView = input;
                }
            }

            // An upload field with no files picked is not in filesMapper, and its bare-name lookup
            // finds no view, so it is collected as null.
            if(!filesMapper.containsKey(field.getName())) {
                params.put(field.getName(), getValueByTag(field.getName(), v));
            } else {
                // The highest counter is the picker built most recently for this name, so only its
                // size rules apply to the field's files.
                v = formContainer.findViewWithTag(field.getName() + "#" + pickerCount(field.getName()));
                if(v instanceof FormInputFilePicker) {
                    for(File file : filesMapper.get(field.getName())) {
                        FileUtils.ValidationInfo validationInfo = ((FormInputFilePicker) v).validateFile(file);
                        if(!validationInfo.valid()) {
                            validationErrors.put(file, validationInfo);
                        }
                    }
                }
            }
        }

        if(firstUnvalidatedView != null) {
            firstUnvalidatedView.requestFocus();
            if(scrollContainer != null) {
                scrollContainer.smoothScrollTo(0, firstUnvalidatedView.getTop());
            }
            fieldSet = null;
        } else {
            // filesMapper is passed as the live map, so the FieldSet keeps seeing files picked or
            // removed afterwards.
            fieldSet = new FieldSet(params, filesMapper, validationErrors, previous);
        }

        return fieldSet;
    }

    /**
     * Ignored when the form has no captcha view. Both an error response and a response without an
     * image are logged, shown in a non-cancelable dialog, and leave the error image in place. A
     * success shows the image, clears the previous answer and stops the loading state.
     */
    public void onCaptchaLoaded(RegistrationRequest.CaptchaResponse response) {

        if(captcha != null) {
            if (response.getError() != null) {

                DeviceInfoUtils.logException(new NonfatalException(response));

                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.error_ServerError))
                        .content(context.getString(R.string.error_CaptchaNotRetrieved))
                        .positiveText(context.getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
                captcha.setErrorImage();

            } else if (response.getCaptcha() == null) {

                DeviceInfoUtils.logException(new NonfatalException(response));

                new MaterialDialog.Builder(context)
                        .title(context.getString(R.string.error_ServerError))
                        .content(context.getString(R.string.error_CaptchaNotRetrieved))
                        .positiveText(context.getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
                captcha.setErrorImage();

            } else {

                captcha.setImageBitmap(response.getCaptcha());
                captcha.setText(null);
                captcha.setLoading(false);
            }
        }
    }

    /**
     * Builds a text input and registers its type for phone handling. The starting value depends on
     * the type. CLIENT_ID with a signed-in user shows the client code and is locked. MASKED with a
     * mask shows the text before the first '#' as prefix and the next part as suffix; no value or
     * validation is applied. Every other case gets the field's value with the cursor at its end,
     * plus its validation rules.
     */
    private View constructView(Field field, final Field.Type type) {

        FormInputView formInputView = new FormInputView(context);
        viewTypes.put(formInputView, type);

        formInputView.setInputType(type.getInputType());
        formInputView.addHelperText(field.getComment());
        formInputView.setTag(field.getName());

        String hint = field.composeHelper();
        if(!TextUtils.isEmpty(hint)) {
            formInputView.setHint(hint);
        }

        if(type == Field.Type.PLAIN_MULTILINE_TEXT) {
            formInputView.setMaxLines(3);
        } else if(type == Field.Type.PHONE && DeviceInfoUtils.appTsupisVersion()) {
            formInputView.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            // 16 characters, the length of a number formatted with its spaces and dash.
            formInputView.setMaxLength("+7 XXX XXX-XX-XX".length());
        }

        if(type == Field.Type.CLIENT_ID && MeldalorApplication.getAuthManager().getAuth() != null) {

            long code = MeldalorApplication.getAuthManager().getAuth().getClientCode();
            formInputView.setText(Long.toString(code));
            formInputView.setEnabled(false);

        } else if(type == Field.Type.MASKED && !TextUtils.isEmpty(field.getMask())) {

            // Example: mask "A#B" gives prefix "A" and suffix "B"; mask "+7 #" yields one part,
            // because split drops trailing empty strings, so no suffix is set.
            String[] split = field.getMask().split("#");
            formInputView.setPrefix(split[0]);
            if(split.length>1) {
                formInputView.setSuffix(split[1]);
            }
        } else {
            formInputView.setText(field.getValue());
            formInputView.getEditText().setSelection(formInputView.getText().length());
            formInputView.setValidation(field.getValidation());
        }

        // Applied after the value branches, so read-only, disabled and STATIC inputs are locked
        // whichever branch ran.
        if(field.isReadOnly() || field.isDisabled() || type == Field.Type.STATIC) {
            formInputView.setEnabled(false);
        }

        return formInputView;
    }

    /**
     * Builds a captioned amount field. The tag goes on the inner EditText, so lookups return the
     * EditText and getValueByTag reads its text directly. Each edit reruns the limit check, and
     * registering the tag lets a currency change redo that check and the limits hint. Focus
     * switches the caption between the accent colour and its original colour.
     */
    private View constructAmountView(Field field, Field.Type type) {

        View view = LayoutInflater.from(context).inflate(R.layout.form_amount_layout, null);
        final TextView caption = ButterKnife.findById(view, R.id.caption);
        final EditText value = ButterKnife.findById(view, R.id.value);

        caption.setText(field.getCaption());
        value.setTag(field.getName());
        value.setText(field.getValue());
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        currencyObservers.add(field.getName());

        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                notifyAmountChanged(value);
            }
        });

        // Captured before any focus change, so the caption can return to the theme's colour on
        // focus loss.
        final int defaultTextColor = caption.getCurrentTextColor();

        value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus) {
                    caption.setTextColor(UiUtil.fetchAccentColor(context));
                } else {
                    caption.setTextColor(defaultTextColor);
                }
            }
        });

        return view;
    }

    /**
     * Builds a read-only-looking input whose clicks show the field's display texts in a list;
     * picking one sets the text, and valueMapper translates it back on collection. LinkedHashMap
     * keeps server order in the list. Duplicate display texts appear once and map to the later
     * value.
     */
    private View constructCustomDialog(Field field, Field.Type type) {

        final String tag = field.getName();

        final FormInputDialog input = new FormInputDialog(context);
        viewTypes.put(input, type);

        input.setInputType(type.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setHint(field.composeHelper());
        input.addHelperText(field.getComment());
        input.setTag(tag);

        final Map<String, String> mapper = new LinkedHashMap<>();
        for(Field.Value val : field.getValues()) {

            // If several values are marked selected, the last one wins; if none are, the first
            // value's text is shown below.
            if(val.isSelected()) {
                input.setText(val.getText());
            }
            mapper.put(val.getText(), val.getValue());
        }

        if(TextUtils.isEmpty(input.getText()) && !field.getValues().isEmpty()) {
            input.setText(field.getValues().get(0).getText());
        }

        valueMapper.put(tag, mapper);

        if(!field.isReadOnly() && !field.isDisabled()) {
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(context instanceof Activity) {
                        UiUtil.hideKeyboard((Activity) context);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);

                    final String[] displayValues = mapper.keySet().toArray(new String[mapper.keySet().size()]);
                    adapter.addAll(displayValues);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            input.setText(displayValues[which]);
                        }
                    }).show();
                }
            });
        } else {
            input.setEnabled(false);
        }

        // The watcher is attached after the initial text is set, so the starting selection does
        // not notify observers; the public notifyCurrencyObservers exists for that first run. With
        // several CURRENCY fields, currencyTag keeps the last one.
        if(type == Field.Type.CURRENCY) {
            currencyTag = tag;
            input.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    notifyCurrencyObservers(tag);
                }
            });
        }

        return input;
    }

    /**
     * Builds a PIN input carrying the field's input type, hint, helper text and validation; its
     * value is read by tag like other inputs.
     */
    private View constructPinEditor(Field field, final Field.Type fieldType) {

        FormInputPin input = new FormInputPin(context);
        viewTypes.put(input, fieldType);

        input.setInputType(fieldType.getInputType());
        input.addHelperText(field.getComment());
        input.setHint(field.composeHelper());
        input.setTag(field.getName());
        input.setValidation(field.getValidation());

        return input;
    }

    /**
     * Builds an input that opens a date picker and, for DATETIME, a time picker. Confirming stores
     * the submitted form in datetimeMapper and shows readable text in the input. The calendar is
     * created once per field and shared by every click, so reopening starts at the last picked
     * date.
     */
    private View constructCustomDateTimePicker(Field field, final Field.Type type) {

        final String tag = field.getName();
        final boolean includeTime = type == Field.Type.DATETIME;
        final FormInputDialog input = new FormInputDialog(context);
        viewTypes.put(input, type);

        input.setInputType(type.getInputType());
        // Until the user picks, datetimeMapper has no entry and this raw value is what gets
        // submitted.
        input.setText(field.getValue());
        input.setHint(field.composeHelper());
        input.addHelperText(field.getComment());
        input.setTag(tag);

        if(!field.isReadOnly() && !field.isDisabled()) {

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(context instanceof Activity) {
                        UiUtil.hideKeyboard((Activity) context);
                    }

                    final DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.Theme_Meldalor_DatePicker);
                    // Taken fresh on each click and used as the range's upper bound.
                    Calendar yesterday = Calendar.getInstance();
                    yesterday.setTimeInMillis(System.currentTimeMillis());

                    datePickerDialog.dateRange(1, 1, 1900, yesterday.get(Calendar.DAY_OF_MONTH),
                            yesterday.get(Calendar.MONTH), yesterday.get(Calendar.YEAR));

                    datePickerDialog.date(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.YEAR));

                    datePickerDialog.negativeAction(R.string.general_Cancel);
                    datePickerDialog.negativeActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(datePickerDialog.isShowing()) {
                                datePickerDialog.cancel();
                            }
                        }
                    });

                    datePickerDialog.positiveAction(R.string.general_Ok);
                    datePickerDialog.positiveActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The time is reset to midnight, so the time picker below starts at
                            // 00:00 and a date-only pick submits midnight as its timestamp.
                            calendar.set(datePickerDialog.getYear(), datePickerDialog.getMonth(),
                                    datePickerDialog.getDay(), 0, 0, 0);

                            if(includeTime) {

                                final TimePickerDialog timePickerDialog = new TimePickerDialog(context);
                                timePickerDialog.hour(calendar.get(Calendar.HOUR_OF_DAY));
                                timePickerDialog.minute(calendar.get(Calendar.MINUTE));

                                timePickerDialog.negativeAction(R.string.general_Cancel);
                                timePickerDialog.negativeActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(timePickerDialog.isShowing()) {
                                            timePickerDialog.cancel();
                                        }
                                    }
                                });

                                timePickerDialog.positiveAction(R.string.general_Ok);
                                timePickerDialog.positiveActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Keeps the picked date and applies the chosen hour and
                                        // minute; seconds stay zero from the earlier reset.
                                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                                calendar.get(Calendar.DATE), timePickerDialog.getHour(),
                                                timePickerDialog.getMinute());

                                        if(sendDateAsTimestamp) {
                                            datetimeMapper.put(tag, Long.toString(calendar.getTimeInMillis()));
                                        } else {
                                            datetimeMapper.put(tag, formatFull.format(calendar.getTime()));
                                        }
                                        input.setText(formatFull.format(calendar.getTime()));

                                        // Both dialogs close after a confirmed time. Cancelling
                                        // the time picker leaves the date picker open and
                                        // datetimeMapper unchanged.
                                        if(timePickerDialog.isShowing()) {
                                            timePickerDialog.cancel();
                                        }

                                        if(datePickerDialog.isShowing()) {
                                            datePickerDialog.cancel();
                                        }
                                    }
                                });
                                timePickerDialog.show();
                            } else {

                                // Example with the flag off: the stored value follows dd.MM.yyyy
                                // while the input shows the locale's long date, so shown and
                                // submitted text differ.
                                if(sendDateAsTimestamp) {
                                    datetimeMapper.put(tag, Long.toString(calendar.getTimeInMillis()));
                                } else {
                                    datetimeMapper.put(tag, formatDateOnly.format(calendar.getTime()));
                                }
                                input.setText(displayFormat.format(calendar.getTime()));

                                if(datePickerDialog.isShowing()) {
                                    datePickerDialog.cancel();
                                }
                            }
                        }
                    });
                    datePickerDialog.show();
                }
            });
        } else {
            input.setEnabled(false);
        }

        return input;
    }

    /**
     * Builds a non-editable black text block showing the field's helper text as HTML with
     * clickable links. HEADER text is bold with vertical margins. Read-only or disabled fields
     * store their value in staticMapper, so the submitted value is the field's value, not the text
     * shown.
     */
    private TextView constructStaticInfo(Field field, Field.Type fieldType) {

        TextView staticInfo = new TextView(context);
        staticInfo.setTag(field.getName());
        staticInfo.setMovementMethod(LinkMovementMethod.getInstance());
        staticInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        staticInfo.setTextColor(Color.BLACK);
        staticInfo.setEnabled(false);

        String hintOrMessage = field.composeHelper();
        if(!TextUtils.isEmpty(hintOrMessage)) {
            staticInfo.setText(Html.fromHtml(hintOrMessage));
        }

        if(fieldType == Field.Type.HEADER) {
            staticInfo.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = UiUtil.dpToPx(8, context);
            layoutParams.bottomMargin = UiUtil.dpToPx(8, context);
            staticInfo.setLayoutParams(layoutParams);
        }

        if(fieldType == Field.Type.MASKED) {
            staticInfo.setText(field.getValue());
        }

        if(fieldType == Field.Type.HIDDEN) {
            staticInfo.setText(field.getValue());
            staticInfo.setVisibility(View.GONE);
        }

        if(field.isReadOnly() || field.isDisabled()) {
            staticMapper.put(field.getName(), field.getValue());
        }

        return staticInfo;
    }

    /**
     * Replaces the tracked captcha view, so captcha callbacks update the newest one.
     */
    private View constructCaptcha(Field field, Field.Type fieldType) {

        captcha = new FormInputCaptcha(context);

        captcha.setTag(field.getName());
        captcha.setInputType(fieldType.getInputType());
        captcha.setHint(field.composeHelper());

        return captcha;
    }

    /**
     * The tag goes on the SwitchCompat itself, so getValueByTag finds it and returns its checked
     * state. Only a value of "true", in any letter case, starts it checked.
     */
    private View constructSwitch(Field field, Field.Type type) {

        View view = LayoutInflater.from(context).inflate(R.layout.switch_layout, null);
        TextView text = ButterKnife.findById(view, R.id.text);
        SwitchCompat switchView = ButterKnife.findById(view, R.id.switch_btn);

        text.setText(Html.fromHtml(field.composeHelper()));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        switchView.setTag(field.getName());
        switchView.setChecked(Boolean.parseBoolean(field.getValue()));

        return view;
    }

    /**
     * Builds a file picker that records itself as the active picker when opened, so pickFile
     * results reach the picker the user actually opened. The bare-name tag is immediately replaced
     * by "name#n". Example: the first picker for "doc" gets "doc#1"; because the counter is never
     * reset, a later form's "doc" field gets "doc#2".
     */
    private View constructFilePicker(Field field, Field.Type type) {

        final String tag = field.getName();
        FormInputFilePicker fileDialog = new FormInputFilePicker(context) {

            @Override
            public void onPickerOpened() {
                FormManager.this.filePicker = this;
            }
        };
        fileDialog.setListener(this);

        fileDialog.setHint(field.composeHelper());
        fileDialog.addHelperText(field.getComment());
        fileDialog.setTag(tag);
        fileDialog.setMaxSize(field.getMaxLen());

        pickerCountInc(tag);
        fileDialog.setTag(tag + "#" + pickerCount(tag));

        return fileDialog;
    }

    /**
     * Builds a right-aligned button that reports clicks to actionCallback and then restarts its
     * countdown. With a positive getActiveIn of n seconds, the button is disabled and labelled
     * "title (n)", refreshed every 100 ms with whole seconds left (2950 ms shows 2), then
     * re-enabled with the plain title. With zero or less there is no countdown and the button
     * stays enabled.
     */
    private View constructAction(final Field field, Field.Type type) {

        @SuppressLint("ViewConstructor")
        class CountdownButton extends AppCompatButton {

            private final int COUNT_DOWN_INTERVAL = 100;
            private final String title;

            public CountdownButton(Context context, String title) {
                super(context);
                this.title = title;
                startTimer();
            }

            void startTimer() {

                if(field.getActiveIn() > 0) {
                    // Posting moves the countdown setup onto the view's message queue, so it runs
                    // on the UI thread after construction.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setEnabled(false);
                            setText(String.format("%s (%d)", title, field.getActiveIn()));
                            new CountDownTimer(TimeUnit.MILLISECONDS.convert(
                                    field.getActiveIn(), TimeUnit.SECONDS), COUNT_DOWN_INTERVAL) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long remaining = TimeUnit.SECONDS.convert(millisUntilFinished, TimeUnit.MILLISECONDS);
                                    setText(String.format("%s (%d)", title, remaining));
                                }

                                @Override
                                public void onFinish() {
                                    setText(title);
                                    setEnabled(true);
                                }
                            }.start();
                        }
                    });
                }
            }
        }

        // The theme wrapper applies the button style to this programmatically created button.
        final CountdownButton btn = new CountdownButton(new ContextThemeWrapper(context,
                R.style.MeldalorButtonNonAccent), field.getCaption());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        btn.setLayoutParams(layoutParams);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionCallback != null) {
                    actionCallback.onFormActionPerformed(field);
                    btn.startTimer();
                }
            }
        });

        return btn;
    }

    /**
     * Re-runs the currency pass for the last CURRENCY field; needed for the initial selection,
     * which fires no watcher. Without a currency field the tag is null, so currency becomes null
     * and hints show limits unconverted.
     */
    public void notifyCurrencyObservers() {
        notifyCurrencyObservers(currencyTag);
    }

    /**
     * Reads the selected currency value, translated through valueMapper, and stores it for
     * notifyAmountChanged. For each amount observer it rechecks the amount and sets a limits hint.
     * When limits may change currency and differ from the selection, known rates convert min and
     * max and rewrite limits into the new currency. Without rates the hint is cleared, the tag is
     * queued and a rates request goes to the callback, once per observer.
     */
    private void notifyCurrencyObservers(String byTag) {

        View currencyView = formContainer.findViewWithTag(byTag);
        final String selectedCurrency = (String) getValueByTag(byTag, currencyView);
        currency = selectedCurrency;

        for(String tag : currencyObservers) {

            View amountViewParent = formContainer.findViewWithTag(tag);
            final EditText amountView;

            if(amountViewParent instanceof AbstractFormInputView) {
                amountView = ((AbstractFormInputView)amountViewParent).getEditText();
            } else {
                amountView = (EditText) amountViewParent;
            }

            if(amountView != null) {
                notifyAmountChanged(amountView);
            } else {
                continue;
            }

            // A null tag, keepCurrency, or a currency matching the limits all lead to the plain
            // hint in the limits' own currency.
            if(byTag != null && !limits.keepCurrency() &&
                    !CurrencyUtils.equalCurrencies(limits.getCurrency(), selectedCurrency)) {

                if (rates != null) {

                    double min, max;
                    try {
                        min = PaymentFormFragment.CurrencyConverter.convert(limits.getCurrency(), selectedCurrency, rates, limits.getMin());
                        max = PaymentFormFragment.CurrencyConverter.convert(limits.getCurrency(), selectedCurrency, rates, limits.getMax());
                    } catch (IllegalArgumentException ex) {
                        // Conversion failed: keep limits in their own currency and redo
                        DeviceInfoUtils.logException(ex);
                        limits.setKeepCurrency(true);
                        notifyCurrencyObservers(byTag);
                        return;
                    }

                    // Limits are rewritten in place, so a later switch converts from this
                    // currency; for example, going from A to B and back converts B to A with the
                    // same rates.
                    limits.setMin(min);
                    limits.setMax(max);
                    limits.setCurrency(selectedCurrency);

                    amountView.setHint(context.getString(R.string.string_FromToLimits,
                            CurrencyUtils.format(limits.getMin(), limits.getCurrency()),
                            CurrencyUtils.format(limits.getMax(), limits.getCurrency())));

                } else {

                    amountView.setHint("");
                    PaymentRequest.ClientInfo clientInfo = new PaymentRequest.ClientInfo(MeldalorApplication.getAuthManager().getAuth().getClientCode(),
                            MeldalorApplication.getAuthManager().getFsid(), MeldalorApplication.getPaymentManager().getStoredVersion());

                    PaymentRequest task = new PaymentRequest.Builder()
                            .setType(PaymentRequest.Type.RETRIEVE_RUB_RATES)
                            .setClientInfo(clientInfo)
                            .build(context);

                    limitsRequestQueue.add(byTag);
                    if(ratesRequiredCallback != null) {
                        ratesRequiredCallback.onRatesRequired(task);
                    }
                }

            } else {
                amountView.setHint(context.getString(R.string.string_FromToLimits,
                        CurrencyUtils.format(limits.getMin(), limits.getCurrency()),
                        CurrencyUtils.format(limits.getMax(), limits.getCurrency())));
            }
        }
    }

    /**
     * Stores the rates and re-runs the currency pass for the oldest queued tag, which can now
     * convert. Each response consumes one queue entry; with an empty queue the tag is null and
     * hints fall back to unconverted limits.
     */
    public void onRatesRetrieved(PaymentRequest.RatesRetrievedResponse response) {

        rates = response.getRates();
        notifyCurrencyObservers(limitsRequestQueue.poll());
    }

    /**
     * Colours the amount black when it lies within limits converted to the selected currency, and
     * red otherwise. Bounds are inclusive: with min 100 and max 500, both 100 and 500 pass and
     * 500.01 turns red. With no limits, or when conversion is needed but no rates exist yet, the
     * amount counts as within limits. A failed conversion is logged and leaves the flag and colour
     * as they were.
     */
    private void notifyAmountChanged(EditText amountView) {
        if(limits == null || (rates == null && currency != null &&
                !CurrencyUtils.equalCurrencies(limits.getCurrency(), currency))) {
            amountWithinLimits = true;
            return;
        }

        double min;
        double max;

        try {
            if(currency == null) {
                min = limits.getMin();
                max = limits.getMax();
            } else {
                min = PaymentFormFragment.CurrencyConverter.convert(limits.getCurrency(), currency, rates, limits.getMin());
                max = PaymentFormFragment.CurrencyConverter.convert(limits.getCurrency(), currency, rates, limits.getMax());
            }
        } catch (IllegalArgumentException ex) {
            DeviceInfoUtils.logException(ex);
            return;
        }

        double value = CurrencyUtils.parseAmount(amountView.getText().toString());
        if(min <= value && value <= max) {
            amountWithinLimits = true;
            amountView.setTextColor(Color.BLACK);
        } else {
            amountWithinLimits = false;
            amountView.setTextColor(Color.RED);
        }
    }

    /**
     * Returns 0 for names that have no picker.
     */
    private int pickerCount(Object tag) {
        String sTag = (String) tag;
        return filePickersCounter.containsKey(sTag) ? filePickersCounter.get(sTag) : 0;
    }

    private void pickerCountInc(Object tag) {
        String sTag = (String) tag;
        if(filePickersCounter.containsKey(sTag)) {
            filePickersCounter.put(sTag, filePickersCounter.get(sTag) + 1);
        } else {
            filePickersCounter.put(sTag, 1);
        }
    }

    /**
     * Changes only names already counted, and has no lower bound.
     */
    private void pickerCountDec(Object tag) {
        String sTag = (String) tag;
        if(filePickersCounter.containsKey(sTag)) {
            filePickersCounter.put(sTag, filePickersCounter.get(sTag) - 1);
        }
    }

    /**
     * Dropped silently if no picker has been opened yet.
     */
    public void pickFile(FileUtils.OnPickEvent event) {
        if(filePicker != null) {
            filePicker.pickFiles(event);
        }
    }

    /**
     * The tag's part before '#' is the field name, so collectAndValidate finds the files under
     * that name. The set ignores a File already added. Events without a field are ignored.
     */
    @Override
    public void onFilePicked(FileUtils.OnPickEvent event) {

        if(event.getField() != null) {
            final String key = ((String) event.getField().getTag()).split("#")[0];
            if(filesMapper.containsKey(key)) {
                filesMapper.get(key).addAll(event.getFiles());
            } else {
                filesMapper.put(key, new HashSet<File>() {{
                    addAll(event.getFiles());
                }});
            }
        }
    }

    /**
     * Removing the emptied entry sends the field back to ordinary value collection.
     */
    @Override
    public void onFileUnpicked(FileUtils.OnPickEvent event) {

        if(event.getField() != null) {
            final String key = ((String) event.getField().getTag()).split("#")[0];
            if(filesMapper.containsKey(key)) {
                filesMapper.get(key).removeAll(event.getFiles());
                if(filesMapper.get(key).isEmpty()) {
                    filesMapper.remove(key);
                }
            }
        }
    }

    /**
     * Receives the action field whenever its button is clicked.
     */
    public interface ActionCallback {
        void onFormActionPerformed(Field field);
    }

    /**
     * Receives the prepared rates request; onRatesRetrieved consumes the queue entry added
     * alongside each call.
     */
    public interface RatesRequiredCallback {
        void onRatesRequired(PaymentRequest paymentRequest);
    }

    /**
     * Holds one submission: the collected params, the files per field, the server ids assigned to
     * uploaded files, and per-file validation problems.
     */
    public static class FieldSet {

        private final Map<String, Object>   params;
        private final Map<String, Set<File>>
                                            filesMapper;
        /**
         * Shared by reference with the previous FieldSet when one is given, so ids assigned
         * through either object are seen by both.
         */
        private final Map<File, String>     fileIds;
        private final Map<File, FileUtils.ValidationInfo>
                                            fileValidationErrors;

        public FieldSet(Map<String, Object> params, Map<String, Set<File>> filesMapper,
                        Map<File, FileUtils.ValidationInfo> validationErrors) {
            this(params, filesMapper, validationErrors, null);
        }

        public FieldSet(Map<String, Object> params, Map<String, Set<File>> filesMapper,
                        Map<File, FileUtils.ValidationInfo> validationErrors, FormManager.FieldSet previous) {

            // synchronizedMap wraps the given maps instead of copying them, so writes here reach
            // the originals, and filesMapper stays the manager's live map.
            this.params = Collections.synchronizedMap(params);
            this.filesMapper = Collections.synchronizedMap(filesMapper);
            this.fileIds = previous == null ? Collections.synchronizedMap(new HashMap<File, String>()) : previous.fileIds;
            this.fileValidationErrors = validationErrors == null ?
                    Collections.synchronizedMap(new HashMap<File, FileUtils.ValidationInfo>()) : validationErrors;
        }

        public FieldSet(Map<String, Object> params, Map<String, Set<File>> filesMapper) {
            this(params, filesMapper, null, null);
        }

        public Map<String, Object> getParams() {
            return getParams(false);
        }

        /**
         * With fuseParams, replaces each file field's entry with the list of its files' ids, in
         * the set's iteration order; a file without an id contributes null. Example: "doc" holding
         * files with ids "a" and "b" becomes doc → [a, b] in set order. params is modified in
         * place, so later calls without fusing also return the fused entries.
         */
        public Map<String, Object> getParams(boolean fuseParams) {
            if(fuseParams) {
                for(Map.Entry<String, Set<File>> entry : filesMapper.entrySet()) {
                    String key = entry.getKey();
                    List<String> values = new ArrayList<>();
                    for(File file : entry.getValue()) {
                        values.add(fileIds.get(file));
                    }
                    params.put(key, values);
                }
            }
            return params;
        }

        public Map<File, FileUtils.ValidationInfo> getFileValidationErrors() {
            return fileValidationErrors;
        }

        public Map<String, Set<File>> getFilesMapper() {
            return filesMapper;
        }

        public void assignId(File file, String id) {
            fileIds.put(file, id);
        }

        /**
         * True when there are no files at all; false as soon as one file lacks an id.
         */
        public boolean allIdsAssigned() {
            for(Set<File> files : filesMapper.values()) {
                for(File file : files) {
                    if(!idAssigned(file)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Uses containsKey, so a file assigned a null id still counts as assigned.
         */
        public boolean idAssigned(File file) {
            return fileIds.containsKey(file);
        }
    }
}
