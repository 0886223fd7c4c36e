/*
 * Full-width spacer row for the category grid: it supplies a layout and a holder, and binding does
 * nothing because the divider carries no data.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

public class CategoryDividerModule extends BaseModule {

    static class CategoryDividerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout dividerLayout;

        public CategoryDividerViewHolder(View view) {
            super(view);
            dividerLayout = (LinearLayout) view.findViewById(R.id.item_divider);
        }
    }

    @Override
    public int getSpanSize() {
        // Four spans, the same as titles and ads, so the divider takes a whole row.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_divider;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindDivider(adapter, (CategoryDividerViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createDividerViewHolder(adapter, view);
    }

    public CategoryDividerViewHolder createDividerViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new CategoryDividerViewHolder(view);
    }

    /**
     * Left empty on purpose: the divider's content comes entirely from its layout.
     */
    public void bindDivider(BaseRecyclerAdapter adapter, CategoryDividerViewHolder holder, int position) {}
}
