/*
 * Supplies app, device, locale, network and location details. The handles pass it into request
 * bodies, and DepositHandle asks hasInternetConnection() before trying another endpoint.
 */
package com.meldalor.sdk;

public interface DeviceInfoModule {

    String appVersionName();

    String requestPlatform();

    String deviceId();

    String locale_ISO2();

    String locale_ISO3();

    String ipAddress();

    String pushToken();

    String deviceManufacturer();

    String deviceModel();

    Double latitude();

    Double longitude();

    Integer sdkVersion();

    String carrier();

    Boolean hasInternetConnection();

    Boolean isRooted();
}
