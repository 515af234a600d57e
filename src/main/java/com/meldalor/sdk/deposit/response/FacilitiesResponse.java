/*
 * Deposit response that carries the list of facilities, read from the "items" key. The list is
 * null when that key is absent.
 */
package com.meldalor.sdk.deposit.response;

import com.meldalor.sdk.deposit.model.Facility;

import java.util.List;

public class FacilitiesResponse extends BaseDepositResponse {
    private List<Facility> items;

    public List<Facility> getItems() {
        return items;
    }
}
