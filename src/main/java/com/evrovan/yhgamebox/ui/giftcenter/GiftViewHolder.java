/*
 * Fills one gift row (title, description, allocation bar, claim button) and sends a claim request
 * when the button is tapped. bind checks the slot and its gift, then bindGiftView fills the views
 * and sets a click listener that calls GameApiClient.getGift. That call is bound to the host
 * fragment's lifecycle until DESTROY. A reply with code 10000 and data is reported to
 * PingBackReporter. On a first claim it also marks the local Gift claimed and broadcasts the group
 * and child positions. It then opens PullGiftSuccessDialogActivity. Network errors and rejected
 * replies each show their own toast.
 */
package com.evrovan.yhgamebox.ui.giftcenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.ui.activity.PullGiftSuccessDialogActivity;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.utils.BroadcastUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.LifecycleTransformer;

public class GiftViewHolder extends DataViewHolder {

    private TextView titleView;
    private TextView descriptionView;
    private ProgressBar progressBar;
    private TextView pullButton;
    /**
     * Supplies the lifecycle binding used for each claim request.
     */
    private RxFragment fragment;

    public GiftViewHolder(RxFragment fragment, @NonNull View itemView) {
        super(itemView);
        this.fragment = fragment;
        titleView = itemView.findViewById(R.id.tv_gift_title);
        pullButton = itemView.findViewById(R.id.tv_pull_gift);
        progressBar = itemView.findViewById(R.id.pb_gift_allocation);
        descriptionView = itemView.findViewById(R.id.tv_gift_des);
    }

    /**
     * Returns without touching any view if the slot or its gift is null, so a recycled holder
     * keeps what it showed before.
     */
    public void bind(int groupPosition, int childPosition, @NonNull GiftSlot data) {
        if (null == data) {
            return;
        }

        Gift gift = data.getGift();
        if (null == gift) {
            return;
        }
        bindGiftView(gift, groupPosition, childPosition);
    }

    private void bindGiftView(final Gift gift, final int groupPosition, final int childPosition) {
        if (null != titleView) {
            titleView.setText(gift.getTitle());
        }

        if (null != descriptionView) {
            descriptionView.setText(gift.getDescription());
        }

        if (null != progressBar) {
            progressBar.setIndeterminate(false);
            //进度条显示
            int progress = (int) ((gift.getAllotCount() / (float) (gift.getGiftCount()) ) * 100);
            progressBar.setProgress(progress);
        }

        if (null != pullButton) {
            // Selected means claimable here; a hasGift value other than 0 or 1 leaves the text and
            // selection from an earlier bind.
            if (1 == gift.getHasGift()) {
                pullButton.setSelected(false);
                pullButton.setText("已领取");
            } else if (gift.getHasGift() == 0){
                pullButton.setSelected(true);
                pullButton.setText("领取");
            }

            // Each bind replaces the listener, so a tap always acts on the gift and positions of
            // the latest bind.
            pullButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LifecycleTransformer lifecycle = fragment.bindUntilEvent(FragmentEvent.DESTROY);
                    GameApiClient.getInstance().getGift(lifecycle, gift.getGameId(), gift.getGiftId(),
                            new NetworkSubscriber() {
                                @Override
                                public void onNext(Object o) {
                                    // The reply is cast to DataInfo; a null reply is handled like
                                    // a failure code.
                                    handlePullResult((DataInfo) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils.makeToast(GameBoxApp.getInstance(),
                                            "网络原因，领取失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                                }

                                public void handlePullResult(DataInfo<Gift> dataInfo) {
                                    // Only code 10000 with non-null data counts as success;
                                    // anything else shows the out-of-gifts toast and stops.
                                    if (null == dataInfo || 10000 != dataInfo.getCode() || null == dataInfo.getDatas()) {
                                        ToastUtils.makeToast(GameBoxApp.getInstance(),
                                                "礼包已用完，请联系客服领取新礼包", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    Gift newPulledGift = dataInfo.getDatas();
                                    // The returned gift gets the game URL and id copied from the
                                    // listed gift before it is reported and shown.
                                    newPulledGift.setGameUrl(gift.getGameUrl());
                                    newPulledGift.setGameId(gift.getGameId());

                                    PingBackReporter.getInstance().reportGiftEvent("giftcentergiftpull", newPulledGift);

                                    // Only the first claim broadcasts and flips the button;
                                    // claiming an already claimed gift still reports and opens the
                                    // dialog.
                                    if (1 != gift.getHasGift()) {
                                        //First pull, send broadcast
                                        BroadcastUtils.sendGiftCenterChanged(pullButton.getContext(), groupPosition,  childPosition);
                                        // Changes the Gift held by the slot, so a later bind of
                                        // this slot shows it as claimed.
                                        gift.setHasGift(1);
                                        pullButton.setText("已领取");
                                        pullButton.setSelected(false);
                                    }

                                    Intent intent = new Intent();
                                    // The dialog receives the gift as its toString text under this
                                    // key.
                                    intent.putExtra("intent_key_gift_info", newPulledGift.toString());
                                    intent.setClass(pullButton.getContext(), PullGiftSuccessDialogActivity.class);
                                    pullButton.getContext().startActivity(intent);
                                }
                            });
                }
            });
        }
    }
}
