package com.evrovan.yhgamebox.ui.giftcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list over a RecyclerView: each group is a parent row, followed by its child rows while it
 * is expanded. Positions named "flat" are adapter positions; parent and child positions index the
 * group list and a group's child list.
 */
public abstract class ExpandableAdapter<P extends ParentItem<C>, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ExpandableViewHolder.ExpandListener {

    private static final String EXPANDED_STATE_KEY = "ExpandableAdapter.ExpandedState";

    private List<P> groups;
    private List<ParentWrapper<P, C>> flatItems;
    private OnGiftItemClickListener onGiftItemClickListener;

    public interface OnGiftItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public ExpandableAdapter(@NonNull List<P> groups) {
        this.groups = groups;
        flatItems = flatten(groups, null);
    }

    @NonNull
    @UiThread
    public abstract DataViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType);

    @UiThread
    public abstract void onBindChildViewHolder(@NonNull DataViewHolder holder, int parentPosition, int childPosition, @NonNull Object child);

    @NonNull
    @UiThread
    public abstract ExpandableViewHolder onCreateParentViewHolder(@NonNull ViewGroup parent, int viewType);

    @UiThread
    public abstract void onBindParentViewHolder(@NonNull ExpandableViewHolder holder, int parentPosition, @NonNull ParentItem parent);

    public abstract int getParentViewType(int parentPosition);

    public abstract int getChildViewType(int parentPosition, int childPosition);

    /**
     * True for the view types of parent rows; any other type is created as a child row.
     */
    public abstract boolean isValidViewType(int viewType);

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        onGiftItemClickListener = listener;
    }

    public List<P> getGroups() {
        return groups;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isValidViewType(viewType)) {
            final ExpandableViewHolder holder = onCreateParentViewHolder(parent, viewType);
            holder.adapter = this;
            holder.setListener(this);
            holder.setupClickListener();
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int parentPosition = holder.getParentPosition();
                    if (onGiftItemClickListener == null || parentPosition == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    onGiftItemClickListener.onItemLongClick(parentPosition);
                    return true;
                }
            });
            return holder;
        }
        DataViewHolder holder = onCreateChildViewHolder(parent, viewType);
        holder.adapter = this;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int flatPosition) {
        ParentWrapper<P, C> item = flatItems.get(flatPosition);
        int parentPosition = getNearestParentPosition(flatPosition);
        if (item.isWrapped()) {
            ExpandableViewHolder parentHolder = (ExpandableViewHolder) holder;
            parentHolder.item = item.getParent();
            parentHolder.setExpanded(item.isExpanded());
            parentHolder.onExpandStateChanged(!item.isExpanded());
            onBindParentViewHolder(parentHolder, parentPosition, item.getParent());
        } else {
            DataViewHolder childHolder = (DataViewHolder) holder;
            childHolder.data = item.getChild();
            onBindChildViewHolder(childHolder, parentPosition, getChildForPosition(flatPosition), item.getChild());
        }
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int parentPosition = getNearestParentPosition(flatPosition);
        if (flatItems.get(flatPosition).isWrapped()) {
            return getParentViewType(parentPosition);
        }
        return getChildViewType(parentPosition, getChildForPosition(flatPosition));
    }

    /**
     * The index of the group a flat position belongs to, for a parent row and for its child rows alike.
     */
    public int getNearestParentPosition(int flatPosition) {
        int parentPosition = -1;
        for (int i = 0; i <= flatPosition; i++) {
            if (flatItems.get(i).isWrapped()) {
                parentPosition++;
            }
        }
        return parentPosition;
    }

    public int getGroupForPosition(int flatPosition) {
        return getNearestParentPosition(flatPosition);
    }

    /**
     * The index of a child row within its group, or NO_POSITION for a parent row.
     */
    public int getChildForPosition(int flatPosition) {
        if (flatItems.get(flatPosition).isWrapped()) {
            return RecyclerView.NO_POSITION;
        }
        int childPosition = 0;
        for (int i = flatPosition - 1; !flatItems.get(i).isWrapped(); i--) {
            childPosition++;
        }
        return childPosition;
    }

    @Override
    @UiThread
    public void onExpand(int flatPosition) {
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        ParentWrapper<P, C> parent = flatItems.get(flatPosition);
        if (onGiftItemClickListener != null) {
            onGiftItemClickListener.onItemClick(getNearestParentPosition(flatPosition));
        }
        if (parent.isExpanded() || parent.getChildren() == null) {
            return;
        }
        parent.setExpanded(true);
        List<ParentWrapper<P, C>> children = parent.getChildren();
        flatItems.addAll(flatPosition + 1, children);
        notifyItemRangeInserted(flatPosition + 1, children.size());
    }

    @Override
    @UiThread
    public void onCollapse(int flatPosition) {
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        ParentWrapper<P, C> parent = flatItems.get(flatPosition);
        if (onGiftItemClickListener != null) {
            onGiftItemClickListener.onItemClick(getNearestParentPosition(flatPosition));
        }
        if (!parent.isExpanded() || parent.getChildren() == null) {
            return;
        }
        parent.setExpanded(false);
        int count = parent.getChildren().size();
        flatItems.subList(flatPosition + 1, flatPosition + 1 + count).clear();
        notifyItemRangeRemoved(flatPosition + 1, count);
    }

    @UiThread
    public void notifyParentChanged(int parentPosition) {
        notifyItemChanged(getFlatParentPosition(parentPosition));
    }

    /**
     * Redraws a child row; nothing shows while its group is collapsed.
     */
    @UiThread
    public void notifyChildChanged(int parentPosition, int childPosition) {
        int flatPosition = getFlatParentPosition(parentPosition);
        if (flatItems.get(flatPosition).isExpanded()) {
            notifyItemChanged(flatPosition + 1 + childPosition);
        }
    }

    public void saveState(Bundle outState) {
        boolean[] expanded = new boolean[groups.size()];
        int parentPosition = -1;
        for (ParentWrapper<P, C> item : flatItems) {
            if (item.isWrapped()) {
                parentPosition++;
                expanded[parentPosition] = item.isExpanded();
            }
        }
        outState.putBooleanArray(EXPANDED_STATE_KEY, expanded);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXPANDED_STATE_KEY)) {
            return;
        }
        flatItems = flatten(groups, savedInstanceState.getBooleanArray(EXPANDED_STATE_KEY));
        notifyDataSetChanged();
    }

    private int getFlatParentPosition(int parentPosition) {
        int parentIndex = -1;
        for (int i = 0; i < flatItems.size(); i++) {
            if (flatItems.get(i).isWrapped() && ++parentIndex == parentPosition) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Wraps every group, followed by its children when it starts expanded: by the saved state where one
     * is given for it, else by the group's isInitiallyExpanded().
     */
    private List<ParentWrapper<P, C>> flatten(List<P> groups, boolean[] expandedState) {
        List<ParentWrapper<P, C>> items = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            ParentWrapper<P, C> parent = new ParentWrapper<>(groups.get(i));
            boolean expanded = expandedState != null && i < expandedState.length
                    ? expandedState[i] : parent.isParentExpanded();
            items.add(parent);
            if (expanded && parent.getChildren() != null) {
                parent.setExpanded(true);
                items.addAll(parent.getChildren());
            }
        }
        return items;
    }
}
