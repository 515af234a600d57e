/*
 * Lists a quotes response's subcategories as the children of one expandable group, through the
 * expandable-item base adapter. update swaps in a new subcategory list and refreshes the whole
 * view. Ids are computed from positions so the base adapter can keep stable ids across changes.
 * Each child row shows its subcategory's name.
 */
package com.elsaren.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.ui.fragment.helper.QuotesFilterListener;
import com.elsaren.util.QuotesFilterManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.List;

public class QuotesFilterAdapter
        extends AbstractExpandableItemAdapter<QuotesFilterAdapter.GroupViewHolder, QuotesFilterAdapter.ChildViewHolder> {

    private final FragmentActivity context;
    private final QuotesFilterManager manager;
    private final QuotesFilterListener callback;
    /**
     * Replaced by update, so this field is not final. Every child lookup reads the current list.
     */
    private List<Subcategory> subcategories;

    public QuotesFilterAdapter(@NonNull FragmentActivity context, @NonNull QuotesFilterManager manager, QuotesFilterListener callback, QuotesResponse data) {
        super();
        this.context = context;
        this.manager = manager;
        this.callback = callback;
        this.subcategories = data.getSubcategories();
        // Stable ids rely on getGroupId and getChildId giving the same id for the same position.
        setHasStableIds(true);
    }

    public void update(QuotesResponse data) {
        this.subcategories = data.getSubcategories();
        // The whole list is swapped at once, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Exactly one group; every subcategory is one of its children.
        return 1;
    }

    @Override
    public int getChildCount(int groupPosition) {
        return subcategories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Offset by one, so the only group, at position 0, gets id 1.
        return groupPosition + 1;
    }

    // Cantor pairing of group and child positions
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // For example, group 0 and child 3 give 3*4/2+3 = 9, and group 0 and child 0 give 0. Each
        // pair of positions maps to a distinct id.
        return (groupPosition + childPosition) * (groupPosition + childPosition + 1) / 2 + childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Groups and children each use a single view type, so 0 is returned for both.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final View v = context.getLayoutInflater().inflate(R.layout.list_item_filter_header, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final View v = context.getLayoutInflater().inflate(R.layout.list_item_filter_subcategory, parent, false);
        return new ChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        holder.bindItem(groupPosition);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        holder.bindItem(groupPosition, childPosition);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Every expand or collapse request is allowed, whatever touch point is passed.
        return true;
    }

    public class GroupViewHolder extends AbstractExpandableItemViewHolder {
        /**
         * Redeclares itemView, hiding the base holder's field, and is assigned after binding.
         */
        View itemView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        public void bindItem(int groupPosition) {
        }
    }

    public class ChildViewHolder extends AbstractExpandableItemViewHolder {
        /**
         * Hides the base holder's itemView, as in GroupViewHolder.
         */
        View itemView;

        @Bind(R.id.group_name)
        TextView name;

        @Bind(R.id.icon)
        ImageView icon;

        public ChildViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        public void bindItem(int groupPosition, int childPosition) {
            // With a single group, the child position indexes the subcategory list directly, and
            // groupPosition is not used.
            final Subcategory subcategory = subcategories.get(childPosition);
            name.setText(subcategory.getName());
            recolorIcon(subcategory);
        }

        private void recolorIcon(Subcategory subcategory) {
        }
    }
}
