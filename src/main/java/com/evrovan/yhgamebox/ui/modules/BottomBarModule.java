/*
 * List row that shows a bottom bar layout; tapping its root view posts the tag "tag_change_tab"
 * with the value 2 on the shared RxBus. The module itself is the click listener for every holder
 * it binds.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

public class BottomBarModule extends BaseModule implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.item_bottom_bar;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (BottomBarHolder) holder, position);
    }

    public BottomBarModule(Activity activity) {
    }

    public BottomBarHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new BottomBarHolder(view);
    }

    /**
     * Binding only attaches the listener, since the row shows no data. A null holder is skipped.
     */
    public void bindHolder(BaseRecyclerAdapter adapter, BottomBarHolder holder, int position) {
        if (holder != null) {
            holder.root.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The id check limits the post to the root view, the only view this module registers on.
        if (R.id.root == v.getId()) {
            RxBus.get().post("tag_change_tab", 2);
        }
    }

    /**
     * Caches the root view, looked up once when the holder is created.
     */
    public static class BottomBarHolder extends RecyclerView.ViewHolder {
        private View root;

        public BottomBarHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
        }
    }

}
