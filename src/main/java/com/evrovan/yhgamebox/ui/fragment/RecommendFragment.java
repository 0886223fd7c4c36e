/*
 * Shows a recommendation card built from an AutoDownLoadInfo passed in the fragment arguments
 * under "args". The card has three fixed slots, each with an icon, a name and a button, plus a
 * "more" link. onCreateView reads the arguments, inflates the layout and calls initViews, which
 * fills the slots from the recommendation list and wires the click listeners. Icon and button
 * clicks record a stat event and open a game through GameNavigationUtils, picking the opening
 * method from the item's cover or button type. The more link is handled by the fragment's own
 * onClick, which opens GameCategoryActivity2.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.image.RoundedCornersTransform;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.pojo.DownloadRecInfo;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.GameCategoryActivity2;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.util.List;

public class RecommendFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "m";
    AutoDownLoadInfo autoDownLoadInfo;
    List<DownloadRecInfo> recList;
    View rootView;
    RoundedCornersTransform cornerTransform;
    private TextView nameView;
    private ImageView iconTwo;
    private TextView titleTwo;
    private TextView btnTwo;
    private ImageView iconOne;
    private TextView titleOne;
    private TextView btnOne;
    private ImageView iconThree;
    private TextView titleThree;
    private TextView btnThree;
    private TextView moreGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and hold an AutoDownLoadInfo under "args". Neither the
        // bundle nor the cast result is checked before getRecList is called, so a missing value
        // throws here or on the next line.
        autoDownLoadInfo = (AutoDownLoadInfo) getArguments().getSerializable("args");
        recList = autoDownLoadInfo.getRecList();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        iconTwo = (ImageView) rootView.findViewById(R.id.iv_two);
        titleTwo = (TextView) rootView.findViewById(R.id.tv_two);
        btnTwo = (TextView) rootView.findViewById(R.id.btn_two);
        iconOne = (ImageView) rootView.findViewById(R.id.iv_one);
        titleOne = (TextView) rootView.findViewById(R.id.tv_one);
        btnOne = (TextView) rootView.findViewById(R.id.btn_one);
        iconThree = (ImageView) rootView.findViewById(R.id.iv_three);
        titleThree = (TextView) rootView.findViewById(R.id.tv_three);
        btnThree = (TextView) rootView.findViewById(R.id.btn_three);
        moreGame = (TextView) rootView.findViewById(R.id.tv_more_game);
        // The more link uses the fragment itself as its listener, so the onClick override below
        // serves only this view.
        moreGame.setOnClickListener(this);

        // One transform, built with the argument 8, is created each time the view is built and
        // shared by all three icon loads.
        cornerTransform = new RoundedCornersTransform(GameBoxApp.getInstance(), 8);
        // Slots are filled only when the list has exactly three entries. With two or four entries,
        // no slot is filled: icons, titles and buttons keep their layout defaults and get no
        // listeners, while the more link still works.
        if (recList != null && recList.size() == 3) {
            DownloadRecInfo recOne = recList.get(0);
            loadIcon(this.iconOne, recOne);
            bindName(this.titleOne, recOne);
            // Both the icon and the button get a listener, so each item offers two targets that
            // can differ.
            setClickAction(this.iconOne, recOne, 1);
            setClickAction(this.btnOne, recOne, 2);

            DownloadRecInfo recTwo = recList.get(1);
            loadIcon(this.iconTwo, recTwo);
            bindName(this.titleTwo, recTwo);
            setClickAction(this.iconTwo, recTwo, 1);
            setClickAction(this.btnTwo, recTwo, 2);

            DownloadRecInfo recThree = recList.get(2);
            loadIcon(this.iconThree, recThree);
            bindName(this.titleThree, recThree);
            setClickAction(this.iconThree, recThree, 1);
            setClickAction(this.btnThree, recThree, 2);
        }
    }


    private void loadIcon(final ImageView iconView, final DownloadRecInfo info) {
        // Glide.with(getActivity()) ties the load to the hosting activity's lifecycle, and the
        // shared rounded-corner transform is applied to each icon.
        RequestOptions options = new RequestOptions().transform(cornerTransform);
        Glide.with(getActivity())
             .load(info.getIconImg())
             .apply(options)
             .into(iconView);
    }

    private void bindName(TextView title, DownloadRecInfo info) {
        title.setText(info.getName());
    }

    // type 1 binds the icon click, any other type binds the button click
    private void setClickAction(View view, final DownloadRecInfo info, final int type) {
        if (type == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cover detail is both the stat label and the id passed to the navigation
                    // helper. Cover type 2 opens the game for play and type 3 opens it as a web
                    // game; any other type only records the click.
                    String coverDetail = info.getCoverDetail();
                    StatTracker.getInstance().trackAutoGameClick("icon", coverDetail);
                    switch (info.getCoverType()) {
                        case 2:
                            GameNavigationUtils.openGameByIdForPlay(TAG, getActivity(), coverDetail);
                            break;
                        case 3:
                            GameNavigationUtils.openWebGameById(TAG, getActivity(), coverDetail);
                            break;
                    }
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This mirrors the icon path but reads btnType and btnDetail, so the stat
                    // label "btn" and the target come from the button fields.
                    String btnDetail = info.getBtnDetail();
                    StatTracker.getInstance().trackAutoGameClick("btn", btnDetail);
                    switch (info.getBtnType()) {
                        case 2:
                            GameNavigationUtils.openGameByIdForPlay(TAG, getActivity(), btnDetail);
                            break;
                        case 3:
                            GameNavigationUtils.openWebGameById(TAG, getActivity(), btnDetail);
                            break;
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        // The relation type picks the category kind: 1 gives "style", 2 gives "classify", 3 gives
        // "collection", and any other value keeps the default "collection". For example, type 2
        // sends "classify" both to the stat event and to the intent.
        int tagType = autoDownLoadInfo.getMoreLinkRelationType();
        String type = "collection";
        switch (tagType) {
            case 1:
                type = "style";
                break;
            case 2:
                type = "classify";
                break;
            case 3:
                type = "collection";
                break;
        }
        StatTracker.getInstance().trackAutoGameClick("more", type);
        // GameCategoryActivity2 receives the kind as the "type" extra and the relation id as the
        // "id" extra.
        Intent intent = new Intent(getActivity(), GameCategoryActivity2.class);
        intent.putExtra("type", type);
        intent.putExtra("id", autoDownLoadInfo.getMoreLinkRelationId());
        startActivity(intent);
    }
}
