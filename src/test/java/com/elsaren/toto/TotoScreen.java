package com.elsaren.toto;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.TotoFragment;
import com.elsaren.ui.view.CurrencyInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The phone's toto screen, opened from the drawer as a user does. */
final class TotoScreen {
    final LineActivity activity;
    final TotoFragment fragment;
    final RecyclerView list;

    private TotoScreen(LineActivity activity, TotoFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.list = fragment.getView().findViewById(R.id.list);
    }

    static TotoScreen open() {
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        activity.findViewById(R.id.toto).performClick();
        TestBackend.idleUntil(() -> {
            Object f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return f instanceof TotoFragment && ((TotoFragment) f).getView() != null
                    && ((RecyclerView) ((TotoFragment) f).getView().findViewById(R.id.list)).getAdapter() != null;
        });
        return new TotoScreen(activity, (TotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Adapter positions of the games (the rows between the sport headers). */
    List<Integer> games() {
        List<Integer> games = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(i).findViewById(R.id.toto_1) != null) games.add(i);
        }
        return games;
    }

    void pick(int position, int outcome) {
        ((CheckBox) row(position).findViewById(outcome)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The outcomes ticked in each game, e.g. "1X". */
    List<String> picks() {
        List<String> picks = new ArrayList<>();
        for (int game : games()) {
            View row = row(game);
            picks.add((((CheckBox) row.findViewById(R.id.toto_1)).isChecked() ? "1" : "")
                    + (((CheckBox) row.findViewById(R.id.toto_x)).isChecked() ? "X" : "")
                    + (((CheckBox) row.findViewById(R.id.toto_2)).isChecked() ? "2" : ""));
        }
        return picks;
    }

    CurrencyInputLayout stake() {
        return row(list.getAdapter().getItemCount() - 1).findViewById(R.id.sum_layout);
    }

    Button placeButton() {
        return row(list.getAdapter().getItemCount() - 1).findViewById(R.id.toto_make_bet_button);
    }

    private View row(int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
