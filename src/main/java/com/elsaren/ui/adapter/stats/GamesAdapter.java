/*
 * Shows a list of games grouped under date headers in a RecyclerView. A StickyHeadersManager built
 * over the game list decides which adapter positions are headers. It also supplies the game or
 * header text for a position and the total item count. The adapter only maps positions to two view
 * types, inflates the matching layout and lets each holder fill itself from the manager. A header
 * is the game date as dd.MM.yyyy, or the championship season when a game has no date, and each
 * bound row view is passed back to the manager.
 */
package com.elsaren.ui.adapter.stats;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.network.request.stats.ChampionshipsRequest;
import com.elsaren.network.request.stats.GamesRequest;
import com.elsaren.util.StickyHeadersManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final FragmentActivity context;
    private final Map<Long, String> names;
    private final StickyHeadersManager<GamesRequest.Game, String> stickyHeadersManager;

    public GamesAdapter(final FragmentActivity context, final ChampionshipsRequest.Championship
            championship, final Map<Long, String> names, final List<GamesRequest.Game> games) {
        this.context = context;
        this.names = names;
        // The manager gets the games list and two hooks: composeHeader derives a header string
        // from one game, and areHeadersEqual compares two such strings.
        stickyHeadersManager = new StickyHeadersManager<GamesRequest.Game, String>(games) {
            @Override
            protected String composeHeader(GamesRequest.Game game) {
                // A new formatter is built on each call, using the default locale and time zone;
                // day and month are zero-padded, so the fifth day of the seventh month prints as
                // 05.07 followed by the four-digit year.
                final DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                final Date date = game.getDate();
                return date == null ? championship.getSeason() : format.format(date);
            }

            @Override
            protected boolean areHeadersEqual(@Nullable String header1, @Nullable String header2) {
                // TextUtils.equals treats two nulls as equal and a null against a non-null as
                // different.
                return TextUtils.equals(header1, header2);
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder holder;
        // viewType is whatever getItemViewType returned; any other value leaves holder null.
        switch (viewType) {
            case TYPE_ITEM: {
                final View view = context.getLayoutInflater().inflate(R.layout.list_item_game,
                        parent, false);
                holder = new ViewHolder(view);
                break;
            }
            case TYPE_HEADER: {
                final View view = context.getLayoutInflater().inflate(R.layout.list_item_stat_header,
                        parent, false);
                holder = new HeaderViewHolder(view);
                break;
            }
            default:
                holder = null;
        }
        return holder;
    }

    @Override
    public int getItemViewType(final int position) {
        // Positions here are adapter positions that include header rows, not indexes into the
        // games list.
        final boolean header = stickyHeadersManager.isHeader(position);
        return header ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The holder class, not the view type, picks the bind path; each holder reads its own data
        // from the manager by position.
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.bindItem(position);

        } else if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.bindItem(position);
        }

        //DO NOT FORGET TO POPULATE THIS BIND METHOD
        stickyHeadersManager.bind(viewHolder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from the manager, so it covers header rows as well as games.
        return stickyHeadersManager.getItemCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.event_score_container)
        View scoreContainer;
        @Bind(R.id.event_score)
        TextView score;
        @Bind(R.id.vs)
        TextView vs;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(final int position) {
            // The manager maps the adapter position, headers included, to a game.
            final GamesRequest.Game game = stickyHeadersManager.getItem(position);

            // Team names and scores share the string_VS format; a team id missing from names
            // passes null into the format.
            vs.setText(String.format(context.getString(R.string.string_VS),
                    names.get(game.getTeamId1()),
                    names.get(game.getTeamId2())));

            score.setText(String.format(context.getString(R.string.string_VS),
                    game.getScore1(),
                    game.getScore2()));

            final int color;
            // getWinner must not be null, since equals is called on it; any value other than team1
            // or team2 is coloured as a draw.
            if (game.getWinner().equals("team1")) {
                color = ContextCompat.getColor(context, R.color.results_team1);

            } else if (game.getWinner().equals("team2")) {
                color = ContextCompat.getColor(context, R.color.results_team2);

            } else {
                color = ContextCompat.getColor(context, R.color.results_draw);
            }
            scoreContainer.setBackgroundColor(color);

            // Stripes follow the adapter position, so header rows take part in the even/odd
            // alternation.
            itemView.setBackgroundResource(position % 2 == 0 ? R.color.row_even : R.color.row_odd);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.text)
        TextView text;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(final int position) {
            text.setText(stickyHeadersManager.getHeader(position));
            // Uses the same parity rule as game rows, so stripes alternate across headers and
            // games alike.
            itemView.setBackgroundResource(position % 2 == 0 ? R.color.row_even : R.color.row_odd);
        }
    }
}
