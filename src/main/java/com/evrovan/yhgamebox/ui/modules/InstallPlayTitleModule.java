/*
 * Supplies a fixed title row for an install-and-play section: the adapter inflates
 * item_section_install_play_title and wraps it in a holder that keeps no view references.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public class InstallPlayTitleModule extends BaseModule {

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (InstallPlayTitleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public InstallPlayTitleViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new InstallPlayTitleViewHolder(view);
    }

    /**
     * Has nothing to bind, since the layout carries no data; adapter, holder and position are
     * ignored.
     */
    public void bindItem(BaseRecyclerAdapter adapter, final InstallPlayTitleViewHolder holder, final int position) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_section_install_play_title;
    }

    /**
     * Plain holder; the row needs no view lookups.
     */
    public static class InstallPlayTitleViewHolder extends RecyclerView.ViewHolder {

        public InstallPlayTitleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
