/*
 * Footer row for paged lists that shows either a loading hint or an end-of-list message, chosen by
 * a flag the owner sets.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public class LoadMoreModule extends BaseModule {

    /**
     * Starts true, so a new footer shows the loading hint until setHasMore(false) is called.
     */
    boolean hasMore = true;

    /**
     * Changes only the flag; the shown text follows on the row's next bind.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter, (LoadMoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return newViewHolder(adapter, view);
    }

    public LoadMoreViewHolder newViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new LoadMoreViewHolder(view);
    }

    public void bindItem(BaseRecyclerAdapter adapter, final LoadMoreViewHolder holder, final int position) {
        // True shows the continue-loading text, false the nothing-more text.
        if (hasMore) {
            holder.loadingText.setText("继续加载...");
        } else {
            holder.loadingText.setText("没有了");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_section_load_more;
    }


    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        TextView loadingText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadingText = (TextView) itemView.findViewById(R.id.loading_more);

        }
    }
}
