/*
 * Contract for stats results whose properties are reached by index: a property count for a given
 * championship, a header string resource, an extras flag and a width multiplier for each index,
 * and total, home and away Values read by the same index.
 */
package com.elsaren.model.stats;

import android.support.annotation.StringRes;

import com.elsaren.network.request.stats.ChampionshipsRequest;

public interface FilterableResults
{
    String DELIMETER = "#";

    interface Values
    {
        String get(int i);
    }

    int getValuePropertiesCount(ChampionshipsRequest.Championship championship);

    @StringRes
    int getHeader(int i);

    boolean hasExtras(int i);

    float getWidthMultiplier(int i);

    long getTeamId();

    Values getTotalValues();

    Values getHomeValues();

    Values getAwayValues();
}
