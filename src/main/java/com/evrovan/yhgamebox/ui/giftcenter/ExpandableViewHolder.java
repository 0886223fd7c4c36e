package com.evrovan.yhgamebox.ui.giftcenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Any scheme for expansion can simply subclass this ViewHolder.
 * <p/>
 * Clicking anywhere on the parent view will cause the item to expand/collapse, and depending on
 * implementation {@link ExpandListener} callbacks will be performed.
 */
public class ExpandableViewHolder<P extends ParentItem<C>, C> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Must be set before getParentPosition() is called, since it is used without a null check.
     */
    ExpandableAdapter adapter;
    P item;

    private boolean expanded = false;

    @Nullable
    private ExpandListener listener;

    @UiThread
    public ExpandableViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Returns the parent group this is associated with
     *
     * @return P the parent group
     */
    @UiThread
    public P getItem() {
        return item;
    }

    /**
     * Returns the parent position associated with a specific ViewHolder.
     * If the adapter position is not available,
     * {@link RecyclerView#NO_POSITION} is returned.
     *
     * @return The parent position.
     */
    @UiThread
    public int getParentPosition() {
        // Passes NO_POSITION through unchanged; otherwise maps the flat adapter position to its
        // parent index.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return position;
        }
        return adapter.getNearestParentPosition(position);
    }

    /**
     * Clicks do not toggle until this is called; the constructor does not register the listener.
     */
    @UiThread
    public void setupClickListener() {
        itemView.setOnClickListener(this);
    }

    @UiThread
    public boolean isExpanded() {
        return expanded;
    }

    @UiThread
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Hook to let subclasses define expandable behaviour.
     *
     * @return boolean indicating if this item should be expandable
     */
    @UiThread
    public boolean isExpandable() {
        return true;
    }

    /**
     * Set the listener which will be notified of expansion.
     *
     * @param listener the listener to be called
     */
    @UiThread
    void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    @UiThread
    public void onClick(View view) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Performs the expand operation by setting #expanded = true, updating Views appropriate
     * and notifying an {@link ExpandListener} callback.
     */
    @UiThread
    protected void expand() {
        // State changes first, so the hook and the listener already see isExpanded() as true. The
        // hook receives false after expanding.
        setExpanded(true);
        onExpandStateChanged(false);

        if (listener != null) {
            // Passes the flat adapter position, which may be NO_POSITION, not the parent index.
            listener.onExpand(getAdapterPosition());
        }
    }

    /**
     * Performs the collapse operation by setting #expanded = false, updating Views appropriate
     * and notifying an {@link ExpandListener} callback.
     */
    @UiThread
    protected void collapse() {
        // Mirror of expand(). The hook receives true after collapsing.
        setExpanded(false);
        onExpandStateChanged(true);

        if (listener != null) {
            listener.onCollapse(getAdapterPosition());
        }
    }

    /**
     * Hook to perform view modification based on expansion state when binding is not desired.
     *
     * @param isExpand true after collapsing, when the item can be expanded again; false after expanding
     */
    @UiThread
    public void onExpandStateChanged(boolean isExpand) {

    }

    interface ExpandListener {
        /**
         * Called when a {@link ParentItem} is expanded by an {@link ExpandableViewHolder}.
         *
         * @param position the adapter position of the {@link ParentItem} that was expanded
         */
        @UiThread
        void onExpand(int position);

        /**
         * Called when a {@link ParentItem} is collapsed by an {@link ExpandableViewHolder}.
         *
         * @param position the adapter position of the {@link ParentItem} that was collapsed
         */
        @UiThread
        void onCollapse(int position);
    }
}
