/*
 * List row for one recommended game. Binding fills the name, play text, up to two type labels
 * taken from the type key, the brief and a popularity count, and loads the rounded icon. The play
 * button goes to openGameSmart and the row goes to openGameDetail, both with the caller's source.
 * A slogan line appears only when the hosting activity is a TopicDetailActivity and the game has a
 * non-empty activity slogan.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.activity.TopicDetailActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class RecommendGameModule extends BaseModule {

    private static final String TAG = "RecGameAdapter";

    private static RoundedCornersTransform requestOptions
            = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    private GameInfo gameInfo;

    private String source;

    private Activity activity;

    public RecommendGameModule(GameInfo gameInfo, Activity activity, String source) {
        this.gameInfo = gameInfo;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_rec_game_normal;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (RecommendGameHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public RecommendGameHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new RecommendGameHolder(view);
    }

    /**
     * Expects a non-null holder and a non-null gameInfo, because every field is read without a
     * check.
     */
    public void bindHolder(BaseRecyclerAdapter adapter, RecommendGameHolder holder, int position) {
        holder.nameText.setText(gameInfo.getName() + "");
        holder.playText.setText(gameInfo.getPlayText());

        bindTypeLabels(gameInfo.getTypeKey(), holder.typeOneText, holder.typeTwoText);

        holder.briefText.setText(gameInfo.getShortDescription() + "");
        // With a hot number of 3200, the text reads "3200人气".
        holder.hotText.setText((gameInfo.getHotNum() + "") + "人气");

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .transform(requestOptions);

        Glide.with(GameBoxApp.getInstance()).load(gameInfo.getIconImg()).apply(options).into(holder.icon);

        // Both listeners are replaced on each bind, so a recycled holder acts on this module's
        // game.
        holder.playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNavigationUtils.openGameSmart(source, activity, gameInfo);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNavigationUtils.openGameDetail(source, activity, gameInfo);
            }
        });

        // The slogan is shown or hidden on every bind, so a recycled holder never carries over the
        // previous row's visibility.
        if (activity instanceof TopicDetailActivity &&
                !TextUtils.isEmpty(gameInfo.getActivitySlogan())) {//专题场景绑定活动文案
            holder.sloganText.setVisibility(View.VISIBLE);
            holder.sloganText.setText(gameInfo.getActivitySlogan() + "");
        } else {
            holder.sloganText.setVisibility(View.GONE);
        }
    }


    /**
     * Splits the type key on runs of spaces and shows at most the first two parts. For example,
     * "RPG  Action Puzzle" gives three parts, so both labels show "RPG" and "Action" and "Puzzle"
     * is dropped. A single part shows only the first label, and a null or empty key hides both.
     */
    private void bindTypeLabels(String typeKey, TextView typeOneText, TextView typeTwoText) {
        if (!TextUtils.isEmpty(typeKey)) {
            // A leading space gives an empty first part, so " RPG" sets the first label to "" and
            // the second to "RPG".
            String[] labels = typeKey.split(" +");
            if (labels != null) {
                if (labels.length == 1) {
                    typeOneText.setVisibility(View.VISIBLE);
                    typeTwoText.setVisibility(View.GONE);
                    typeOneText.setText(labels[0] + "");
                } else if (labels.length > 1) {
                    typeOneText.setVisibility(View.VISIBLE);
                    typeTwoText.setVisibility(View.VISIBLE);
                    typeOneText.setText(labels[0] + "");
                    typeTwoText.setText(labels[1] + "");
                } else {
                    typeOneText.setVisibility(View.GONE);
                    typeTwoText.setVisibility(View.GONE);
                }
            } else {
                typeOneText.setVisibility(View.GONE);
                typeTwoText.setVisibility(View.GONE);
            }
        } else {
            typeOneText.setVisibility(View.GONE);
            typeTwoText.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the eight child views once per holder. rootView is the item view itself.
     */
    public static class RecommendGameHolder extends RecyclerView.ViewHolder {

        private View rootView;

        private ImageView icon;

        private TextView nameText;

        private TextView typeOneText;

        private TextView typeTwoText;

        private TextView briefText;

        private TextView hotText;

        private TextView playText;

        private TextView sloganText;

        public RecommendGameHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.iv_game_icon);
            nameText = itemView.findViewById(R.id.tv_game_name);
            typeOneText = itemView.findViewById(R.id.tv_game_type_1);
            typeTwoText = itemView.findViewById(R.id.tv_game_type_2);
            briefText = itemView.findViewById(R.id.tv_game_brief);
            hotText = itemView.findViewById(R.id.tv_game_renqi);
            playText = itemView.findViewById(R.id.tv_game_play);
            sloganText = itemView.findViewById(R.id.tv_activitySlogan);
        }
    }

}
