/*
 * Lists play-history games in a ListView-style adapter and reuses PlayHistoryHolder objects stored
 * in each row's tag. Each row shows the game icon, name and description. Its status button either
 * launches the game or, when the game has package details and a download URL, is tied to a
 * download task through the holder's bindTask. editMode, changed through setEditMode, switches row
 * clicks from opening the game detail to toggling the game's isSelected flag, and it shows a
 * checkbox that mirrors that flag.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadViewHolder;
import com.evrovan.yhgamebox.download.TaskActionClickListener;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class PlayHistoryAdapter extends BaseListAdapter<GameInfo> {
    private RoundedCornersTransform roundCorners;

    /**
     * The Edit mode.
     */
    public boolean editMode;
    /**
     * Used to inflate rows and to pass to the navigation calls in the click handlers.
     */
    private Context context;
    /**
     * Extends DownloadViewHolder and fills its inherited statusText and progressBar, which
     * bindTask and resetTask use to show download state.
     */
    static class PlayHistoryHolder extends DownloadViewHolder {
        public ImageView checkBox;
        public ImageView iconView;
        public TextView nameText;
        public TextView descText;
        public RelativeLayout itemLayout;

        public PlayHistoryHolder(View itemView) {
            super(itemView);
            this.checkBox = (ImageView)itemView.findViewById(R.id.checkbox);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_pic);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            this.descText = (TextView) itemView.findViewById(R.id.tv_descpi);

            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);

            this.statusText = (TextView) itemView.findViewById(R.id.tv_game_play);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download);
        }
    }

    /**
     * Instantiates a new play history adapter.
     *
     * @param context the context
     */
    public PlayHistoryAdapter(Context context){
        roundCorners = new RoundedCornersTransform(context,8);
        this.context = context;
        editMode = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayHistoryHolder holder;
        // A new row gets a fresh holder stored as its tag, and a recycled row gets its existing
        // holder back from the tag.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.adapter_play_history,null);
            holder = new PlayHistoryHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (PlayHistoryHolder) convertView.getTag();
        }
        // resetTask() returns the backing list here. The game is final so the click listeners
        // below can capture it.
        final GameInfo gameInfo = resetTask().get(position);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(roundCorners);
        Glide.with(GameBoxApp.getInstance())
                .load(gameInfo.getIconImg())
                .apply(options)
                .into(holder.iconView);
        holder.nameText.setText(gameInfo.getName());
        holder.descText.setText(gameInfo.getDescription());

        // A game missing either the package detail or the download URL is shown as play-only. The
        // button shows the play text, the progress bar is hidden, and any task bound to this
        // recycled holder is cleared.
        if(TextUtils. isEmpty(gameInfo.getPkgDetail()) || TextUtils.isEmpty(gameInfo.getDownloadUrl())){
            holder.statusText.setText(gameInfo.getPlayText());
            holder.progressBar.setVisibility(View.GONE);
            holder.resetTask();
        }else{
                // Otherwise the holder tracks the download task for this game, labelled with a
                // fixed source string.
                holder.bindTask(gameInfo.getId(), gameInfo.getName(), gameInfo.getPkgDetail(),
                    gameInfo.getGameSize(), gameInfo.getDownloadUrl(),gameInfo.getIconImg(),
                            gameInfo.getShortDescription(), "SearchResult");
        }
        holder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingBackReporter.getInstance().reportGameEvent("gamehistorygameplay", gameInfo);
                TextView tv = (TextView) v;
                CharSequence text = tv.getText();
                // The current button text decides the action. If it equals the play text the game
                // is launched, and any other text, such as a download state set by the task
                // binding, goes to the shared task click handler.
                if (gameInfo.getPlayText().equals(text)) {
                    GameNavigationUtils.openGameSmart("", context, gameInfo);
                } else {
                    TaskActionClickListener.getInstance().onClick(v);
                }
            }
        });
        // The holder is copied to a final local so the anonymous listener can update this row's
        // checkbox.
        final PlayHistoryHolder finalHolder = holder;
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a click flips isSelected and swaps the checkbox image at once,
                // without redrawing the list. The flag lives on the GameInfo, so it survives view
                // recycling.
                if (editMode) {
                    if (gameInfo.isSelected) {
                        gameInfo.isSelected = false;
                        finalHolder.checkBox.setImageResource(R.drawable.unchecked);
                    } else {
                        gameInfo.isSelected = true;
                        finalHolder.checkBox.setImageResource(R.drawable.checked);
                    }
                } else {
                    PingBackReporter.getInstance().reportGameEvent("gamehistorygame", gameInfo);
                    GameNavigationUtils.openGameDetail("gamehistory", context, gameInfo);
                }
            }
        });

        // The checkbox is redrawn from isSelected on every bind, so a recycled row in edit mode
        // shows the selection of the game it now holds.
        if(editMode){
            holder.checkBox.setVisibility(View.VISIBLE);
            if(gameInfo.isSelected){
                holder.checkBox.setImageResource(R.drawable.checked);
            }else{
                holder.checkBox.setImageResource(R.drawable.unchecked);
            }
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setEditMode(boolean editMode) {
        // notifyDataSetChanged rebinds the visible rows, so checkboxes appear or hide and the row
        // click behaviour switches.
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
