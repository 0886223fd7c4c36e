/*
 * Generic RecyclerView holder that keeps one bound item and a link to an ExpandableAdapter, and
 * turns its flat adapter position into a group or child index through that adapter. Both lookups
 * return NO_POSITION while the holder is detached from the list.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DataViewHolder<C> extends RecyclerView.ViewHolder {

    C data;
    /**
     * Starts null, and while it is null both position lookups return NO_POSITION.
     */
    ExpandableAdapter adapter;

    public DataViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @UiThread
    public C getData() {
        return data;
    }

    @UiThread
    public int getGroupPosition() {
        int position = getAdapterPosition();
        if (adapter!=null && position!=RecyclerView.NO_POSITION) {
            return adapter.getGroupForPosition(position);
        }
        return RecyclerView.NO_POSITION;
    }

    @UiThread
    public int getChildPosition() {
        int position = getAdapterPosition();
        if (adapter!=null && position!=RecyclerView.NO_POSITION) {
            return adapter.getChildForPosition(position);
        }
        return RecyclerView.NO_POSITION;
    }
}
