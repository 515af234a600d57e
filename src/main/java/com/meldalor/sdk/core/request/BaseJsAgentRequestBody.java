/*
 * Base JSON body for signed agent requests that carries a client id, an fsid and a fixed sysId.
 * When a DeviceInfoModule is given, the constructor also copies the device details from it.
 * Subclasses call this constructor and add their own fields. Only clientId, sysId and fsid have
 * accessors here; the device fields are written once and are only there to be serialized.
 */
package com.meldalor.sdk.core.request;

import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.google.gson.annotations.SerializedName;

public abstract class BaseJsAgentRequestBody extends BaseSignedRequestBody {

    protected long clientId;
    protected int sysId;
    protected String fsid;

    protected String platform;
    protected String lang;
    protected Boolean rooted;
    protected String appVersion;
    protected String ipAddress;
    protected Double lat;
    protected Double lon;
    protected String carrier;
    protected Integer sdkVersion;
    protected String deviceManufacturer;
    protected String deviceModel;

    /**
     * Serialized under the lowercase key deviceid, while the other fields keep their Java names.
     */
    @SerializedName("deviceid")
    protected String deviceId;

    public BaseJsAgentRequestBody(final long clientId,
                                  final String fsid,
                                  @Nullable final DeviceInfoModule deviceInfoModule) {
        this.clientId = clientId;
        // Every body starts with sysId 4; only setSysId changes it afterwards.
        sysId = 4;
        this.fsid = fsid;

        // With a null module all twelve device fields stay null, because they are boxed or
        // reference types and get no defaults.
        if (deviceInfoModule != null) {
            platform = deviceInfoModule.requestPlatform();
            lang = deviceInfoModule.locale_ISO2();
            rooted = deviceInfoModule.isRooted();
            appVersion = deviceInfoModule.appVersionName();
            ipAddress = deviceInfoModule.ipAddress();
            lat = deviceInfoModule.latitude();
            lon = deviceInfoModule.longitude();
            carrier = deviceInfoModule.carrier();
            sdkVersion = deviceInfoModule.sdkVersion();
            deviceManufacturer = deviceInfoModule.deviceManufacturer();
            deviceModel = deviceInfoModule.deviceModel();
            deviceId = deviceInfoModule.deviceId();
        }
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public int getSysId() {
        return sysId;
    }

    public void setSysId(int sysId) {
        this.sysId = sysId;
    }

    public String getFsid() {
        return fsid;
    }

    public void setFsid(String fsid) {
        this.fsid = fsid;
    }

    /**
     * Holds one login string; nothing in this class creates or reads it.
     */
    public static class Recipient {
        private String login;

        public String getLogin() {
            return login;
        }

        public void setLogin(final String login) {
            this.login = login;
        }

    }
}
