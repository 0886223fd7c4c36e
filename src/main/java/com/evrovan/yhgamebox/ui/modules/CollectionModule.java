/*
 * Grid cell for one collection. Binding sets the top margin from the position, fills the count,
 * name and brief, loads the cover with Glide, and makes the cell open GameCategoryActivity2 in
 * collection mode. The constructor takes a BaseActivity but keeps it only as a Context, which
 * later starts that activity.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.DisplayUtils;

public class CollectionModule extends BaseModule {

    private static final String TAG = "ItemCollection";


    private CategoryItemData item;

    private Context context;

    public CollectionModule(CategoryItemData item, BaseActivity context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_collection;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (CollectionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    /**
     * Half of the BaseModule default of 4 span units.
     */
    @Override
    public int getSpanSize() {
        return 2;
    }

    public CollectionHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new CollectionHolder(view);
    }

    /**
     * Positions 0 and 1 get a 15dp top margin and all other positions get 0. The 0 is set
     * explicitly because a recycled holder would otherwise keep the 15dp from an earlier position.
     */
    public void bindHolder(BaseRecyclerAdapter adapter, CollectionHolder holder, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                holder.root.getLayoutParams();
        if (position == 0 || position == 1) {
            layoutParams.topMargin = DisplayUtils.dp2px(15);
        } else {
            layoutParams.topMargin = DisplayUtils.dp2px(0);
        }

        // With a size of 12, the count reads "/12款".
        holder.countText.setText("/" + item.getSize() + "款");
        holder.nameText.setText(item.getName());
        holder.descText.setText(item.getBrief());
        Glide.with(GameBoxApp.getInstance())
                .load(item.getThumb())
                .into(holder.cover);

        // The click logs a collection event under "more_collectionlist". It then starts
        // GameCategoryActivity2 with the extra type set to "collection" and the extra id set to
        // the collection's id.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.getInstance().trackCollectionClick("more_collectionlist",
                        item.getName(), item.getId() + "");
                Intent intent = new Intent(context, GameCategoryActivity2.class);
                intent.putExtra("type", "collection");
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Holds the root layout, the cover and three text views, all found once when the holder is
     * created.
     */
    public static class CollectionHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;

        private ImageView cover;

        private TextView nameText;

        private TextView countText;

        private TextView descText;

        public CollectionHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            cover = itemView.findViewById(R.id.iv_union_pic);
            nameText = itemView.findViewById(R.id.tv_name);
            countText = itemView.findViewById(R.id.tv_count);
            descText = itemView.findViewById(R.id.tv_des);
        }
    }


}
