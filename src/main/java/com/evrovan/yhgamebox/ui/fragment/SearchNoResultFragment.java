/*
 * Shown when a search finds nothing. It lists recommended hot games in a grid and routes taps
 * either to a game's detail page or to playing the game. onCreateView inflates the layout, creates
 * the adapter with this fragment and starts the request; the grid gets its adapter only when data
 * arrives. Back presses return SearchActivity to its home state.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.ui.activity.SearchActivity;
import com.evrovan.yhgamebox.ui.adapter.SearchRecommendAdapter;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.util.ArrayList;

public class SearchNoResultFragment extends RxFragment implements View.OnClickListener {
    public static final String TAG = "o";
    private View rootView;
    private GridView recommendGrid;
    SearchRecommendAdapter recommendAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_search_no_result, container, false);
        recommendGrid = (GridView) rootView.findViewById(R.id.gv_recom);
        recommendAdapter = new SearchRecommendAdapter(this);
        loadRecommend();
        return rootView;
    }

    private void loadRecommend() {
        // Null data or a null list leaves the grid without an adapter, while an empty list is
        // still assigned. onError is empty, so a failure leaves the grid blank.
        GameApiClient.getInstance().getHotGames(this, "6", new NetworkSubscriber<DataInfo<ArrayList<GameInfo>>>() {
            @Override
            public void onNext(DataInfo<ArrayList<GameInfo>> dataInfo) {
                if (dataInfo != null) {
                    ArrayList<GameInfo> gameInfos = dataInfo.getDatas();
                    if (gameInfos != null) {
                        recommendAdapter.assignItems(gameInfos);
                        recommendGrid.setAdapter(recommendAdapter);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // An item row carries its GameInfo under tag_second and opens the detail page. The play
        // button carries the GameInfo as its plain tag and opens the game through openGameSmart.
        switch (v.getId()) {
            case R.id.ll_item:
                GameInfo gameInfo = (GameInfo) v.getTag(R.id.tag_second);
                GameNavigationUtils.openGameDetail("searchrecommend", getActivity(), gameInfo);
                break;
            case R.id.tv_play:
                GameInfo gameInfo1 = (GameInfo) v.getTag();
                GameNavigationUtils.openGameSmart("searchrecommendgameplay", getActivity(), gameInfo1);
                break;
        }
    }

    @Override
    public boolean handleBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((SearchActivity)activity).showHome();
        }
        return true;
    }
}
