/*
 * Shows the search entry screen: a grid of past search keywords read from the local database and a
 * grid of hot words fetched from the server. onCreateView inflates the layout, creates both
 * adapters and the delete-icon listener, then starts the two loads, which run independently of
 * each other. Clicks on views with id tv_key carry the keyword as their tag; onClick writes that
 * keyword into SearchActivity's input and asks the activity to show results. The delete icon
 * clears the history on an IO thread, then hides the history section on the main thread.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.HotWord;
import com.evrovan.yhgamebox.pojo.SearchHis;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.activity.SearchActivity;
import com.evrovan.yhgamebox.ui.adapter.SearchKeyAdapter;
import com.evrovan.yhgamebox.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchInputFragment extends RxFragment implements View.OnClickListener {
    /**
     * TAG takes SearchActivity's simple name, not this class's name.
     */
    public static final String TAG = SearchActivity.class.getSimpleName();
    private View rootView;
    private RelativeLayout hisLayout;
    private GridView hisGrid;
    private GridView hotGrid;
    private ImageView deleteIcon;
    SearchKeyAdapter hisAdapter;
    SearchKeyAdapter hotAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_search_input, container, false);
        initViews();
        loadHistory();
        loadHotWords();
        return rootView;
    }

    private void initViews() {
        hisLayout = (RelativeLayout) rootView.findViewById(R.id.rl_his);
        deleteIcon = (ImageView) rootView.findViewById(R.id.iv_delete);
        hisGrid = (GridView) rootView.findViewById(R.id.gv_his);
        hotGrid = (GridView) rootView.findViewById(R.id.gv_hot);
        // Both adapters are built with this fragment, and the fragment's single onClick switches
        // on the view id.
        hisAdapter = new SearchKeyAdapter(this);
        hotAdapter = new SearchKeyAdapter(this);
        deleteIcon.setOnClickListener(this);
    }

    public void loadHistory() {
        // The database read runs on the IO scheduler and the list is delivered on the main thread,
        // where the views are changed.
        Observable.create(new Action1<Emitter<List<SearchHis>>>() {
            @Override
            public void call(Emitter<List<SearchHis>> emmitter) {
                emmitter.onNext(DbManager.getInstance().getHisKeyWord());
            }
        }, Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SearchHis>>() {
                    @Override
                    public void call(List<SearchHis> datas) {
                        // A null or empty history hides both the header layout and the grid.
                        // Otherwise the keys are copied in query order, and the adapter is filled
                        // and set on the grid again on each call, so calling this public method
                        // again refreshes the section.
                        if (datas != null && datas.size() > 0) {
                            List<String> hisList = new ArrayList<String>();
                            for (SearchHis his : datas) {
                                hisList.add(his.getKey());
                            }
                            hisAdapter.assignItems(hisList);
                            hisGrid.setAdapter(hisAdapter);
                            hisLayout.setVisibility(View.VISIBLE);
                            hisGrid.setVisibility(View.VISIBLE);
                        } else {
                            hisLayout.setVisibility(View.GONE);
                            hisGrid.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void loadHotWords() {
        // The request is tied to this fragment. When words arrive, their key names are shown in
        // server order.
        GameApiClient.getInstance().getHotWords(this, "6", new NetworkSubscriber<DataInfo<List<HotWord>>>() {
            @Override
            public void onNext(DataInfo<List<HotWord>> dataInfo) {
                if (dataInfo != null) {
                    List<HotWord> words = dataInfo.getDatas();
                    // Null data or an empty list leaves the hot grid without an adapter; onError
                    // is empty, so a failed request changes nothing either.
                    if (words != null && words.size() > 0) {
                        List<String> wordList = new ArrayList<>();
                        for (HotWord word: words) {
                            wordList.add(word.getKeyName());
                        }
                        hotAdapter.assignItems(wordList);
                        hotGrid.setAdapter(hotAdapter);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_key:
                // Without a connection, the tap only shows a busy toast; the keyword is neither
                // searched nor recorded.
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(), getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The host must be a SearchActivity. The keyword is written into its input field
                // and passed to showResult, and only after that do the ping-back reporter and the
                // stat tracker log it.
                SearchActivity activity = (SearchActivity) getActivity();
                String word = (String) view.getTag();
                activity.keywordInput.setText(word);
                activity.showResult(word);

                PingBackReporter.getInstance().reportSearch("keyclicksearch", word);
                StatTracker.getInstance().trackKeyClickSearch(word);
                break;
            case R.id.iv_delete:
                clearHistory();
                break;
        }

    }

    private void clearHistory() {
        // The null that is emitted only marks that the clear has finished, so the main-thread
        // subscriber can hide the history header and grid.
        Observable.create(new Action1<Emitter<Object>>() {

            @Override
            public void call(Emitter<Object> emitter) {
                DbManager.getInstance().clearHisKeyWords();
                emitter.onNext(null);
            }
        }, Emitter.BackpressureMode.BUFFER)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                hisLayout.setVisibility(View.GONE);
                hisGrid.setVisibility(View.GONE);
            }
        });
    }
}
