package com.evrovan.yhgamebox.ui.adapter.category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.CollectionActivity;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

/**
 * Section header row for the category grid. Its type constant picks the title text and where the
 * "more" link leads. The builder creates one for each of the union, classification and style
 * sections. bindTitle sets the text and tag and registers this module on the "more" view. onClick
 * then records a statistic and starts the matching screen.
 */
public class CategoryTitleModule extends BaseModule implements View.OnClickListener {

    static class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView sepView;
        public TextView titleView;
        public TextView moreView;

        public CategoryTitleViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item);
            sepView = (ImageView) view.findViewById(R.id.iv_sep);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            moreView = (TextView) view.findViewById(R.id.tv_more);
        }
    }

    private Context context;
    private int type;
    private static final String TAG = "f";

    /**
     * These values serve as switch keys in both bind and click, and as the row's tag; the builder
     * passes one per section.
     */
    public static final int TYPE_UNION = 2;
    public static final int TYPE_CLASSIFY = 3;
    public static final int TYPE_STYLE = 4;

    @Override
    public int getSpanSize() {
        // Four spans, so a header always takes a full row above its section's cells.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_title;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindTitle(adapter, (CategoryTitleViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createTitleViewHolder(adapter, view);
    }

    public CategoryTitleModule(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public CategoryTitleViewHolder createTitleViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new CategoryTitleViewHolder(view);
    }

    public void bindTitle(BaseRecyclerAdapter adapter, CategoryTitleViewHolder holder, int position) {
        // An unknown type leaves the title text unchanged, so a recycled holder keeps its previous
        // header.
        switch (type){
            case TYPE_UNION:
                holder.titleView.setText(R.string.category_union);
                // The type is also stored as the layout's tag.
                holder.itemLayout.setTag(TYPE_UNION);
                break;
            case TYPE_CLASSIFY:
                holder.titleView.setText(R.string.category_category);
                holder.itemLayout.setTag(TYPE_CLASSIFY);
                break;
            case TYPE_STYLE:
                holder.titleView.setText(R.string.category_style);
                holder.itemLayout.setTag(TYPE_STYLE);
                break;
            default:
                break;
        }

        // Only the "more" view is clickable; the rest of the header row has no listener here.
        holder.moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check keeps clicks from any other view from navigating.
        if (v.getId() == R.id.tv_more) {
            switch (type) {
                case TYPE_UNION:
                    StatTracker.getInstance().trackCategoryMoreClick("collection_more");
                    context.startActivity(new Intent(context, CollectionActivity.class));
                    break;
                case TYPE_CLASSIFY:
                    StatTracker.getInstance().trackCategoryMoreClick("classify_more");
                    Intent intent = new Intent(context, GameCategoryActivity2.class);
                    intent.putExtra("type", "classify");
                    // The classification list opens with id 0, whereas a single classification
                    // cell passes its own id.
                    intent.putExtra("id", 0);
                    context.startActivity(intent);
                    break;
                case TYPE_STYLE:
                    StatTracker.getInstance().trackCategoryMoreClick("style_more");
                    Intent intent1 = new Intent(context, GameCategoryActivity2.class);
                    // The style list sends only the type, with no id extra.
                    intent1.putExtra("type", "style");
                    context.startActivity(intent1);
                    break;
                default:
                    break;
            }
        }

    }
}
