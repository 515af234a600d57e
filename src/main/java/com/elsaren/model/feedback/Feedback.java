/*
 * Builds one feedback report from the user's message, contact email and rating, plus a snapshot of
 * device, OS version, app version, carrier and Wi-Fi status. The snapshot is taken once, when the
 * constructor runs. Every field is final and exposed only through getters, so later changes to
 * login or network do not alter a report. Context-dependent values come from the application
 * context rather than from a caller-supplied one.
 */
package com.elsaren.model.feedback;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.Utils;

import java.io.Serializable;

/**
 * Обратная связь
 */
public class Feedback implements Serializable {
    /**
     * Идентификатор клиента в системе
     */
    private final Long clientId;

    /**
     * Текст отзыва
     */
    private final String message;

    /**
     * Почта для связи
     */
    private final String email;

    /**
     * Оценка приложения
     */
    private final int rating;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // user device info

    /**
     * Устройство
     */
    private final String device;

    /**
     * Версия ОС
     */
    private final String osVersion;

    /**
     * Версия приложения
     */
    private final String appVersion;

    /**
     * Название оператора сотовой связи
     */
    private final String carrier;

    /**
     * Подключено ли устройство к Wi-Fi?
     */
    private final boolean viaWifi;

    public Feedback(String message,
                    String email,
                    int rating) {
        // Null when there is no auth; otherwise the auth's client code is converted to a Long.
        this.clientId = MeldalorApplication.getAuthManager().getAuth() == null ? null : Long.valueOf(MeldalorApplication.getAuthManager().getAuth().getClientCode());
        this.message = message;
        this.email = email;
        this.rating = rating;
        // Manufacturer and model are joined by one space, e.g. "M" and "X1" give "M X1".
        this.device = String.format("%s %s", DeviceInfoUtils.manufacturer(), DeviceInfoUtils.model());
        this.osVersion = DeviceInfoUtils.osVersion();
        this.appVersion = DeviceInfoUtils.appVersion(MeldalorApplication.getContext());
        this.carrier = DeviceInfoUtils.carrierName(MeldalorApplication.getContext());
        // Wi-Fi status is read once here, at construction, and not refreshed.
        this.viaWifi = Utils.hasInternetConnectionViaWifi(MeldalorApplication.getContext());
    }

    //region Getters
    public Long getClientId() {
        return clientId;
    }

    public String getMessage() {
        return message;
    }

    public String getEmail() {
        return email;
    }

    public int getRating() {
        return rating;
    }

    public String getDevice() {
        return device;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCarrier() {
        return carrier;
    }

    public boolean isViaWifi() {
        return viaWifi;
    }
    //endregion
}
