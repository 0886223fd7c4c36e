/*
 * Shows one classification as a single-column cell in the category grid, with thumbnail and name.
 * The adapter creates the holder through createViewHolder and binds it through bindViewHolder,
 * which registers this module as the click listener. A tap records a statistic and opens the
 * category screen filtered to this classification.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

public class CategoryCateModule extends BaseModule implements View.OnClickListener {

    static class CategoryCateViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView nameView;

        public CategoryCateViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            iconView = (ImageView) view.findViewById(R.id.iv_cate);
            nameView = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    private Activity activity;
    private CategoryItemData item;
    private static final String TAG = "b";

    @Override
    public int getSpanSize() {
        // One column, so several cells share a row beneath a full-width title.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_cate;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindCate(adapter, (CategoryCateViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createCateViewHolder(adapter, view);
    }

    public CategoryCateModule(Activity activty, CategoryItemData item) {
        this.activity = activty;
        this.item = item;
    }

    public CategoryCateViewHolder createCateViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new CategoryCateViewHolder(view);
    }

    public void bindCate(BaseRecyclerAdapter adapter, CategoryCateViewHolder holder, int position) {
        // Glide is bound to the activity, so the request follows that activity's lifecycle.
        Glide.with(activity).load(item.getThumb()).into(holder.iconView);
        holder.nameView.setText(item.getName());

        holder.itemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The id is appended to "" to pass it as text; for example, id 7 becomes "7".
        StatTracker.getInstance().trackCategoryClick("homecate_classifylist", item.getName(), item.getId()+"");

        Intent intent = new Intent(activity, GameCategoryActivity2.class);
        // Sends the "classify" type together with this item's id; the section title's "more" link
        // sends the same type with id 0.
        intent.putExtra("type", "classify");
        intent.putExtra("id", item.getId());
        activity.startActivity(intent);
    }
}
