/*
 * Lists recommended games with an icon and a name. Each row's icon and play views send clicks to
 * the owning GameGuideActivity, which serves as their View.OnClickListener. The row's
 * DownloadRecInfo is attached to both views so the activity can tell which game was chosen.
 */
package com.evrovan.yhgamebox.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.GlideHelper;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.pojo.DownloadRecInfo;
import com.evrovan.yhgamebox.ui.activity.GameGuideActivity;

public class GuideAdapter extends BaseListAdapter<DownloadRecInfo>{

    /**
     * Serves as the click listener for the icon and play views of every row.
     */
    GameGuideActivity activity;

    public GuideAdapter(GameGuideActivity activity){
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuideViewHolder holder = null;
        if (convertView==null){
            convertView = View.inflate(GameBoxApp.getInstance(), R.layout.adapter_game_guide,null);
            holder = new GuideViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GuideViewHolder) convertView.getTag();
        }
        DownloadRecInfo data = this.resetTask().get(position);

        // Each bind starts a new icon load into the recycled ImageView, so the icon always matches
        // the row now shown.
        GlideHelper.getRequestManager(GameBoxApp.getInstance()).load(data.getIconImg()).into(holder.iconView);
        holder.nameView.setText(data.getName());
        // The play view holds the data as its plain tag and the icon view holds it under the
        // second tag key, so the listener must read a different tag for each view.
        holder.playView.setTag(data);
        holder.iconView.setTag(R.id.tag_second,data);
        holder.playView.setOnClickListener(activity);
        holder.iconView.setOnClickListener(activity);
        return convertView;
    }

     static class GuideViewHolder{
        public ImageView iconView;
        public TextView nameView;
        public TextView playView;
        public GuideViewHolder(View view){
            this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.playView = (TextView) view.findViewById(R.id.tv_play);
        }
    }
}
