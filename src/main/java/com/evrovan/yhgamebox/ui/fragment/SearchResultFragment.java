/*
 * Shows paged search results for a keyword in a load-more list. The keyword is read from a field
 * set by setKeyword. onViewCreated builds the list and adapter and calls search at once, so the
 * keyword set before then is the first one searched. search resets paging to page 1 with 20 items
 * per page, requests that page and hides the soft keyboard. Each response appends its games to the
 * adapter and sets hasMore, and onLoadMore asks for the next page only while hasMore is true. A
 * zero count sends SearchActivity to its suggestion view, and back presses return it to home.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.ui.activity.SearchActivity;
import com.evrovan.yhgamebox.ui.adapter.SearchResultAdapter;
import com.evrovan.yhgamebox.ui.view.LoadMoreListView;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;

import java.util.Iterator;
import java.util.List;

public class SearchResultFragment extends RxFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener {
    public static final String TAG = "p";
    private LoadMoreListView listView;
    private SearchResultAdapter resultAdapter;
    public View rootView;
    private String keyword;
    private boolean hasMore;
    /**
     * page is 1-based. Only onLoadMore advances it, onError on a later page rolls it back, and
     * search resets it to 1.
     */
    private int page = 1;
    private int pageSize = 20;


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void search() {
        page = 1;
        pageSize = 20;
        hasMore = false;
        // resultAdapter is created in onViewCreated, so a search made before then skips this call.
        if(resultAdapter != null) {
            resultAdapter.showInstalled();
        }
        requestPage(this.keyword);
        // search also needs an attached activity and an existing rootView, so it can only run
        // while the fragment's view is alive.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(this);
        resultAdapter = new SearchResultAdapter(getActivity(), "searchresult");
        listView.setAdapter(resultAdapter);
        search();
    }


    private void requestPage(final String keyword) {
        // page and pageSize are read as the call is made, so onLoadMore must increment page before
        // calling this.
        GameApiClient.getInstance().searchGamesByKey(this, keyword, String.valueOf(page),
                String.valueOf(pageSize), new NetworkSubscriber<DataInfo<SearchResult>>() {
                    @Override
                    public void onNext(DataInfo<SearchResult> dataInfo) {
                        if(dataInfo != null) {
                            SearchResult searchResult = dataInfo.getDatas();
                            if (searchResult != null) {
                                int count = searchResult.getCount();
                                // A zero count hands control to SearchActivity.showSuggest, so the
                                // host must be a SearchActivity and attached when the response
                                // arrives.
                                if (count > 0) {
                                    List<GameInfo> gameLists = searchResult.getDatas();
                                    // drop games with a package and download url while mobile games are hidden
                                    if (AppConstants.mobileGameShowState == 0 && gameLists != null && gameLists.size() > 0) {
                                        Iterator<GameInfo> it = gameLists.iterator();
                                        while (it != null && it.hasNext()) {
                                            GameInfo info = it.next();
                                            if (info != null && !TextUtils.isEmpty(info.getPkgDetail()) && !TextUtils.isEmpty(info.getDownloadUrl())) {
                                                it.remove();
                                            }
                                        }
                                    }
                                    // appendItems adds this page's games after the ones already
                                    // shown, and the adapter is then told to redraw.
                                    if (gameLists != null) {
                                        resultAdapter.appendItems(gameLists);
                                        resultAdapter.notifyDataSetChanged();
                                    }
                                    // hasMore compares the server's unfiltered count with page *
                                    // pageSize, so games removed above do not shrink it. With
                                    // count 45, page 2 gives 40, so there is more, and page 3
                                    // gives 60 > 45, so there is none. With count 40, page 2 gives
                                    // 40 >= 40, so there is none either.
                                    if (page * pageSize >= count) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                    // The loading text is set only when a page with a positive
                                    // count arrives.
                                    listView.setLoadingText("加载完成");
                                } else {
                                    ((SearchActivity) getActivity()).showSuggest();
                                }
                            }
                        }
                        // Loading is finished on every onNext, including null data or a zero
                        // count. onError finishes it too.
                        listView.finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed later page undoes the increment from onLoadMore, so the next
                        // load-more asks for the same page again. A failure on page 1 leaves page
                        // at 1.
                        if (page > 1) {
                            page--;
                        }
                        listView.finishLoading();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A row carries its GameInfo under tag_second and opens the detail page. The play
            // button carries it as its plain tag and opens the game through openGameSmart. Both
            // use "searchresult" as the source label.
            case R.id.rl_item:
                GameInfo gameInfo = (GameInfo) view.getTag(R.id.tag_second);
                GameNavigationUtils.openGameDetail("searchresult", getActivity(), gameInfo);
                break;
            case R.id.tv_play:
                GameInfo gameInfo1 = (GameInfo) view.getTag();
                GameNavigationUtils.openGameSmart("searchresult", getActivity(), gameInfo1);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // When hasMore is false, loading is finished at once with no request, which is how the
        // list stops after the last page.
        if (this.hasMore) {
            this.page++;
            requestPage(this.keyword);
        } else {
            listView.finishLoading();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Always reports the back press as handled. When an activity is attached, it must be a
        // SearchActivity, and it is returned to its home view.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((SearchActivity)activity).showHome();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is told to redraw its rows from current data on each resume. Before
        // onViewCreated it is null, and nothing happens.
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }
}
