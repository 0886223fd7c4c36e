/*
 * Binds game search results into list rows, reusing each row's views through a view holder stored
 * as the row's tag. A row shows the name, up to two type tags split from a space-separated key, a
 * brief, a popularity count and a rounded icon. Its action button either launches the game or
 * passes the click to the shared download listener. The source string given at construction picks
 * which event names are reported. The static helpers chain together: confirmDownload opens a
 * download URL directly on wifi and otherwise asks first through showMobileNetDialog, and both end
 * in openUrl.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class SearchResultAdapter extends BaseListAdapter<GameInfo> {
    private static final String LOG_TAG = "p";

    private String source;
    private Context context;
    /**
     * Built once per adapter and reused for every icon load, rather than once per row.
     */
    private RoundedCornersTransform cornerTransform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);

    public SearchResultAdapter(Context context, String source) {
        this.context = context;
        this.source = source;
    }


    /**
     * statusText and progressBar are fields inherited from DownloadViewHolder; they are filled
     * here so the download logic can drive this row's button text and progress.
     */
    public static class ResultViewHolder extends DownloadViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView typeView1;
        private TextView typeView2;
        private TextView briefView;
        private TextView hotView;
        private View rootView;

        public ResultViewHolder(View view) {
            super(view);
            this.rootView = view;
            iconView = (ImageView) view.findViewById(R.id.iv_game_icon);
            nameView = (TextView) view.findViewById(R.id.tv_game_name);
            typeView1 = (TextView) view.findViewById(R.id.tv_game_type_1);
            typeView2 = (TextView) view.findViewById(R.id.tv_game_type_2);
            briefView = (TextView) view.findViewById(R.id.tv_game_brief);
            hotView = (TextView) view.findViewById(R.id.tv_game_renqi);
            statusText = (TextView) view.findViewById(R.id.tv_game_play);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResultViewHolder holder;
        // A recycled convertView still shows the previous game, so every text, visibility and
        // listener below is set again on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_result_game, null);
            holder = new ResultViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }
        final GameInfo game = resetTask().get(position);
        // Prefixing "" turns a null name into the text "null" rather than passing null to setText.
        holder.nameView.setText("" + game.getName());
        bindTypeTags(game.getTypeKey(), holder.typeView1, holder.typeView2);
        holder.briefView.setText("" + game.getShortDescription());
        // For example, a hot number of 1200 displays as "1200人气".
        holder.hotView.setText(game.getHotNum() + "人气");

        // The error drawable is shown when the icon fails to load, and the shared transform rounds
        // the corners.
        RequestOptions options = new RequestOptions().error(R.drawable.icon_default).transform(cornerTransform);

        Glide.with(GameBoxApp.getInstance()).load(game.getIconImg()).apply(options).into(holder.iconView);

        // A download task is bound only when both the package detail and the download URL are
        // present. Otherwise the row shows the play text, hides the progress bar and clears any
        // task carried over from a recycled row.
        if (!TextUtils.isEmpty(game.getPkgDetail()) && !TextUtils.isEmpty(game.getDownloadUrl())) {
            holder.bindTask(game.getId(), game.getName(), game.getPkgDetail(), game.getGameSize(), game.getDownloadUrl(), game.getIconImg(), game.getShortDescription(), "SearchResult");
        } else {
            holder.statusText.setText(game.getPlayText());
            holder.progressBar.setVisibility(View.GONE);
            holder.resetTask();
        }

        holder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any other source value biName stays empty, and the event is still reported
                // with that empty name.
                String biName = "";
                if ("wangyou".equals(source)) {
                    biName = "onlinegameplay";
                } else if ("danji".equals(source)) {
                    biName = "offlinegameplay";
                } else if ("searchresult".equals(source)) {
                    biName = "searchresultgameplay";
                }
                PingBackReporter.getInstance().reportGameEvent(biName, game);
                // 开始游戏
                TextView tv = (TextView) v;
                // When the button still shows the play text, the game opens and the handler stops.
                // Any other text, such as a download state, falls through to the shared download
                // listener.
                if (game.getPlayText().equals(tv.getText())) {

                    GameNavigationUtils.openGameSmart(biName, context, game);

                    return;
                }

                // 下载、后续状态处理

                TaskActionClickListener.getInstance().onClick(v);
            }
        });

        // The detail page is always opened with "searchresultitem", while the reported event name
        // depends on the source.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameNavigationUtils.openGameDetail("searchresultitem", context, game);
                if ("wangyou".equals(source)) {
                    PingBackReporter.getInstance().reportGameEvent("onlinegameitem", game);
                } else if ("danji".equals(source)) {
                    PingBackReporter.getInstance().reportGameEvent("offlinegameitem", game);
                } else if ("searchresult".equals(source)) {
                    PingBackReporter.getInstance().reportGameEvent("searchresultitem", game);
                }
            }
        });

        return convertView;
    }

    /**
     * On wifi the URL opens at once; on any other network the user is first told the game's size
     * and asked to confirm.
     */
    private static void confirmDownload(Context context, String downloadUrl, String gameSize) {
        if (NetStatusReceiver.isWifi()) {
            openUrl(context, downloadUrl);
        } else {
            showMobileNetDialog(context, downloadUrl, gameSize);
        }
    }

    /**
     * The size string is inserted into the message exactly as given. Listeners are attached after
     * show(), and each button closes the dialog; only OK opens the URL first.
     */
    private static void showMobileNetDialog(final Context context, final String url, final String size) {
        View view = View.inflate(context, R.layout.mobile_net_tip_dialog, null);
        Button okButton = (Button) view.findViewById(R.id.btn_ok);
        Button cencelBtuton = (Button) view.findViewById(R.id.btn_cancel);
        TextView textView = (TextView) view.findViewById(R.id.tv_msg);
        textView.setText("您当前网络是4g，该游戏的大小为" + size + "是否继续下载？");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context, url);
                dialog.dismiss();
            }
        });

        cencelBtuton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fires an ACTION_VIEW intent for the parsed URI, so the system picks the handler, for example
     * a browser for an http link.
     */
    private static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * Splits on runs of spaces and fills at most two tags. For example, "RPG  Action Card" gives
     * [RPG, Action, Card]: tv1 shows RPG, tv2 shows Action, and Card is dropped. A key made only
     * of spaces splits to an empty array, so both tags are hidden. A leading space yields an empty
     * first tag.
     */
    private void bindTypeTags(String typeKey, TextView tv1, TextView tv2) {
        if (!TextUtils.isEmpty(typeKey)) {
            String[] stringSet = typeKey.split(" +");
            if (stringSet != null) {
                if (stringSet.length == 1) {
                    tv1.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.GONE);
                    tv1.setText("" + stringSet[0]);
                } else if (stringSet.length > 1) {
                    tv1.setVisibility(View.VISIBLE);
                    tv2.setVisibility(View.VISIBLE);
                    tv1.setText("" + stringSet[0]);
                    tv2.setText("" + stringSet[1]);
                } else {
                    tv1.setVisibility(View.GONE);
                    tv2.setVisibility(View.GONE);
                }
            } else {
                tv1.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
            }
        } else {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
        }
    }
}
