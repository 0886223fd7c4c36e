/*
 * Shows one stored push message as a list row and handles taps on it. Binding fills the title,
 * time, content and a rounded image, and uses the message's read flag as the selected state of the
 * text views. The action label and the row both mark the message read, in memory and in the
 * database, then route by operation code and target. Operation 0 with "game" opens the game: the
 * label fetches details first, and the row calls a detail helper. Operation 1 with a valid URL
 * opens a web page.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.web.WebGameActivity;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.ui.web.defaultCore.WebGameDefaultWebViewActivity;
import com.evrovan.yhgamebox.utils.DateUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushMsgModule extends BaseModule {
    /**
     * The message being shown; markRead changes its read flag in place.
     */
    private PushMsg msg;
    private BaseActivity activity;
    /**
     * Built once for all instances, with the application context and corner size 8.
     */
    private static RoundedCornersTransform roundTransform = new RoundedCornersTransform(GameBoxApp.getInstance(),8);


    public PushMsgModule(PushMsg item, BaseActivity activity) {
        this.msg = item;
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_push_msg_item;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (PushMsgHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public PushMsgHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new PushMsgHolder(view);
    }

    /**
     * 此方法两个作用：
     * 1，将module中的数据取出并绑定到对应的holder中
     * 2，设置View的点击事件
     *
     * @param holder   item container
     * @param position item index
     */
    public void bindHolder(BaseRecyclerAdapter adapter, final PushMsgHolder holder, int position) {
        holder.titleText.setText(msg.getTitle());
        // The read flag drives the selected state of the title, content and label together.
        holder.titleText.setSelected(msg.getIsRead());
        holder.timeText.setText(formatTime(msg.getCreateTime()));
        holder.descText.setText(msg.getContent());
        holder.descText.setSelected(msg.getIsRead());
        //游戏图标圆角显示
        RequestOptions options = new RequestOptions()
                .transform(roundTransform);
        Glide.with(GameBoxApp.getInstance())
                .load(msg.getImgUrl())
                .apply(options)
                .into(holder.icon);
        holder.playText.setSelected(msg.getIsRead());
        //如果是1且链接有效，那么显示“进入”
        Integer inOperation = msg.getInOperation();
        String inToUrl = msg.getInToUrl();
        // The label changes to "enter" only for operation 1 with a valid URL. In every other case
        // the layout's original text is restored.
        if (1 == inOperation && URLUtil.isValidUrl(inToUrl)) {
            holder.playText.setText(activity.getResources().getString(R.string.enter));
        } else {
            holder.playText.setText(holder.playTextDefault);
        }
        // Both handlers mark the message read first so the row restyles at once. The label then
        // fetches game details over the network, while the row below goes through the detail
        // helper.
        holder.playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markRead(holder, msg); //点击了进入，也标记为已读
                //0且"game"时打开游戏
                Integer inOperation = msg.getInOperation();
                String inToUrl = msg.getInToUrl();
                // Operation 0 opens a game only when the target is the literal "game" and a game
                // id is present. Any other combination does nothing beyond marking the message
                // read.
                if (0 == inOperation && "game".equals(inToUrl)) {
                    if (!TextUtils.isEmpty(msg.getGameId())) {
                        openGame(msg.getGameId());
                    }
                } else if (1 == inOperation && URLUtil.isValidUrl(inToUrl)) {
                    //跳到对应的网页
                    openWebPage(inToUrl);
                }
            }
        });
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markRead(holder, msg);
                // Unlike the label, the row also reports the tap with the message title.
                StatTracker.getInstance().trackMsgNotificationClick(msg.getTitle());
                //0且"game"时打开游戏详情
                Integer inOperation = msg.getInOperation();
                String inToUrl = msg.getInToUrl();
                if (0 == inOperation && "game".equals(inToUrl)) {
                    if (!TextUtils.isEmpty(msg.getGameId())) {
                        openGameDetail(msg.getGameId());
                    }
                } else if (1 == inOperation && URLUtil.isValidUrl(inToUrl)) {
                    //跳到对应的网页
                    openWebPage(inToUrl);
                }
            }
        });
    }

    private void markRead(PushMsgHolder holder, PushMsg msg) {
        // Updates the in-memory message, the selected state of the three views and the stored row
        // by message id, so a later rebind also shows the message as read.
        msg.setIsRead(true);
        holder.playText.setSelected(true);
        holder.titleText.setSelected(true);
        holder.descText.setSelected(true);
        //设置消息为已读
        DbManager.getInstance().setMsgReadByMsgId(msg.getMsgId());
    }

    private void openGameDetail(String gameId) {
        // Passes source tag "pushmsg" along with the id.
        GameNavigationUtils.openGameDetailFromActivity("pushmsg", activity, gameId);
    }

    /**
     * Picks a format by whole days between the date and now. For example, 0 gives "14:05", 1 gives
     * "昨天 14:05", and 3 gives the weekday name plus the time. Seven or more days, or a negative
     * count, falls through to the "yyyy.MM.dd HH:mm" pattern.
     */
    private String formatTime(Date date) {
        try {
            String dt;
            int betweenDays = DateUtils.daysBetween(date, new Date()); //0是当天，1是昨天，
            //当天使用 HH:mm
            //一天使用 昨天 HH:mm
            //2-6天使用 星期N HH:mm
            //其余使用 yyyy.MM.dd HH:mm
            if (betweenDays == 0) {
                dt = new SimpleDateFormat("HH:mm").format(date);
            } else if (betweenDays == 1) {
                dt = "昨天 " + new SimpleDateFormat("HH:mm").format(date);
            } else if (betweenDays > 1 && betweenDays < 7) {
                dt = DateUtils.getWeekdayName(date) + " " + new SimpleDateFormat("HH:mm").format(date);
            } else {
                dt = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
            }
            return dt;
        } catch (ParseException e) {
            e.printStackTrace();
            // If day counting throws ParseException, the full date and time pattern is used
            // instead.
            return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
        }
    }

    private void openWebPage(String url) {
        Intent taskIntent = new Intent(activity, WebPageActivity.class);
        taskIntent.putExtra("url", url);
        activity.startActivity(taskIntent);
    }

    private void openGame(String gameId) {
        // Fetches game details before launching; onError only shows a busy toast and opens
        // nothing.
        GameApiClient.getInstance().getGameDetail(activity, gameId, new NetworkSubscriber<DataInfo<GameInfo>>() {
            @Override
            public void onNext(DataInfo<GameInfo> res) {
                handleGameInfo(res);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.makeToast(activity, activity.getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
            }

            public void handleGameInfo(DataInfo<GameInfo> items) {
                // A null response or null data leaves the tap without opening a screen.
                if (items != null) {
                    GameInfo gameInfo = items.getDatas();
                    if (gameInfo != null) {
                        Intent intent = new Intent();
                        // The game's web-core flag picks which of two web game activities hosts
                        // it; the source "msglist" and the full GameInfo go along as extras.
                        if(gameInfo.isAndroidDefaultWebCore()){
                            intent.setClass(activity,WebGameDefaultWebViewActivity.class);
                        }else {
                            intent.setClass(activity, WebGameActivity.class);
                        }
                        intent.putExtra("from","msglist");
                        intent.putExtra("gameinfo", gameInfo);
                        activity.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Caches the views at creation; the row root itself is the click target.
     */
    public static class PushMsgHolder extends RecyclerView.ViewHolder {
        private View itemRoot;
        private ImageView icon;
        private TextView playText;
        private CharSequence playTextDefault;
        private TextView titleText;
        private TextView timeText;
        private TextView descText;

        public PushMsgHolder(View view) {
            super(view);
            itemRoot = view;
            icon = (ImageView) view.findViewById(R.id.iv_game_icon);
            playText = (TextView) view.findViewById(R.id.tv_game_play);
            // Saves the label's layout text before any bind, so a recycled holder can restore it
            // when the message does not qualify for "enter".
            playTextDefault = playText.getText();
            titleText = (TextView) view.findViewById(R.id.tv_msg_title);
            timeText = (TextView) view.findViewById(R.id.tv_msg_create_time);
            descText = (TextView) view.findViewById(R.id.tv_msg_description);
        }
    }
}
