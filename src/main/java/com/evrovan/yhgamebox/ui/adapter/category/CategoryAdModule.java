/*
 * Renders one advertisement as a full-width row in the category grid and routes a tap by the ad's
 * click type. The grid adapter builds the row from getLayoutId and createViewHolder, then calls
 * bindViewHolder, which loads the picture and registers this module itself as the row's click
 * listener. The slot number is used only in the click statistic.
 */
package com.evrovan.yhgamebox.ui.adapter.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.Ad;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.BaseModule;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;

public class CategoryAdModule extends BaseModule implements View.OnClickListener {

    static class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView picView;

        public AdViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            picView = (ImageView) view.findViewById(R.id.iv_pic);
        }
    }
    private Activity activity;
    private Ad ad;
    private int screenWidth = 0;
    private int slot;
    private static final String TAG = CategoryCateModule.class.getSimpleName();

    @Override
    public int getSpanSize() {
        // Four spans, while a classification cell takes 1 and a style card 2, so the ad covers the
        // width of four classification cells.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_ad;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindAd(adapter, (AdViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createAdViewHolder(adapter, view);
    }

    public CategoryAdModule(Activity activty, Ad ad, int slot) {
        this.activity = activty;
        this.ad = ad;
        this.slot = slot;
        this.screenWidth = DisplayUtils.getScreenWidth();
    }

    public AdViewHolder createAdViewHolder(BaseRecyclerAdapter adapter, View view) {
        return new AdViewHolder(view);
    }

    public void bindAd(BaseRecyclerAdapter adapter, AdViewHolder holder, int position) {
        loadAdImage(holder);
        holder.itemLayout.setOnClickListener(this);
    }

    private void loadAdImage(AdViewHolder holder) {
        // Bypasses Glide's memory cache, so each bind decodes the picture again instead of reusing
        // a cached bitmap.
        RequestOptions options = new RequestOptions().skipMemoryCache(true);
        // Loading with the application context keeps the request from being tied to the activity's
        // lifecycle.
        Glide.with(activity.getApplicationContext()).load(ad.getPic()).apply(options).into(holder.picView);
    }

    @Override
    public void onClick(View v) {
        // The click type is parsed before the connectivity check, so a non-numeric value throws
        // even when offline.
        int clickType = Integer.parseInt(ad.getClickType());
        if (NetStatusReceiver.isConnected()) {
            // 1 opens the detail as a web page URL, 2 opens the game by id to play, and 3 opens a
            // web game by id. Other values navigate nowhere.
            switch (clickType) {
                case 1:
                    Intent intent = new Intent(activity, WebPageActivity.class);
                    intent.putExtra("url", ad.getClickDetail());
                    activity.startActivity(intent);
                    break;
                case 2:
                    // 开始玩
                    GameNavigationUtils.openGameByIdForPlay("category_ad", activity, ad.getClickDetail());
                    break;
                case 3:
                    GameNavigationUtils.openWebGameById("ad", activity, ad.getClickDetail());
                    break;
                default:
                    break;
            }
            // Recorded for every click type once connected, including values that navigate
            // nowhere.
            StatTracker.getInstance().trackCategoryAdClick(slot, ad.getName());
        } else {
            // When offline, only a toast is shown: no navigation and no statistic.
            ToastUtils.makeToastFromResId(activity, R.string.string_http_data_busy, Toast.LENGTH_SHORT).show();
        }

    }
}
