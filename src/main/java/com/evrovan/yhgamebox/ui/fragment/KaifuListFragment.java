package com.evrovan.yhgamebox.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.KaifuItem;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.modules.DateSectionModule;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.modules.KaifuModule;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one day's server-open list. The day comes from the arguments, and the list is a single
 * date header followed by one row per item.
 */
public class KaifuListFragment extends RxFragment {
    private static final String TAG = "KaifuListFragment";
    private final static String DAY_KEY = "day";
    private String day;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private TextView noNetTips;
    /**
     * Use this factory so that "day" is carried in the arguments bundle and survives fragment
     * recreation.
     */
    public static KaifuListFragment newInstance(String day) {
        KaifuListFragment fragment = new KaifuListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DAY_KEY, day);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            day = getArguments().getString(DAY_KEY);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView==null) {
            // The root view is inflated once and then reused. initViews and loadData still run on
            // every onCreateView, so the adapter is rebuilt and the data reloaded each time.
            rootView = inflater.inflate(R.layout.fragment_kaifu_list, container, false);
        }
        initViews();
        loadData();
        return rootView;
    }
    private void initViews() {
        adapter= new BaseRecyclerAdapter(false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is dismissed at once, because the reload does not drive it.
                refreshLayout.setRefreshing(false);
                if(!NetStatusReceiver.isConnected()){
                    ToastUtils.makeToast(getActivity(), getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                }else {
                    loadData();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),OrientationHelper.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        noNetTips=(TextView) rootView.findViewById(R.id.no_net_tips);
    }
    private void loadData(){
        // Responses that arrive after onDestroy are dropped by this binding.
        LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getKaifuList(lifecycle, day,new NetworkSubscriber() {
            @Override
            public void onNext(Object dataInfo) {
                onKaifuLoaded((DataInfo<List<KaifuItem>>) dataInfo);
            }
            @Override
            public void onError(Throwable e) {
                // A failed load only shows the tip. The current list is left as it is.
                if (noNetTips != null) {
                    noNetTips.setVisibility(View.VISIBLE);
                }
            }
            public void onKaifuLoaded(DataInfo<List<KaifuItem>> dataInfo) {
                if (noNetTips != null) {
                    noNetTips.setVisibility(View.GONE);
                }
                // Null data, null contents or an empty list all clear the list.
                if(dataInfo!=null&&dataInfo.getDatas()!=null&&dataInfo.getDatas().size()>0){
                    List<KaifuItem> games = dataInfo.getDatas();
                    List<ItemModule> items = new ArrayList();
                    // The header date comes from the first item's open time only.
                    items.add(new DateSectionModule(getActivity(),games.get(0).getOpenTime(),day));
                    for (KaifuItem item : games) {
                        items.add(new KaifuModule(getActivity(),item));
                    }
                    adapter.setItems(items);
                }else {
                    adapter.setItems(new ArrayList());
                }
            }
        });
    }
}
