/*
 * Wraps one form field model for the view layer, deriving the widget's type, default text, hint
 * and enabled state from the field. Once a view glue is attached it reads the user's input back
 * and validates it, so getContent and getValidationErrors depend on setGlue having been called
 * with the glue subclass that matches the field type.
 */
package com.meldalor.sdk.form;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.FonProvider;
import com.meldalor.sdk.form.model.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewMeta {
	@NonNull
	private final FonProvider provider;
	@NonNull
	private final Field field;
	@Nullable
	private FormManager.ViewGlue glue;

	ViewMeta(@NonNull FonProvider provider, @NonNull Field field) {
		this.provider = provider;
		this.field = field;
	}

	@NonNull
	public Field getField() {
		return field;
	}

	@Nullable
	public String getTag() {
		return field.getName();
	}

	@Nullable
	public Field.Type getType() {
		return Field.Type.fromValue(field.getType());
	}

	/**
	 * Takes the first source available: the caption for actions, then a non-empty value, then the
	 * selected option, else the first option. A client id field with an empty value and no options
	 * falls back to the locally stored client id.
	 */
	@Nullable
	public CharSequence getDefaultText() {
		if (getType() == Field.Type.ACTION)
			return field.getCaption();
		else if (!TextUtils.isEmpty(field.getValue()))
			return field.getValue();
		else if (field.getValues() != null) {
			for (Field.Value value : field.getValues()) {
				if (value.isSelected())
					return value.getText();
			}
			if (!field.getValues().isEmpty())
				return field.getValues().get(0).getText();
		}

		if (getType() == Field.Type.CLIENT_ID)
			return String.valueOf(provider.local().clientId());

		return null;
	}

	@Nullable
	public String getHint() {
		return field.getText() == null ? field.getCaption() : field.getText();
	}

	/**
	 * Client id fields are always read-only in the view, even if the model marks them editable.
	 */
	public boolean isEnabled() {
		return !field.isDisabled()
				&& !field.isReadOnly()
				&& Field.Type.fromValue(field.getType()) != Field.Type.CLIENT_ID;
	}

	public boolean isVisible() {
		return getType() != Field.Type.HIDDEN;
	}

	FormManager.ViewGlue getGlue() {
		return glue;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	<T extends FormManager.ViewGlue> T getGlue(Class<T> glueClass) {
		if (glueClass.isInstance(glue))
			return (T) glue;
		else
			return null;
	}

	/**
	 * The field's comment, if non-empty, is shown as helper text as soon as the glue is attached.
	 */
	void setGlue(@NonNull FormManager.ViewGlue glue) {
		this.glue = glue;
		if (!TextUtils.isEmpty(field.getComment()))
			glue.addHelperTexts(field.getComment());
	}

	boolean isValidatable() {
		Field.Type type = getType();
		return type != null && type.isValidatable();
	}

	/**
	 * Returns an empty list until a glue is attached or when the type is not validatable; non-text
	 * content yields no errors.
	 */
	@NonNull
	List<CharSequence> getValidationErrors(@NonNull StringComposer errorComposer) {
		if (glue != null && isValidatable()) {
			List<CharSequence> errors = new ArrayList<>();

			Object content = getContent();
			if (content instanceof CharSequence) {
				CharSequence contentString = (CharSequence) content;
				Field.Validation validation = field.getValidation();

				if (TextUtils.isEmpty(contentString) && (validation == null || !validation.isOptional()))
					errors.add(errorComposer.errMandatoryField(field));
				else if (validation != null && !TextUtils.isEmpty(contentString)) {
					// A min or max of zero means no bound, and at most one length error is added:
					// with min 6, the entry "abc" yields errValueTooShort(field, 3, 6). An empty
					// optional field passes.
					if (validation.getMin() != 0 && contentString.length() < validation.getMin())
						errors.add(errorComposer.errValueTooShort(field, contentString.length(), validation.getMin()));
					else if (validation.getMax() != 0 && contentString.length() > validation.getMax())
						errors.add(errorComposer.errValueTooLong(field, contentString.length(), validation.getMax()));
				}
			}

			return errors;
		} else
			return Collections.emptyList();
	}

	@Nullable
	Object getContent() {
		if (getType() == null)
			return null;

		switch (getType()) {
			case HEADER:
			case STATIC:
			case HTML:
				return getGlue(FormManager.StaticTextViewGlue.class).getText().toString();
			case PLAIN_TEXT:
			case STRING:
			case PLAIN_MULTILINE_TEXT:
			case EMAIL:
			case PHONE:
			case PHONES:
			case CLIENT_ID:
			case NUMBER:
			case PASSWORD:
			case PASSWORD_NUMBER:
			case HIDDEN:
				// Text-like fields that carry options are shown as pickers, so their content is
				// the selected option's value rather than typed text.
				if (getField().getValues().isEmpty())
					return getGlue(FormManager.EditableTextViewGlue.class).getText().toString();
				else
					return getGlue(FormManager.OptionPickerViewGlue.class).getSelectedOption().getValue();
			case AMOUNT:
				return getGlue(FormManager.MoneyTextViewGlue.class).getText().toString();
			case SELECT:
			case CURRENCY:
				return getGlue(FormManager.OptionPickerViewGlue.class).getSelectedOption().getValue();
			case DATE:
			case DATETIME:
				return getGlue(FormManager.DatePickerGlue.class).getTimestampMs();
			case CHECKBOX:
				return getGlue(FormManager.SwitchViewGlue.class).isOn();
			case CAPTCHA:
				return getGlue(FormManager.CaptchaGlue.class).getUserGuess();
			default:
				break;
		}
		// Not implemented type
		return null;
	}
}
