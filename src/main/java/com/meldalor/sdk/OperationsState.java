/*
 * Holds the paging state of one operations() subscription: every raw operation in the order it was
 * fetched, the merged entries, and how many merged entries have been emitted so far.
 * lastOperation() returns the anchor for the next page, or null before the first page.
 */
package com.meldalor.sdk;

import android.support.annotation.Nullable;

import com.meldalor.sdk.history.response.HistoryResponse;

import java.util.ArrayList;
import java.util.List;

final class OperationsState {

    int lastOperationsSize;
    final HistoryHandle handle;
    final List<HistoryResponse.Operation> rawOperations;
    final List<HistoryResponse.Operation> unfilteredOperations;

    OperationsState(HistoryHandle handle){
        this.handle = handle;
        rawOperations = new ArrayList<>();
        unfilteredOperations = new ArrayList<>();
    }

    @Nullable final HistoryResponse.Operation lastOperation(){
        return rawOperations.isEmpty() ? null : rawOperations.get(rawOperations.size() - 1);
    }
}
