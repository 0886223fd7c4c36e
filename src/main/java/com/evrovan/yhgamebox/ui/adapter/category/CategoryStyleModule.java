/*
 * Shows one style as a two-column card in the category grid, with a rounded thumbnail, name and
 * brief. The adapter creates the holder through createViewHolder and binds it through
 * bindViewHolder, which registers this module as the click listener. A tap records a statistic and
 * opens the category screen with type "style" and this item's id.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

public class CategoryStyleModule extends BaseModule implements View.OnClickListener {

    static class CategoryStyleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;

        public CategoryStyleViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
            iconView = (ImageView) view.findViewById(R.id.iv_union_pic);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            descView = (TextView) view.findViewById(R.id.tv_des);
        }
    }

    /**
     * Static, so every style card shares one transform, created when the class is first loaded
     * from the application instance.
     */
    private static RoundedCornersTransform cornerTransform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);
    private Activity activity;
    private CategoryItemData item;
    private static final String TAG = "e";

    @Override
    public int getSpanSize() {
        // Two spans, so two style cards fill the width of a four-span title row.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_style;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindStyle(adapter, (CategoryStyleViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createStyleViewHolder(adapter, view);
    }

    public CategoryStyleModule(Activity activty, CategoryItemData item) {
        this.activity = activty;
        this.item = item;
    }

    public CategoryStyleViewHolder createStyleViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new CategoryStyleViewHolder(view);
    }

    public void bindStyle(BaseRecyclerAdapter adapter, CategoryStyleViewHolder holder, int position) {
        RequestOptions options = new RequestOptions().transform(cornerTransform);
        // The rounded transform is applied on each load, and the request follows the activity's
        // lifecycle.
        Glide.with(activity).load(item.getThumb()).apply(options).into(holder.iconView);

        holder.nameView.setText(item.getName());
        holder.descView.setText(item.getBrief());

        holder.itemLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is appended to "" to pass it as text.
        StatTracker.getInstance().trackStyleClick("homecate_stylelist", item.getName(), item.getId()+"");

        Intent intent = new Intent(activity, GameCategoryActivity2.class);
        intent.putExtra("type", "style");
        intent.putExtra("id", item.getId());
        activity.startActivity(intent);
    }
}
