/*
 * Draws one GiftGroup row in the gift center, whichever parent layout it was inflated from. The
 * constructor looks up only the views that layout holds and leaves the rest null, and every bind
 * step null-checks its view, so one class serves the game, game-and-gift, gift and more-gift rows
 * as well as the section layouts. bindGroup fills in game info, the featured gift and the child
 * totals. The pull button sends a claim request bound to the fragment's lifecycle and, on success,
 * flips the button and opens the success dialog. Expanding and collapsing only swap the arrow icon
 * on the more text.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.activity.PullGiftSuccessDialogActivity;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

/**
 * GiftGroup的ViewHolder
 * 兼容不同显示形式，即在游戏此处会先显示游戏和其中一个礼包的信息
 */
public class ParentViewHolder extends ExpandableViewHolder {

    private ImageView gameIcon;
    private TextView gameName;
    private TextView allotCountText;
    private TextView moreText;

    private TextView giftTitle;
    private TextView pullGiftButton;
    private ProgressBar allocationProgress;
    private TextView giftDescription;

    private RxFragment fragment;

    /**
     * Static, so a single transform, built once with the application instance and the value 8, is
     * shared by every holder.
     */
    private static RoundedCornersTransform roundCornerTransform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    public ParentViewHolder(RxFragment fragment, int viewType, @NonNull View itemView) {
        super(itemView);
        this.fragment = fragment;
        // Section layouts and any other type do no lookup, so all view fields stay null and
        // binding draws nothing extra.
        switch (viewType) {
            case R.layout.parent_item_game:
                findGameViews(itemView);
                break;
            case R.layout.parent_item_game_and_gift:
                findGameAndGiftViews(itemView);
                break;
            case R.layout.parent_item_gift:
                findGiftViews(itemView);
                break;
            case R.layout.parent_item_more_gift:
                findMoreViews(itemView);
            default:
                break;
        }
    }

    public void bindGroup(@NonNull GiftGroup gift) {
        bindGroupData(gift);
    }

