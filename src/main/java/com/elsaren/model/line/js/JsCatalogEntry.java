/*
 * Catalog entry read from JSON that carries separate Russian and English texts. Each getter
 * resolves its text against the device language at read time.
 */
package com.elsaren.model.line.js;

import android.text.TextUtils;

import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;

public class JsCatalogEntry {

    private Integer factorId;
    private String kind;
    private int a;

    @SerializedName("b_rus")
    private String bRus;

    @SerializedName("b_eng")
    private String bEng;

    @SerializedName("rus")
    private String nameRus;

    @SerializedName("eng")
    private String nameEng;

    @SerializedName("e_rus")
    private String eRus;

    @SerializedName("e_eng")
    private String eEng;

    public void setNameRus(String nameRus) {
        this.nameRus = nameRus;
    }


    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }


    public String getName() {
        // On a Russian device the Russian name is preferred, and an empty preferred name falls
        // back to the other language. For example, nameRus "" with nameEng "Total" returns "Total"
        // on a Russian device.
        if ("rus".equals(DeviceInfoUtils.LANG_ISO3)) {
            return !TextUtils.isEmpty(nameRus) ? nameRus : nameEng;
        }
        else {
            return !TextUtils.isEmpty(nameEng) ? nameEng : nameRus;
        }
    }

    public Integer getFactorId() {
        return factorId;
    }

    public void setFactorId(final Integer factorId) {
        this.factorId = factorId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public int getA() {
        return a;
    }

    public void setA(final Integer a) {
        // The argument is unboxed into the int field, so passing null throws a
        // NullPointerException.
        this.a = a;
    }

    public String getB() {
        // Unlike getName, there is no fallback here: the text for the device language is returned
        // as is, possibly null, even when the other language has one.
        return "rus".equals(DeviceInfoUtils.LANG_ISO3) ? bRus : bEng;
    }

    public String getE() {
        return "rus".equals(DeviceInfoUtils.LANG_ISO3) ? eRus : eEng;
    }

    public void setbRus(String bRus) {
        this.bRus = bRus;
    }

    public void setbEng(String bEng) {
        this.bEng = bEng;
    }

    public void seteRus(String eRus) {
        this.eRus = eRus;
    }

    public void seteEng(String eEng) {
        this.eEng = eEng;
    }
}
