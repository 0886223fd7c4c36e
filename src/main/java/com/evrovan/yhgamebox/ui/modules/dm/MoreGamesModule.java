/*
 * Renders a footer row whose text, when tapped, closes the current activity and posts a tab-change
 * event. The adapter creates and binds it through the delegating methods, and the listener
 * captures the activity passed to the constructor.
 */
package com.evrovan.yhgamebox.ui.modules.dm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;

public class MoreGamesModule extends BaseModule {

    /**
     * The activity that finish() is called on; it is held for the module's lifetime.
     */
    private final Activity activity;

    public MoreGamesModule(Activity activity) {
        this.activity = activity;
    }

    public static class MoreGamesViewHolder extends RecyclerView.ViewHolder {

        private TextView moreText;

        private RelativeLayout root;

        public MoreGamesViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            moreText = (TextView) itemView.findViewById(R.id.tv_more_games);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.section_bottom_more;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindMoreGames(adapter, (MoreGamesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View v) {
        return createMoreGamesViewHolder(adapter, v);
    }

    public MoreGamesViewHolder createMoreGamesViewHolder(BaseRecyclerAdapter adapter, View v) {
        return new MoreGamesViewHolder(v);
    }

    public void bindMoreGames(BaseRecyclerAdapter adapter, MoreGamesViewHolder holder, int position) {
        // Only the text view gets the listener; the root layout is looked up in the holder but has
        // no click handling here.
        if (holder != null) {
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close this screen and ask for a switch to another tab
                    activity.finish();
                    // The event carries the boxed integer 2 under "tag_change_tab"; finish() only
                    // schedules the close, so this post still runs in the same click.
                    RxBus.get().post("tag_change_tab", Integer.valueOf(2));
                }
            });
        }
    }

}
