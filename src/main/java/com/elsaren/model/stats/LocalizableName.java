/*
 * Returns the Russian name when the device ISO3 language is "rus" and the English name otherwise,
 * falling back to the other language when the preferred one is null or empty. For example, with
 * "rus", an empty nameRus and nameEng "Cup", it returns "Cup". If both names are empty, the result
 * is null or empty.
 */
package com.elsaren.model.stats;

import android.text.TextUtils;

import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocalizableName implements Serializable
{
    @SerializedName("name_en")
    private String nameEng;

    @SerializedName("name_ru")
    private String nameRus;

    public String getName()
    {
        if ("rus".equals(DeviceInfoUtils.LANG_ISO3))
        {
            return !TextUtils.isEmpty(nameRus) ? nameRus : nameEng;
        }
        else
        {
            return !TextUtils.isEmpty(nameEng) ? nameEng : nameRus;
        }
    }
}
