/*
 * Shows one item as a list row: game name, rounded icon, opening time as HH:mm, server number with
 * an optional server name, and a badge when the item is marked opened. Binding fills the views
 * from the single item the module holds and installs two click handlers. The play label opens the
 * web game by id; the whole row opens the game for play. Each handler reports the game name before
 * navigating.
 */
package com.evrovan.yhgamebox.ui.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.KaifuItem;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.utils.DateUtils;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.text.ParseException;
import java.util.Date;

public class KaifuModule extends BaseModule {
    private final Activity activity;
    private final KaifuItem item;
    /**
     * Shared by all instances and built once against the application context, so no transform is
     * created per bind; 8 is the corner size passed in.
     */
    private static RoundedCornersTransform roundTransform = new RoundedCornersTransform(GameBoxApp.getInstance(),8);


    public KaifuModule(Activity activity, KaifuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_kaifu;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        bindHolder(adapter, (KaifuHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BaseRecyclerAdapter adapter, View view) {
        return createHolder(adapter, view);
    }

    public KaifuHolder createHolder(BaseRecyclerAdapter adapter, View view) {
        return new KaifuHolder(view);
    }

    /**
     * 此方法两个作用：
     * 1，将module中的数据取出并绑定到对应的holder中
     * 2，设置View的点击事件
     *
     * @param holder   item container
     * @param position item index
     */
    public void bindHolder(BaseRecyclerAdapter adapter, final KaifuHolder holder,  int position) {
        // Returns without touching any view when either is null, so a recycled holder keeps what
        // it showed before.
        if (holder == null || item == null)
            return;
        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        holder.nameText.setText(item.getGameName()+"");
        holder.playText.setText(item.getPlayText());
        fillOpenTime(holder);
        String serverName = item.getServerName();
        // A non-empty server name gets a dash prefix, so server 3 named "A" reads "3区-A", while
        // server 3 with no name reads "3区".
        if(!TextUtils.isEmpty(serverName)){
            serverName = "-"+serverName;
        }else{
            serverName = "";
        }
        holder.serverNumText.setText(item.getServerNum()+"区"+serverName);

        String status = item.getOpened();
        //已开服的要显示一个标志
        if("1".equals(status)){
            holder.stateText.setVisibility(View.VISIBLE);
        }else{
            holder.stateText.setVisibility(View.GONE);
        }

        //游戏图标圆角显示
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_pic_bg)
                .error(R.drawable.default_pic_bg)
                .transform(roundTransform);
        // The same default drawable serves as placeholder and error image, and the load is tied to
        // the application context, not the activity.
        Glide.with(GameBoxApp.getInstance())
                .load(item.getIconImg())
                .apply(options)
                .into(holder.icon);

        // Listeners are replaced on every bind and capture this module's item, so a recycled
        // holder acts on the item it was last bound to.
        holder.playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.getInstance().trackKaifuGamePlay(item.getGameName());
                GameNavigationUtils.openWebGameById("kaifu", activity, item.getGameId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTracker.getInstance().trackKaifuGameDetail(item.getGameName());
                GameNavigationUtils.openGameByIdForPlay("kaifu", activity, item.getGameId());
            }
        });
    }
    public void fillOpenTime(KaifuHolder holder){
        // openTime is read as epoch milliseconds and only hours and minutes are kept; "00:00"
        // remains only if formatting throws ParseException.
        long time = item.getOpenTime();
        String timeStr = "00:00";
        try {
            Date openDate = new Date(time);
            timeStr = DateUtils.formatDate(openDate,"HH:mm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.timeText.setText(timeStr);
    }


    /**
     * Caches the row's views once at creation so that bindHolder only fills them.
     */
    public static class KaifuHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView playText;
        TextView nameText;
        TextView stateText;
        TextView timeText;
        TextView centerPointText;
        TextView serverNumText;

        public KaifuHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.iv_game_icon);
            playText = (TextView)view.findViewById(R.id.tv_game_play);
            nameText = (TextView)view.findViewById(R.id.tv_game_name);
            stateText = (TextView)view.findViewById(R.id.tv_open_state);
            timeText = (TextView)view.findViewById(R.id.tv_open_time);
            centerPointText = (TextView)view.findViewById(R.id.tv_center_point);
            serverNumText = (TextView) view.findViewById(R.id.tv_server_num_name);
        }
    }
}
