/*
 * Lists games with their activity reminders, mixing game rows and section-title rows in one
 * RecyclerView. The layout resource id serves as the view type: onCreateViewHolder inflates that
 * id directly, and createViewHolder chooses the holder class from it. A game row shows up to two
 * activities and a toggle. Changing the toggle sends an add or remove request for that game
 * through GameApiClient, tied to the host activity's lifecycle. The context passed in must be a
 * BaseActivity, because the toggle handler casts it to one.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.RemindData;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

public class ReminderAdapter extends ContextRecyclerAdapter<GameInfo>{


    /**
     * These layout ids are also the view type values that getItemViewType returns.
     */
    public static final int GAME_LAYOUT = R.layout.item_event_reminder_game;

    public static final int DIVIDER_LAYOUT = R.layout.item_event_reminder_divider;

    private RoundedCornersTransform imageOptions;

    public ReminderAdapter(Context context) {
        super(context);

        imageOptions=new RoundedCornersTransform(GameBoxApp.getInstance(),8);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but without attaching gives the row the RecyclerView's layout
        // params and leaves attaching to RecyclerView.
        return createViewHolder(viewType, inflater.inflate(viewType, viewGroup, false));
    }

    private BaseViewHolder createViewHolder(int viewType, View view) {
        BaseViewHolder holder = null;
        // Only the two layouts declared above are matched; any other type gives a null holder.
        switch (viewType) {
            case GAME_LAYOUT:
                holder = new GameViewHolder(view);
                break;
            case DIVIDER_LAYOUT:
                holder = new DividerViewHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            GameInfo tem = items.get(position);
            baseViewHolder.bind(tem, baseViewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        GameInfo item = items.get(position);
        // An entry whose name is one of these two section titles is drawn as a divider; every
        // other entry is a game row.
        if ("其他游戏".equals(item.getName()) || "最近在玩的游戏".equals(item.getName())) {
            return DIVIDER_LAYOUT;
        } else {
            return GAME_LAYOUT;
        }
    }


    /**
     * Holds the icon, the name, two activity time/description pairs and the reminder toggle of a
     * game row.
     */
    private class GameViewHolder extends BaseViewHolder {
        private ImageView iconView;
        private TextView nameView, firstTimeView, firstDescView, secondTimeView, secondDescView;
        private ToggleButton toggle;

        public GameViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_game_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_game_name);
            firstTimeView = (TextView) itemView.findViewById(R.id.tv_act_time_first);
            firstDescView = (TextView) itemView.findViewById(R.id.tv_act_des_first);
            secondTimeView = (TextView) itemView.findViewById(R.id.tv_act_time_second);
            secondDescView = (TextView) itemView.findViewById(R.id.tv_act_des_second);
            toggle = (ToggleButton) itemView.findViewById(R.id.tv_act_on_off);
        }

        @Override
        void bind(GameInfo data, BaseViewHolder holder, int position) {
           RequestOptions options=new RequestOptions().transform(imageOptions);
            Glide.with(GameBoxApp.getInstance()).load(data.getIconImg()).apply(options).into(iconView);
            nameView.setText(data.getName() + "");
            // The old listener is removed before setChecked, so restoring the saved state on a
            // recycled row does not fire a request through the previous row's listener.
            toggle.setOnCheckedChangeListener(null);
            // Only the string "1" turns the toggle on; null or any other value shows it off.
            toggle.setChecked("1".equals(data.getActivityOn()));
            toggle.setOnCheckedChangeListener(new ReminderToggleListener(position, data.getId()));
            bindActivities(data, GameViewHolder.this);
        }

        /**
         * Fills the first one or two activity slots and hides the unused ones, so a recycled row
         * never keeps text from another game. One activity shows the first pair and hides the
         * second; no activities hides all four views.
         */
        private void bindActivities(GameInfo data, GameViewHolder holder) {
            List<RemindData> activityList = data.getActivityList();
            if (null != activityList && activityList.size() > 0) {
                holder.firstTimeView.setVisibility(View.VISIBLE);
                holder.firstDescView.setVisibility(View.VISIBLE);
                holder.firstDescView.setText(activityList.get(0).getDescription() + "");
                // The week and the time are joined with two spaces.
                holder.firstTimeView.setText(activityList.get(0).getRemindWeek() + "  " + activityList.get(0).getRemindTime());
                if (data.getActivityList().size() > 1) {
                    holder.secondTimeView.setVisibility(View.VISIBLE);
                    holder.secondDescView.setVisibility(View.VISIBLE);
                    holder.secondDescView.setText(activityList.get(1).getDescription() + "");
                    holder.secondTimeView.setText(activityList.get(1).getRemindWeek() + "  " + activityList.get(1).getRemindTime());
                } else {
                    holder.secondDescView.setVisibility(View.GONE);
                    holder.secondTimeView.setVisibility(View.GONE);
                }
            } else {
                holder.firstDescView.setVisibility(View.GONE);
                holder.firstTimeView.setVisibility(View.GONE);
                holder.secondDescView.setVisibility(View.GONE);
                holder.secondTimeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A section title row that shows the entry's name.
     */
    private class DividerViewHolder extends BaseViewHolder {

        private TextView titleView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        void bind(GameInfo data, BaseViewHolder holder, int position) {
            titleView.setText(data.getName());
        }
    }

    /**
     * A common holder type, so onBindViewHolder can bind either kind of row with one call.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        abstract void bind(GameInfo data, BaseViewHolder holder, int position);
    }

    /**
     * The game id is captured when the row is bound, so a change applies to the game that was
     * shown at that time.
     */
    private class ReminderToggleListener implements CompoundButton.OnCheckedChangeListener {
        private int position;
        private String id;

        public ReminderToggleListener(int position, String id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, final boolean isOnlyAddOrRemove) {
            BaseActivity activity = ((BaseActivity) ReminderAdapter.this.context);
            // Ties the request to the activity, so it is dropped once the activity is destroyed.
            com.trello.rxlifecycle.LifecycleTransformer provider = activity.bindUntilEvent(ActivityEvent.DESTROY);
            final String act = isOnlyAddOrRemove ? "add" : "remove";
            // Sends the change under the "activity" collection type for this game id; the response
            // arrives in onNext.
            GameApiClient.getInstance().collectGamesByType(provider, "activity", act, id,
                    new NetworkSubscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((DataInfo) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure only shows a toast; the toggle keeps its new state.
                            ToastUtils.makeToast(context, "网络不好，" +
                                    (isOnlyAddOrRemove ? "添加" : "删除") + "提醒失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        public void handleResult(DataInfo<Boolean> info) {
                            if (info != null) {
                                Boolean result = info.getDatas();
                            }
                        }
                    });
        }
    }

}
