package com.evrovan.yhgamebox.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.NewCategoryData;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.adapter.category.CategoryModuleBuilder;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.utils.DisplayUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.List;

/**
 * A four-span grid of category modules built by CategoryModuleBuilder from one home request.
 */
public class NewCategoryFragment extends RxFragment {

    public static final String TAG = "j";

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private TextView noNetTips;
    private List<ItemModule> items;
    
    CategoryModuleBuilder dataConverter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_category, container, false);

        initViews();

        loadCategories();

        return rootView;
    }

    private void loadCategories() {
        LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getCategoryHome(lifecycle, new NetworkSubscriber() {
            @Override
            public void onNext(Object newCategoryData) {
                onCategoriesLoaded((NewCategoryData) newCategoryData);
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                if (noNetTips != null) {
                    noNetTips.setVisibility(View.VISIBLE);
                }
            }

            public void onCategoriesLoaded(final NewCategoryData data) {
                if (noNetTips != null && noNetTips.getVisibility() == View.VISIBLE) {
                    noNetTips.setVisibility(View.GONE);
                }

                if (data != null) {
                    // The span lookup reads items, so items must be replaced before the adapter
                    // gets the same list. That keeps the positions in step.
                    items = dataConverter.buildModules(data);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {
        adapter = new BaseRecyclerAdapter(false);
        dataConverter = new CategoryModuleBuilder(getActivity());
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);

        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected, android.R.color.darker_gray);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isConnected()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                } else {
                    loadCategories();
                }
            }
        });

        // Four spans per row. Each module reports its own width, and 4 fills the row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Sizes come from the list held by the adapter, so the two must always be replaced
                // together.
                return items.get(position).getSpanSize();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int byteSize = params.getSpanSize();
                int byteIndex = params.getSpanIndex();
                // Only full-width rows get top spacing. It is chosen by the view's Integer tag: 4
                // gives 30dp, 3 gives 20dp, and other tags get none.
                if (byteSize == 4) {
                    Object typeObj = view.getTag();

                    if (typeObj != null) {
                        // The tag must be an Integer, or this cast throws.
                        int type = (int) typeObj;
                        if (4 == type) {
                            outRect.top = DisplayUtils.dp2px(30);
                        } else if (3 == type) {
                            outRect.top = DisplayUtils.dp2px(20);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
