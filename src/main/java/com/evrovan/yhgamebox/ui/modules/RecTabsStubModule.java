/*
 * Adds a placeholder row for recommendation tabs to the list; it inflates section_rec_tabs_stub
 * and binds no data.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public class RecTabsStubModule extends BaseModule {

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (RecTabsStubViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public RecTabsStubViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new RecTabsStubViewHolder(view);
    }

    /**
     * Only stores the adapter position as the row view's tag, replacing any earlier tag each time
     * the holder is rebound.
     */
    public void bindItem(BaseRecyclerAdapter adapter, final RecTabsStubViewHolder holder, final int position) {
        holder.itemView.setTag(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.section_rec_tabs_stub;
    }

    /**
     * Keeps no view references; the stub layout is used as inflated.
     */
    public static class RecTabsStubViewHolder extends RecyclerView.ViewHolder {

        public RecTabsStubViewHolder(View itemView) {
            super(itemView);
        }
    }
}