    @Override
    @SuppressLint("NewApi")
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
    }

    /**
     * The base class passes true after a collapse and false after an expand, so a collapsed row
     * shows the expand icon and an expanded row the collapse icon. Bounds are set from the
     * drawable's minimum size because setCompoundDrawables draws with the bounds already on the
     * drawable.
     */
    @Override
    public void onExpandStateChanged(boolean expanded) {
        super.onExpandStateChanged(expanded);
        if (moreText != null) {

            Drawable drawable = null;
            if (expanded) {
                drawable = moreText.getContext().getResources().getDrawable(R.drawable.icon_expand);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else {
                drawable = moreText.getContext().getResources().getDrawable(R.drawable.icon_collapse);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            if (drawable != null) {
                moreText.setCompoundDrawables(null, null, drawable, null);
            }
        }

    }


    void findGameViews(View itemView) {
        gameIcon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameName = (TextView) itemView.findViewById(R.id.tv_game_name);
        allotCountText = (TextView) itemView.findViewById(R.id.tv_allot_count);
        moreText = (TextView) itemView.findViewById(R.id.tv_more);
    }

    void findGiftViews(View itemView) {
        giftTitle = (TextView) itemView.findViewById(R.id.tv_gift_title);
        pullGiftButton = (TextView) itemView.findViewById(R.id.tv_pull_gift);
        allocationProgress = (ProgressBar) itemView.findViewById(R.id.pb_gift_allocation);
        giftDescription = (TextView) itemView.findViewById(R.id.tv_gift_des);
    }

    private void findGameAndGiftViews(View itemView) {
        gameIcon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameName = (TextView) itemView.findViewById(R.id.tv_game_name);

        giftTitle = (TextView) itemView.findViewById(R.id.tv_gift_title);
        pullGiftButton = (TextView) itemView.findViewById(R.id.tv_pull_gift);
        allocationProgress = (ProgressBar) itemView.findViewById(R.id.pb_gift_allocation);
        giftDescription = (TextView) itemView.findViewById(R.id.tv_gift_des);
    }

    private void findMoreViews(View itemView) {
        moreText = (TextView) itemView.findViewById(R.id.tv_more);
    }

    /**
     * Game info and the featured gift come from the group's ParentGameGift, and each is skipped
     * when it is null; the counts come from the children.
     */
    private void bindGroupData(GiftGroup group) {
        if (null != group) {
            ParentGameGift game = group.getGift();
            List<GiftSlot> children = group.getChildItems();
            if (null != game) {
                bindGameInfo(game);
                // 处理礼包展示
                Gift gift = game.getGift();
                if (null != gift) {
                    bindGift(gift);
                }
            }
            //已领取次数 所有推荐的礼包的被领总数累加
            if (children != null && children.size() > 0) {
                // Sums allot counts over the children, skipping null slots and slots without a
                // gift; for example, gifts with counts 5 and 12 plus one null gift give 17, with a
                // size of 3.
                int count = 0;
                for (int i = 0; i < children.size(); i++) {
                    GiftSlot child = children.get(i);
                    if (child != null && child.getGift() != null) {
                        count += child.getGift().getAllotCount();
                    }
                }
                bindAllotCount(group, count);
                bindCountText(group, children.size());
            } else {
                // An empty or null child list still binds zeros, so a recycled row does not keep
                // the previous group's counts.
                bindAllotCount(group, 0);
                bindCountText(group, 0);
            }
        }
    }

    /**
     * Game rows show the child count with a category suffix and more-gift rows show it with a
     * remaining prefix; other types leave the text untouched.
     */
    private void bindCountText(GiftGroup group, int count) {
        if (R.layout.parent_item_game == group.getType()) {
            if (moreText != null) {
                moreText.setText(count + "类");
            }
        } else if (R.layout.parent_item_more_gift == group.getType()) {
            if (moreText != null) {
                moreText.setText("剩余" + count + "类");
            }

        }

    }

    private void bindGameInfo(ParentGameGift gameInfo) {
        // An empty icon URL or name skips that update. Glide is given the application instance, so
        // the load is not tied to the fragment's lifecycle.
        if (gameIcon != null && !TextUtils.isEmpty(gameInfo.getIconImg())) {
            // 游戏icon
            RequestOptions requestOption = new RequestOptions()
                    .transform(roundCornerTransform);
            Glide.with(GameBoxApp.getInstance())
                    .load(gameInfo.getIconImg())
                    .apply(requestOption)
                    .into(gameIcon);
        }

        if (gameName != null && !TextUtils.isEmpty(gameInfo.getName())) {
            // 游戏名
            gameName.setText(gameInfo.getName());
        }
    }

    /**
     * The claimed total is shown only on game rows, the only layout whose lookup sets
     * allotCountText.
     */
    private void bindAllotCount(GiftGroup group, int count) {
        if (R.layout.parent_item_game == group.getType()) {
            if (allotCountText != null) {
                //已领取次数
                allotCountText.setText("已被领取" + count + "次");
            }
        }

    }


    private void bindGift(final Gift gift) {
        if (giftTitle != null) {
            // 礼包名
            giftTitle.setText(gift.getTitle());
        }

        if (giftDescription != null) {
            // 礼包描述
            giftDescription.setText(gift.getDescription());
        }

        if (allocationProgress != null) {
            // 礼包分配进度
            allocationProgress.setIndeterminate(false);
            // Percent claimed, truncated: 30 allotted of 120 gives 0.25 times 100, so the progress
            // is 25.
            allocationProgress.setProgress((int) ((float) gift.getAllotCount() / (float) gift.getGiftCount() * 100));
        }

        if (pullGiftButton != null) {
            // A hasGift of 1 shows the claimed state unselected and 0 shows the claim state
            // selected; any other value leaves the button as it was.
            if (1 == gift.getHasGift()) {
                pullGiftButton.setSelected(false);
                pullGiftButton.setText("已领取");
            } else if (0 == gift.getHasGift()) {
                pullGiftButton.setSelected(true);
                pullGiftButton.setText("领取");
            }

            // A new listener is set on each bind, so a recycled holder captures the gift it
            // currently shows.
            pullGiftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 礼包领取按钮
                    com.trello.rxlifecycle.LifecycleTransformer event = fragment.bindUntilEvent(FragmentEvent.DESTROY);
                    // bindUntilEvent ends the subscription when the fragment is destroyed, so no
                    // callbacks arrive after that.
                    GameApiClient.getInstance().getGift(event, gift.getGameId(), gift.getGiftId(), new NetworkSubscriber() {

                        @Override
                        public void onNext(Object o) {
                            // The response is cast unchecked to DataInfo<Gift>, and
                            // handlePullResult then checks its contents.
                            DataInfo<Gift> data = (DataInfo<Gift>) o;
                            handlePullResult(data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any error, network-related or not, shows the same network-failure
                            // toast.
                            ToastUtils.makeToast(GameBoxApp.getInstance(), "网络原因，领取失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }

                        public void handlePullResult(DataInfo<Gift> data) {
                            // Success needs a non-null response, a code of 10000 and non-null
                            // data; anything else shows the generic failure toast.
                            if (data != null && 10000 == data.getCode() && data.getDatas() != null) {

                                Gift pulledGift = data.getDatas();
                                // The returned gift is given the listed gift's game URL and ID
                                // before it is reported and passed on.
                                pulledGift.setGameUrl(gift.getGameUrl());
                                pulledGift.setGameId(gift.getGameId());

                                PingBackReporter.getInstance().reportGiftEvent("giftcentergiftpull", pulledGift);

                                // Marks the bound gift as claimed, so a later rebind of this row
                                // also shows the claimed state.
                                if (1 != gift.getHasGift()) {
                                    gift.setHasGift(1);
                                    pullGiftButton.setText("已领取");
                                    pullGiftButton.setSelected(false);
                                }
                                Intent intent = new Intent();
                                // The dialog activity receives the gift in its toString form under
                                // intent_key_gift_info and is started from the button's context.
                                intent.putExtra("intent_key_gift_info", pulledGift.toString());
                                intent.setClass(pullGiftButton.getContext(), PullGiftSuccessDialogActivity.class);
                                pullGiftButton.getContext().startActivity(intent);

                            } else {
                                ToastUtils.makeToast(GameBoxApp.getInstance(), "领取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });

        }
    }


}
