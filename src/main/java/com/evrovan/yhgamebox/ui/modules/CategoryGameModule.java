/*
 * List row for one game. Binding fills the name, short description and play-button text, loads the
 * icon through Glide with a rounded-corner transform, and wires two taps. The play button logs two
 * stat events and opens the game through GameNavigationUtils.openGameSmart with the caller's
 * source. A tap anywhere else on the row logs detail events and opens the game's detail screen.
 * The game, activity and source are fixed at construction, and the adapter calls createViewHolder
 * before bindViewHolder.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class CategoryGameModule extends BaseModule {

    private static final String TAG = "ItemCateGame";

    /**
     * A single transform is created when the class loads, from the application instance, and every
     * module of this class shares it.
     */
    private static RoundedCornersTransform requestOptions
            = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    private GameInfo gameInfo;

    private String source;

    private Activity activity;

    public CategoryGameModule(GameInfo gameInfo, Activity activity, String source) {
        this.gameInfo = gameInfo;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_cate_game;
    }

    /**
     * The cast is unchecked, so the adapter must pass a holder made by this module's
     * createViewHolder, or a ClassCastException follows.
     */
    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (CategoryGameHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public CategoryGameHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new CategoryGameHolder(view);
    }

    /**
     * Nothing is bound when the holder or the game is null. Appending "" means a null name or
     * description shows as the text "null".
     */
    public void bindHolder(BaseRecyclerAdapter adapter, CategoryGameHolder holder, int position) {
        if (holder != null && gameInfo != null) {
            holder.nameText.setText(gameInfo.getName() + "");
            holder.briefText.setText(gameInfo.getShortDescription() + "");
            holder.playText.setText(gameInfo.getPlayText());

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .transform(requestOptions);

            Glide.with(GameBoxApp.getInstance())
                    .load(gameInfo.getIconImg())
                    .apply(options)
                    .into(holder.icon);

            // Listeners are set again on every bind, so a recycled holder opens this module's game
            // and not the one it was last bound to.
            holder.playText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTracker.getInstance().trackHomeCateGamePlay(gameInfo.getName());
                    StatTracker.getInstance().trackHomeGamePlay(gameInfo.getName(),
                            gameInfo.getId());
                    GameNavigationUtils.openGameSmart(source, activity, gameInfo);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTracker.getInstance().trackHomeCateGameDetail(gameInfo.getName());
                    StatTracker.getInstance().trackHomeGameDetail(gameInfo.getName(),
                            gameInfo.getId());

                    // The detail tap uses the fixed source "homecategame", not the source passed
                    // to the constructor; only the play tap uses that one.
                    GameNavigationUtils.openGameDetail("homecategame", activity, gameInfo);
                }
            });
        }
    }

    /**
     * Looks up the four child views once per holder. rootView is the item view itself, so the
     * whole row takes the detail tap.
     */
    public static class CategoryGameHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView icon;

        private TextView nameText;

        private TextView briefText;

        private TextView playText;

        public CategoryGameHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.iv_game_icon);
            nameText = itemView.findViewById(R.id.tv_game_name);
            briefText = itemView.findViewById(R.id.tv_game_brief);
            playText = itemView.findViewById(R.id.tv_game_play);
        }
    }

}
