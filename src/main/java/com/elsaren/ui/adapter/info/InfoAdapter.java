/*
 * Shows a list of InfoItem entries in a RecyclerView, each row inflated from one shared layout
 * with an optional title, text, footer and a row of buttons. Items flagged as headers get
 * InfoHeaderHolder and the rest get InfoItemHolder. Both run the base holder's bind, which hides
 * empty fields and rebuilds the buttons, then set their own text style. The holders are inner
 * classes, so they inflate buttons through the adapter's activity. The list is kept by reference
 * and never changed here.
 */
package com.elsaren.ui.adapter.info;

import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.info.InfoItem;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoAbstractHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; only
     * their being distinct matters.
     */
    private final static int TYPE_ITEM = 1, TYPE_HEADER = 2;

    private FragmentActivity context;
    private List<InfoItem> infoItems;

    public InfoAdapter(FragmentActivity context, List<InfoItem> infoItems) {
        this.context = context;
        this.infoItems = infoItems;
    }

    private InfoItem getItem(int position) {
        return infoItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Header and plain rows differ only in holder class, since both inflate list_item_info.
        return getItem(position).asHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public InfoAbstractHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so layout params come from the
        // RecyclerView while the RecyclerView adds the view itself.
        final View view = context.getLayoutInflater().inflate(R.layout.list_item_info, parent, false);
        final InfoAbstractHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new InfoHeaderHolder(view);
                break;
            case TYPE_ITEM:
                holder = new InfoItemHolder(view);
                break;
            default:
                holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(InfoAbstractHolder holder, int position) {
        // The holder's own override was fixed when it was created, so a header holder always
        // styles as a header.
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return infoItems.size();
    }

    public class InfoHeaderHolder extends InfoAbstractHolder {
        public InfoHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int getButtonLayout() {
            return R.layout.button_primary;
        }

        @Override
        public void bind(InfoItem item) {
            super.bind(item);
            // Applied after super.bind has filled the text; header text keeps the colour the
            // layout defines.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    public class InfoItemHolder extends InfoAbstractHolder {
        public InfoItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int getButtonLayout() {
            return R.layout.button_secondary;
        }

        @Override
        public void bind(InfoItem item) {
            super.bind(item);
            // Item rows get 14sp black text, set after the shared bind.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(Color.BLACK);
        }
    }

    /**
     * Non-static so bind can reach the adapter's activity for inflating buttons.
     */
    public abstract class InfoAbstractHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.text)
        TextView text;
        @Bind(R.id.footer)
        TextView footer;
        @Bind(R.id.buttons_container)
        LinearLayout buttonsContainer;

        public InfoAbstractHolder(View itemView) {
            super(itemView);
            // Fills the four @Bind fields from itemView; they are null until this call.
            ButterKnife.bind(this, itemView);
        }

        @CallSuper
        public void bind(InfoItem item) {
            // TextUtils.isEmpty treats null and "" alike, so either hides the title. Each field is
            // set back to VISIBLE when it has content because a recycled holder may still carry
            // GONE from an earlier item.
            if (!TextUtils.isEmpty(item.getTitle())) {
                title.setText(item.getTitle());
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getText())) {
                text.setText(item.getText());
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getFooter())) {
                footer.setText(item.getFooter());
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }

            // A null list hides the container but leaves its old buttons in place; an empty
            // non-null list clears it and leaves it visible with no children.
            if (item.getButtons() != null) {
                // drop buttons left over from a previous bind of this recycled holder
                buttonsContainer.removeAllViews();
                for (InfoItem.InfoButton infoButton : item.getButtons()) {
                    // Inflated with a null parent, so the container applies its default layout
                    // params on addView; the subclass layout must have a Button as its root or the
                    // cast fails.
                    final Button button = (Button) context.getLayoutInflater().inflate(getButtonLayout(), null);
                    button.setText(infoButton.getTitle());
                    button.setOnClickListener(infoButton.getListener());
                    buttonsContainer.addView(button);
                }
                buttonsContainer.setVisibility(View.VISIBLE);
            } else {
                buttonsContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Subclasses choose the layout for every button in the row: primary for headers, secondary
         * for items.
         */
        @LayoutRes
        protected abstract int getButtonLayout();
    }
}
