package com.elsaren.util.bet_placer;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.util.LineManager;
import com.octo.android.robospice.SpiceManager;

import java.util.Map;

/**
 * Используется в ситуациях, когда нет корзины ставок.
 * Отображение списка игровых линий в такого вида БП не производится.
 */

public abstract class SimpleBetPlacerUI extends BetPlacerUI {

    public SimpleBetPlacerUI(Activity context, SpiceManager spiceManagerBet, SpiceManager spiceManagerTracking, SpiceManager spiceManagerAuth) {
        super(context, spiceManagerBet, spiceManagerTracking, spiceManagerAuth);
    }

    @Nullable
    @Override
    protected CartCallback getCartCallback() {
        return null;
    }

    @Nullable
    @Override
    protected RecyclerView.Adapter getAdapter() {
        return null;
    }

    @Nullable
    @Override
    protected LineManager getLineManager() {
        return null;
    }

    @Nullable
    @Override
    protected String getFlurryBetEvent() {
        return null;
    }

    @Nullable
    @Override
    protected Map<String, String> getFlurryBetParams() {
        return null;
    }
}
