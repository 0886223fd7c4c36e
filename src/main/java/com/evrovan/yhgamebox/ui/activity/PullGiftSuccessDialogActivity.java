/*
 * Shows a claimed gift's code and usage note in a dialog-style screen with a fade transition. The
 * gift arrives as JSON under "intent_key_gift_info" and the entry point under "from". The copy
 * button puts the code on the clipboard, sends a pingback, then either posts
 * "tag_detail_finish_event" on the bus for game-menu sources or opens the gift's game, and closes
 * the dialog.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

/**
 * 领取礼包成功弹框
 */
public class PullGiftSuccessDialogActivity extends BaseActivity {
    private Gift gift;
    private String from;
    private TextView giftCodeView;
    private TextView copyButton;
    private TextView attentionView;
    private ImageView closeButton;

    /**
     * overridePendingTransition needs API level 5.
     */
    @RequiresApi(api = 5)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        setContentView(R.layout.activity_pull_gift_success_dialog);

        // Order matters: views must exist and gift and from must be read before bindGift uses
        // them.
        bindViews();
        readIntent();
        bindGift();
    }

    private void bindViews(){
        giftCodeView = (TextView)findViewById(R.id.gift_code);
        copyButton = (TextView)findViewById(R.id.tv_copy_and_use);
        attentionView = (TextView)findViewById(R.id.tv_attention);
        closeButton = (ImageView)findViewById(R.id.iv_close);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("intent_key_gift_info")) {
            String giftJson = intent.getStringExtra("intent_key_gift_info");
            // A missing or empty JSON leaves gift null, so neither button gets a listener.
            if (!TextUtils.isEmpty(giftJson)) {
                gift = new Gson().fromJson(giftJson, Gift.class);
            }
        }

        if (intent != null && intent.hasExtra("from")) {
            from = intent.getStringExtra("from");
        }
    }

    private void bindGift(){
        if (gift !=null){
            giftCodeView.setText(gift.getGiftKey());
            attentionView.setText(gift.getAttention());
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.copyToClipboard(v.getContext(), gift.getGiftKey());
                    PingBackReporter.getInstance().reportGiftEvent("pullsuccesscopyandusegift", gift);
                    // Navigation or the bus event happens before the dialog finishes.
                    handleClose(gift);
                    finish();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void openGameDetail(PullGiftSuccessDialogActivity activity, Gift gift){
        // Only the gift's game URL and id are filled in, then passed to GameNavigationUtils with
        // the same source tag as the pingback.
        GameInfo gameInfo = new GameInfo();
        gameInfo.setGameUrl(gift.getGameUrl());
        gameInfo.setId(gift.getGameId());
        GameNavigationUtils.openGameSmart("pullsuccesscopyandusegift", this, gameInfo);
    }

    private void handleClose(Gift gift) {
        // The three game-menu sources get the bus event instead of a new screen; any other value,
        // or none, opens the game.
        if (!TextUtils.isEmpty(from)) {
            switch (from) {
                case "gamemenu_activity":
                case "gamemenu_gift":
                case "gamemenu_enterspecialarea":
                    BusProvider.getBus().post("tag_detail_finish_event",new Object());
                    break;
                default:
                    openGameDetail(this, gift);
                    break;
            }
        } else {
            openGameDetail(this, gift);
        }
    }
}
