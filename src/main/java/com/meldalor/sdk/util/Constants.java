/*
 * Fixed integer identifiers: one system id and seven provider codes numbered consecutively from 1
 * to 7, so each provider value is distinct.
 */
package com.meldalor.sdk.util;

public class Constants {

    //Sys id
    public static final int SYS_ID = 4;

    //Providers
    public static final int PROVIDER_PERFORM = 1;
    public static final int PROVIDER_UNAS = 2;
    public static final int PROVIDER_IMG = 3;
    public static final int PROVIDER_SPORTRADAR = 4;
    public static final int PROVIDER_RADIO = 5;
    public static final int PROVIDER_MATCH_CENTER = 6;
    public static final int PROVIDER_WEB = 7;

}
