/*
 * Binds a row of four menu entries on the home list and handles their taps. Two entries switch the
 * main tab by posting an integer under the "tag_change_tab" bus tag, and two start their own
 * screens. Every tap is then reported with a label naming the entry.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.EventRemindActivity;
import com.evrovan.yhgamebox.ui.activity.KaifuActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;

/**
 * The module itself is the single listener for all four entries, and onClick tells them apart by
 * view id.
 */
public class MenuBarModule extends BaseModule implements View.OnClickListener {
    private Activity activity;

    public MenuBarModule(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_menu_bar;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (MenuHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public MenuHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new MenuHolder(view);
    }

    /**
     * 设置各菜单项的点击事件
     *
     * @param holder   item container
     * @param position item index
     */
    public void bindHolder(BaseRecyclerAdapter adapter, MenuHolder holder, int position) {
        // A null holder leaves the entries without listeners.
        if (holder != null) {
            holder.welfareText.setOnClickListener(this);
            holder.alarmText.setOnClickListener(this);
            holder.classifyText.setOnClickListener(this);
            holder.kaifuSheetText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays "other" for any id not matched below, so an unmatched view is still reported.
        String menuName = "other";
        switch (v.getId()) {
            case R.id.tv_welfare:
                menuName = "福利";
                // Tab index 1 is posted here and 2 for the library entry; whatever subscribes to
                // this tag performs the switch.
                RxBus.get().post("tag_change_tab", 1);
                break;
            case R.id.tv_alarm_clock:
                menuName = "游戏闹钟";
                Intent alarm_intent = new Intent(activity, EventRemindActivity.class);
                activity.startActivity(alarm_intent);
                break;
            case R.id.tv_kaifu_sheet:
                menuName = "开服表";
                Intent kaifu_intent = new Intent(activity, KaifuActivity.class);
                activity.startActivity(kaifu_intent);
                break;
            case R.id.tv_classification:
                menuName = "游戏库";
                RxBus.get().post("tag_change_tab", 2);
                break;
        }
        // Reporting runs after the switch for every tap, including taps that only start a screen.
        StatTracker.getInstance().trackHomeMenuBarClick(menuName);
    }

    /**
     * Caches the four menu views; their ids are the ones onClick tests.
     */
    public static class MenuHolder extends RecyclerView.ViewHolder {
        private TextView welfareText;
        private TextView alarmText;
        private TextView classifyText;
        private TextView kaifuSheetText;

        public MenuHolder(View view) {
            super(view);
            welfareText = (TextView) view.findViewById(R.id.tv_welfare);
            alarmText = (TextView) view.findViewById(R.id.tv_alarm_clock);
            classifyText = (TextView) view.findViewById(R.id.tv_classification);
            kaifuSheetText = (TextView) view.findViewById(R.id.tv_kaifu_sheet);
        }
    }
}
