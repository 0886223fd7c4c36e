/*
 * Shows one game's icon and name from an AutoDownLoadInfo passed in the arguments, and opens that
 * game when the card is tapped. onCreateView reads the argument before it inflates and binds
 * views, so both bindViews and onClick rely on downloadInfo and its H5 game being set.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

public class WalkthroughFragment extends Fragment  implements View.OnClickListener{
    /**
     * Passed as the first argument when opening the game.
     */
    public static final String TAG = "v";
    private ImageView picView;
    private TextView nameView;
    View rootView;
    AutoDownLoadInfo downloadInfo;
    private RelativeLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must hold a serialized AutoDownLoadInfo under "args".
        downloadInfo = (AutoDownLoadInfo) getArguments().getSerializable("args");
        rootView = inflater.inflate(R.layout.fragment_walkthrough,container, false);
        bindViews();
        return rootView;
    }



    private void bindViews() {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.ll_root);
        picView = (ImageView) rootView.findViewById(R.id.iv_pic);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);

        rootLayout.setOnClickListener(this);

        String url = downloadInfo.getH5game().getIconImg();

        // The icon is loaded through Glide with a rounded-corner transform of radius 8.
        RoundedCornersTransform transform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().transform(transform);
        Glide.with(this).load(url).apply(requestOptions).into(picView);

        String gameName = downloadInfo.getH5game().getName();
        // A null or empty name leaves the text view as the layout defines it.
        if (!TextUtils.isEmpty(gameName)) {
            int textLen = gameName.length();
            // The name is shown in a colored font tag between two fixed phrases, and Html.fromHtml
            // renders it below.
            String txtStr = "进入"+"<font color='#3E7EFF'>"+gameName+"</font>"+"专区";
            // Names under six characters get 24sp and longer ones 17sp, so a 5-character name is
            // shown at 24sp and a 6-character name at 17sp.
            if(textLen < 6){
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            }else{
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            }
            nameView.setText(Html.fromHtml(txtStr));
        }
    }

    @Override
    public void onClick(View v) {
        // The click is tracked by game id before navigation starts.
        StatTracker.getInstance().trackAutoCoverClick(downloadInfo.getH5game().getId());
        GameNavigationUtils.openGameByIdForPlay(TAG,getActivity(), downloadInfo.getH5game().getId());
    }

}
