/*
 * Builds a request body as a plain string-keyed map: fixed system and language entries, an
 * optional process id, then one entry per declared field of the form data, read by reflection.
 * Form fields are put last, so one sharing a key with an earlier entry replaces it.
 */
package com.meldalor.sdk.flavor_specific.red.registration.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.FonLogger;
import com.elsaren.network.annotation.Exclude;
import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

import java.lang.reflect.Field;
import java.util.HashMap;

@SuppressWarnings("unused")
public class PasswordManagementBody extends HashMap<String, Object> {
	public PasswordManagementBody(@Nullable String processId, @Nullable PasswordManagementFormData formData, @NonNull DeviceInfoModule deviceInfoModule, @NonNull FonLogger logger) {
		put("sysId", 4);
		put("lang", deviceInfoModule.locale_ISO3());
		if (!TextUtils.isEmpty(processId))
			put("processId", processId);

		if (formData != null) {
			// Fields marked with the Exclude annotation are skipped; a field that cannot be read
			// is logged and left out while the loop goes on.
			for (Field field : PasswordManagementFormData.class.getDeclaredFields()) {
				field.setAccessible(true);
				try {
					if (field.getAnnotation(Exclude.class) == null)
						put(field.getName(), field.get(formData));
				} catch (IllegalAccessException e) {
					logger.logException(e);
				}
			}
		}
	}
}
