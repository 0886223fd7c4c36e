/*
 * Builds the home screen as one RecyclerView whose rows come from a HomeModuleManager that is
 * handed the adapter's item list. Three loads fill that manager: recently played history, home
 * content from HomeInfoRepository, and slides, which are fetched only when the history comes back
 * empty. Each successful load ends in updateList, which redraws the list and hides the no-net tip,
 * while a failure shows that tip only when the manager has no modules yet. Broadcast receivers and
 * RxBus subscriptions, registered in onCreate and released in onDestroy, trigger history reloads,
 * redraws after package installs or removals, unread-message checks and title-bar tip changes. The
 * first successful home-content load also posts a delayed data-loaded event over RxBus.
 */
package com.evrovan.yhgamebox.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.HomeSlideData;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.repository.HomeInfoRepository;
import com.evrovan.yhgamebox.ui.activity.KaifuActivity;
import com.evrovan.yhgamebox.ui.activity.SearchActivity;
import com.evrovan.yhgamebox.ui.activity.UserActivity;
import com.evrovan.yhgamebox.ui.adapter.BaseRecyclerAdapter;
import com.evrovan.yhgamebox.ui.main.HomeModuleManager;
import com.evrovan.yhgamebox.ui.main.HomeTitleBarHelper;
import com.evrovan.yhgamebox.ui.modules.ItemModule;
import com.evrovan.yhgamebox.ui.view.TitleBar;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeFragment extends RxFragment {

    public static final String TAG = "f";


    private View             rootView;
    private BaseRecyclerAdapter     adapter;
    private HomeModuleManager contentManager;
    private RecyclerView recyclerView;
    private TextView  noNetTips;
    private TitleBar  titleBar;
    HomeTitleBarHelper headerHelper;
    private BroadcastReceiver recentPlayedReceiver;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver messageReceiver;
    private List<ItemModule>  items;
    private SwipeRefreshLayout refreshLayout;
    private UriSelectionListener listener;
    private ImageView           loadingView;
    /**
     * Set by the first successful home-content load so the data-loaded event is posted at most
     * once per fragment instance.
     */
    boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers and the bus subscription belong to the fragment, not its view, so they outlive
        // view recreation and are released only in onDestroy through unregisterReceivers.
        registerReceivers();
        RxBus.get().register(this);
    }

    private void registerReceivers() {

        // Any recent-played broadcast reloads history with isRefreshAll false, which updates the
        // existing rows through the manager instead of rebuilding the module list.
        recentPlayedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadHistory(false);
            }
        };
        getActivity().registerReceiver(recentPlayedReceiver,
                new IntentFilter("action_notify_recent_played_changed"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them; the package name is then the URI's scheme-specific part.
        filter.addDataScheme("package");
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                        || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    Uri uri = intent.getData();
                    String pkgName = uri.getSchemeSpecificPart();
                    onPackageChanged(pkgName);
                }
            }
        };
        getActivity().registerReceiver(packageReceiver, filter);

        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // Only the new-message action leads to work; the red-node action passes the
                    // filter but is ignored.
                    switch (action) {
                        case "action_notify_new_msg_arrived":
                            checkUnreadMessages();
                            break;
                        case "action_notify_red_node_disappear":
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("action_notify_new_msg_arrived");
        messageFilter.addAction("action_notify_red_node_disappear");
        getActivity().registerReceiver(messageReceiver, messageFilter);
    }


    private void checkUnreadMessages() {
        // Returns until initViews has found the title bar, which is why initViews calls this again
        // as its last step.
        if (titleBar == null) {
            return;
        }

        // DbManager answers through its callback; a result that is not a Boolean is read as no
        // unread messages.
        DbManager.getInstance().isHaveUnreadPushMsg(new DbManager.Callback() {
            @Override
            public void onOK(Object obj) {
                boolean isHave = false;
                if (obj instanceof Boolean) {
                    isHave = (boolean) obj;
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    private void onPackageChanged(String pkgName) {
        // Only packages that match a download task known to TasksManager cause a redraw, and the
        // whole list is redrawn because the affected row is not looked up.
        TaskModel model = TasksManager.getInstance().findTaskByPkgName(pkgName);
        if (model != null) {
            if (adapter == null) {
                return;
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void unregisterReceivers() {
        // Each receiver is nulled after unregistering so a second call skips it; unregistering the
        // same Android receiver twice throws IllegalArgumentException.
        if (recentPlayedReceiver != null) {
            getActivity().unregisterReceiver(recentPlayedReceiver);
            recentPlayedReceiver = null;
        }

        if (packageReceiver != null) {
            getActivity().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }

        // Pairs with the RxBus registration in onCreate.
        RxBus.get().unregister(this);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated anew on every call, so initViews builds a new adapter and
        // manager and refreshAll reloads every source.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews();
        refreshAll(false);
        return rootView;
    }

    private void refreshAll(boolean isPullDown) {
        // The swipe spinner is cleared at once; when progress is shown at all, it is the loading
        // GIF.
        refreshLayout.setRefreshing(false);
        // History is loaded with isRefreshAll true so its result rebuilds the module list; the
        // home content load is started right after without waiting, and isPullDown is passed on to
        // the repository.
        loadHistory(true);
        loadHomeData(isPullDown);
    }

    private void initViews() {
        adapter = new BaseRecyclerAdapter(false);
        // The manager is given the adapter's own item list and this fragment; updateList never
        // hands modules to the adapter, it only notifies it.
        contentManager = new HomeModuleManager(adapter.getItems(), getActivity(), this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_content_refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.navigation_bar_text_selected,
                android.R.color.darker_gray
        );
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                if (!NetStatusReceiver.isConnected()) {
                    ToastUtils.makeToast(getActivity(), getResources().getString(
                            R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The full-screen loading GIF appears only when there is no content yet; with
                // content on screen the reload runs without it.
                if (contentManager != null && !contentManager.hasContentModules()) {
                    showLoading(true);
                }
                refreshAll(true);
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_content_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        titleBar = (TitleBar) rootView.findViewById(R.id.home_title);
        // A show state of 0 hides the title-bar tip at start; a later mobile_game_show bus event
        // can hide it too.
        if (AppConstants.mobileGameShowState == 0) {
            titleBar.hideDmTip();
        }
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onUserClick(View view) {
                Intent userCenterIntent = new Intent(getActivity(), UserActivity.class);
                startActivity(userCenterIntent);
            }

            @Override
            public void onKaifuClick(View view) {
                Intent kaifuIntent = new Intent(getActivity(), KaifuActivity.class);
                getActivity().startActivity(kaifuIntent);
            }

            @Override
            public void onSearchClick(View view) {
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
            }
        });

        // The helper is attached to the recycler view and starts from the current login state;
        // loadHistory later sets its transparency and onResume resets it.
        headerHelper = new HomeTitleBarHelper(titleBar, getActivity());
        headerHelper.attachRecyclerView(recyclerView);
        if (AccountManager.getInstance().isLoggedIn()) {
            headerHelper.setLoginStatus(true);
        } else {
            headerHelper.setLoginStatus(false);
        }

        noNetTips = (TextView) rootView.findViewById(R.id.no_net_tips);
        loadingView = (ImageView) rootView.findViewById(R.id.loading);
        // The loading animation is a GIF read from the app's assets through Glide.
        Glide.with(loadingView.getContext()).load("file:///android_asset/mainLoading.gif").into(loadingView);

        checkUnreadMessages();
    }

    /**
     * Called only from loadHistory when the history comes back empty.
     */
    private void loadSlides() {
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        GameApiClient.getInstance().getHomeSlides(lifecycle, new NetworkSubscriber<DataInfo<List<
                HomeSlideData>>>() {

            @Override
            public void onNext(DataInfo<List<HomeSlideData>> result) {
                onDataLoaded(result);
            }

            @Override
            public void onError(Throwable tr) {
                // A failed slide load leaves existing modules in place and shows the no-net tip
                // only when there is nothing to display.
                if (contentManager != null && !contentManager.hasModules()) {
                    showNoNetTips(true);
                }
            }

            protected void onDataLoaded(DataInfo<List<HomeSlideData>> result) {
                if (result == null) {
                    return;
                }

                if (result.getDatas() == null || result.getDatas().size() <= 0) {
                    return;
                }

                List<HomeSlideData> slideData = result.getDatas();
                List<HomeSlideData> newList = new ArrayList<>();
                for (int i = 0; i < slideData.size(); i++) {
                    HomeSlideData data = slideData.get(i);
                    // Example: slides of types 0, 3 and 9 keep the first two; if every slide is
                    // filtered out, the manager and the list are left untouched.
                    int type = data.getType();
                    // only slide types 0..6 are supported
                    if (type >= 0 && type <= 6) {
                        newList.add(data);
                    }
                }

                if (newList.size() > 0) {
                    contentManager.setSlides(newList);
                    updateList();
                }
            }
        });
    }

    private void loadHistory(final boolean isRefreshAll) {
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindUntilEvent(FragmentEvent.DESTROY);
        // History is always requested as page 1 with 20 items under the search key history.
        GameApiClient.getInstance().searchGamesWithLifecycle(lifecycle, "history", String.valueOf("1"),
                String.valueOf("20"), new NetworkSubscriber<DataInfo<SearchResult>>() {

                    @Override
                    public void onNext(DataInfo<SearchResult> result) {
                        onDataLoaded(result);
                    }

                    @Override
                    public void onError(Throwable tr) {
                        // Only a full refresh may show the no-net tip, and only over an empty
                        // screen; the loading GIF is hidden in both cases.
                        if (isRefreshAll) {
                            if (contentManager != null && !contentManager.hasModules()) {
                                showNoNetTips(true);
                            }
                        }

                        showLoading(false);
                    }

                    protected void onDataLoaded(DataInfo<SearchResult> result) {
                        if (result != null && result.getDatas() != null
                                && result.getDatas().getDatas() != null
                                && result.getDatas().getDatas().size() > 0) {
                            // A full refresh replaces the manager's game infos and rebuilds the
                            // list; an incremental one passes the adapter and recycler view to the
                            // manager and skips updateList.
                            if (isRefreshAll) {
                                contentManager.setGameInfos(result.getDatas().getDatas());
                                updateList();
                            } else {
                                contentManager.updateGameInfos(result.getDatas().getDatas(),
                                        adapter, recyclerView);
                            }
                            // The title bar is transparent while history exists and opaque
                            // otherwise.
                            headerHelper.setTransparent(true);
                        } else {
                            // Empty history clears the manager's game infos and falls back to
                            // loading slides.
                            headerHelper.setTransparent(false);
                            contentManager.setGameInfos(null);
                            loadSlides();
                        }
                    }
                });

    }

    private void loadHomeData(boolean isRefreshAll) {
        // The repository call runs on the IO scheduler and delivers on the main thread; the true
        // flag delays an error until already queued items are delivered, and bindToLifecycle ends
        // the subscription at the matching lifecycle event.
        HomeInfoRepository.getInstance().getHomeInfo(isRefreshAll)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .compose(bindToLifecycle())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object resp) {
                        // Only a DataInfo whose data is a non-empty List is used; any other reply
                        // is dropped and the loading GIF stays as it was.
                        if (resp != null && resp instanceof DataInfo) {
                            DataInfo info = (DataInfo) resp;
                            if (info.getDatas() != null && info.getDatas() instanceof List) {
                                List list = (List) info.getDatas();
                                if (list.size() > 0) {
                                    showLoading(false);
                                    contentManager.setResults(list);
                                    contentManager.showLoading();
                                    updateList();
                                    // The reply is cached only after it has been shown.
                                    HomeInfoRepository.getInstance().saveCache(info);

                                    // Example: the first non-empty reply sets loaded and, unless
                                    // pages open by channel, schedules tag_main_data_loaded; later
                                    // refreshes skip this step.
                                    if (!loaded) {
                                        loaded = true;
                                        if (!SettingsPrefs.isOpenPageByChannel()) {
                                            postDataLoaded();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }
                    // Same rule as the other loads: the no-net tip only over an empty screen, the
                    // loading GIF always hidden.
                    protected void handleError(Throwable tr) {
                        if (contentManager != null && !contentManager.hasModules()) {
                            showNoNetTips(true);
                        }
                        showLoading(false);
                    }
                });
    }


    /**
     * Synchronized on the fragment; it stores the manager's modules, redraws the whole list and
     * hides the no-net tip, since reaching here means a load succeeded.
     */
    private synchronized void updateList() {
        items = contentManager.getModules();
        adapter.notifyDataSetChanged();
        showNoNetTips(false);
    }

    private void showNoNetTips(boolean show) {
        if (noNetTips == null) {
            return;
        }

        if (show && noNetTips.getVisibility() != View.VISIBLE) {
            noNetTips.setVisibility(View.VISIBLE);
        } else if (!show && noNetTips.getVisibility() == View.VISIBLE) {
            noNetTips.setVisibility(View.GONE);
        }
    }

    /**
     * Null-guarded like showNoNetTips; visibility changes only when it differs from the wanted
     * state.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            return;
        }

        if (show && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (!show && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriSelectionListener; attaching to any other context fails with
        // a RuntimeException.
        if (context instanceof UriSelectionListener) {
            listener = (UriSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement" +
                    " OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its host.
        listener = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rows are redrawn each time the fragment is shown again, picking up state that changed
        // while it was hidden.
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (headerHelper != null) {
            // The title-bar helper's state is reset on every resume, after the list is redrawn.
            headerHelper.resetState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Subscribe(
            tags = {@Tag("tag_page_notify_data_set_changed")},
            thread = EventThread.MAIN_THREAD
    )
    public void refresh(String tag) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void postDataLoaded() {
        // The event is posted on the main thread 500 ms after the first load; binding until
        // DESTROY cancels the timer if the fragment is destroyed first.
        rx.Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        RxBus.get().post("tag_main_data_loaded", new Object());
                    }
                });
    }

    @Subscribe(
            tags = {@Tag("mobile_game_show")},
            thread = EventThread.MAIN_THREAD
    )
    public void onMobileGameShowChange(Integer state) {
        if (titleBar != null) {
            titleBar.hideDmTip();
        }
    }
}
