/*
 * Lets the caller push a new quotes response into a fragment.
 */
package com.elsaren.ui.fragment.quotes;

import com.elsaren.model.response.QuotesResponse;

public interface QuotesUpdatable {

    public void update(QuotesResponse quotes);

}
