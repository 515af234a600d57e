/*
 * Declares one callback that receives the sport kinds to show.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.model.line.SportKind;

import java.util.List;

public interface StatisticsSportKindsCallback {
    void showSportKinds(List<SportKind> sportKinds);
}
