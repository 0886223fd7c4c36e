/*
 * One list item that shows three games, each in its own sub-layout (first_root, second_root,
 * third_root) with its own GameItemHolder. Binding passes the first three entries of the list to
 * those holders in order. Each holder fills the name, type key, popularity and a rounded icon, and
 * wires its own play and detail taps. Navigation takes its context from the tapped view, not from
 * the stored activity.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.util.List;

public class TopThreeGameModule extends BaseModule {

    private static final String TAG = "RecGameAdapter";

    private static RoundedCornersTransform requestOptions
            = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    private List<GameInfo> games;

    private Activity activity;

    public TopThreeGameModule(List<GameInfo> games, Activity activity) {
        this.games = games;
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_rec_game_top_three;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (TopThreeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public TopThreeHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new TopThreeHolder(view);
    }

    /**
     * The list must hold at least three games, because a shorter list throws
     * IndexOutOfBoundsException. Entries after the third are ignored.
     */
    public void bindHolder(BaseRecyclerAdapter adapter, TopThreeHolder holder, int position) {
        holder.first.bind(games.get(0));
        holder.second.bind(games.get(1));
        holder.third.bind(games.get(2));
    }

    /**
     * Casts each of the three sub-layouts to LinearLayout and wraps it in a GameItemHolder, built
     * once per holder.
     */
    public static class TopThreeHolder extends RecyclerView.ViewHolder {

        private GameItemHolder first;
        private GameItemHolder second;
        private GameItemHolder third;

        public TopThreeHolder(View itemView) {
            super(itemView);
            first = new GameItemHolder((LinearLayout) itemView.findViewById(R.id.first_root));
            second = new GameItemHolder((LinearLayout) itemView.findViewById(R.id.second_root));
            third = new GameItemHolder((LinearLayout) itemView.findViewById(R.id.third_root));
        }
    }

    /**
     * Plain helper, not a ViewHolder: it caches the views of one sub-layout and rebinds them on
     * each call to bind.
     */
    static class GameItemHolder {

        private View rootView;

        private ImageView icon;

        private TextView nameText;

        private TextView typeText;

        private TextView hotText;

        private TextView playText;

        private GameInfo gameInfo;

        public GameItemHolder(LinearLayout linearLayout) {
            rootView = linearLayout;
            icon = linearLayout.findViewById(R.id.iv_game_icon);
            nameText = linearLayout.findViewById(R.id.tv_game_name);
            typeText = linearLayout.findViewById(R.id.tv_game_type);
            hotText = linearLayout.findViewById(R.id.tv_game_renqi);
            playText = linearLayout.findViewById(R.id.tv_game_play);
        }

        /**
         * The game parameter is final so the click listeners can capture it. Each bind replaces
         * both listeners, so a reused item opens the newly bound game. The type key is shown whole
         * here, whereas RecommendGameModule splits it into two labels.
         */
        public void bind(final GameInfo gameInfo) {
            nameText.setText(gameInfo.getName() + "");
            typeText.setText(gameInfo.getTypeKey() + "");
            // With a hot number of 150, the text reads "150人气".
            hotText.setText((gameInfo.getHotNum() + "") + "人气");

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .transform(requestOptions);

            Glide.with(GameBoxApp.getInstance()).load(gameInfo.getIconImg()).apply(options).into(icon);

            playText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the fixed source "homecategorygameplay" and the play view's own
                    // context.
                    GameNavigationUtils.openGameSmart("homecategorygameplay", playText.getContext(),
                            gameInfo);
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detail taps use the fixed source "homecategorygame" and the tapped view's
                    // context.
                    GameNavigationUtils.openGameDetail("homecategorygame", v.getContext(), gameInfo);
                }
            });
        }
    }

}
