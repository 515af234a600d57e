/*
 * Interface for any source that can hand out an OperationsCatalog, or null when it has none.
 */
package com.elsaren.ui.fragment.helper.commons;

import android.support.annotation.Nullable;

import com.elsaren.model.response.OperationsCatalog;

public interface OperationsCatalogProvider {

    @Nullable
    OperationsCatalog getOperationsCatalog();
}
