/*
 * Callback passing a factor column width together with the TableEntry it concerns.
 */
package com.elsaren.util.listeners;

import com.elsaren.model.line.TableEntry;

public interface FactorListener {
    void onFactorChanged(int factorColWidth, TableEntry tableEntry);
}
