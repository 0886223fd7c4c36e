/*
 * A grid module of span 2 that shows one collection from CategoryItemData as a card with
 * thumbnail, name, brief and game count. The horizontal margin depends on whether the bound
 * position is odd or even. The module is its own click listener because it wraps exactly one item:
 * a click tracks the collection and opens GameCategoryActivity2 for it.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;
import com.evrovan.yhgamebox.utils.DisplayUtils;

public class UnionAdapter extends BaseModule implements View.OnClickListener {
    private static final String TAG = "i";
    private Activity activity;
    /**
     * The single collection this module shows; both bindItem and onClick read it.
     */
    private CategoryItemData categoryItem;

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter2, View convertView) {
        return createUnionHolder(adapter2, convertView);
    }

    public UnionAdapter(Activity activity, CategoryItemData categoryItem) {
        super();
        this.activity = activity;
        this.categoryItem = categoryItem;
    }

    public UnionHolder createUnionHolder(BaseRecyclerAdapter adapter2, View convertView) {
        return new UnionHolder(convertView);
    }


    @Override
    public void bindViewHolder(final BaseRecyclerAdapter adapter2, RecyclerView.ViewHolder holder, int position) {
        bindItem(adapter2, (UnionHolder) holder, position);
    }

    public void bindItem(final BaseRecyclerAdapter adapter2, UnionHolder holder, int position) {
        Glide.with(activity).load(categoryItem.getThumb()).into(holder.picture);

        holder.nameText.setText(categoryItem.getName());
        holder.briefText.setText(categoryItem.getBrief());
        // For a collection of size 12 this shows "/12款".
        holder.countText.setText("/" + categoryItem.getSize() + "款");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Even positions get 8dp on the left and none on the right, and odd positions the reverse.
        // For example, position 4 gets an 8dp left margin and position 5 an 8dp right margin. The
        // parity comes from the position the host adapter passes in.
        if (position % 2 == 0) {
            layoutParams.leftMargin = DisplayUtils.dp2px(8);
            layoutParams.rightMargin = 0;
        } else {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = DisplayUtils.dp2px(8);
        }
        holder.container.setLayoutParams(layoutParams);
        // One listener serves the whole card, and no tag is needed since the module holds a single
        // item.
        holder.container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        StatTracker.getInstance().trackCollectionClick("homecate_collectionlist", categoryItem.getName(), categoryItem.getId() + "");
        Intent intent = new Intent(activity, GameCategoryActivity2.class);
        // The target activity receives the extras "type" set to "collection" and "id" set to the
        // collection's id.
        intent.putExtra("type", "collection");
        intent.putExtra("id", categoryItem.getId());
        activity.startActivity(intent);
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_union;
    }

    static class UnionHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public TextView nameText;
        public TextView countText;
        public TextView briefText;
        public RelativeLayout container;
        public UnionHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            picture = (ImageView) itemView.findViewById(R.id.iv_union_pic);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            briefText = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }

}
