package com.meldalor.sdk.deposit.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

/**
 * Payment server response with the version of the data it carries; null when left out.
 */
public class BaseDepositResponse extends BaseJsAgentResponse {

    private String version;

    public String getVersion() {
        return version;
    }
}
