/*
 * Contract that every list item module meets: it supplies a layout id and a span size, creates its
 * view holder from an inflated view, binds that holder at a position, and carries selected and
 * enabled flags.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public interface ItemModule<VH extends RecyclerView.ViewHolder> {
    int VIEW_TYPE_FIRST = 0x16;
    int VIEW_TYPE_SECOND = 0x17;


    int getLayoutId();
    int getSpanSize();
    VH createViewHolder(BaseRecyclerAdapter adapter, View view);
    void bindViewHolder(BaseRecyclerAdapter adapter, VH holder, int position);


    void setSelected(boolean selected);

    boolean isSelected();

    void setEnabled(boolean enabled);

    boolean isEnabled();

}
