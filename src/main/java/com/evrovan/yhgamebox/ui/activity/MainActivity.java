/*
 * Hosts four bottom-tab fragments and switches between them by hiding every fragment, then showing
 * the chosen one, or adding it first, with transactions that allow state loss. onCreate registers
 * on RxBus, restores the saved tab index, gets the fragments back from the FragmentManager by tag
 * after recreation, and then selects the tab through the navigation bar. Bus events can switch
 * tabs. Once main data has loaded, a bus event also fetches push actions and dispatches the first
 * one, unless the launch intent carries auto-download info. The fragment helpers reach the
 * FragmentManager through a static weak reference to the latest instance. Back must be pressed
 * twice within the interval to finish.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.download.DownloadListenerPublisher;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Ad;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.push.NewPushAction;
import com.evrovan.yhgamebox.push.PushActionHandler;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.stat.StatTracker;
import com.evrovan.yhgamebox.ui.fragment.AllGameFragment;
import com.evrovan.yhgamebox.ui.fragment.HomeFragment;
import com.evrovan.yhgamebox.ui.fragment.MineFragment;
import com.evrovan.yhgamebox.ui.fragment.UriSelectionListener;
import com.evrovan.yhgamebox.ui.fragment.WelfareFragment;
import com.evrovan.yhgamebox.ui.view.AdSplashLoader;
import com.evrovan.yhgamebox.ui.view.NavigationBar;
import com.evrovan.yhgamebox.ui.web.WebPageActivity;
import com.evrovan.yhgamebox.utils.GameNavigationUtils;
import com.evrovan.yhgamebox.utils.Md5Utils;
import com.evrovan.yhgamebox.utils.PreferenceUtils;
import com.evrovan.yhgamebox.utils.StorageUtils;
import com.evrovan.yhgamebox.utils.ToastUtils;
import com.evrovan.yhgamebox.utils.UpdateHelper;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 主页面
 *
 */
public class MainActivity extends BaseActivity implements UriSelectionListener {
    private static final String TAG = "MainActivity";
    /**
     * 当前选择的tab：主页、福利、分类、我的
     */
    private int currentTab = 0;

    /**
     * Each tab fragment field stays null until initFragments or showTab assigns it. After
     * recreation, findFragmentByTag returns null for a tab that was never added, and showTab then
     * creates a fresh instance.
     */
    private HomeFragment homeFragment;
    private WelfareFragment welfareFragment;
    private AllGameFragment categoryFragment;
    private MineFragment mineFragment;

    /**
     * Upper bound, exclusive, for the tab indices that changeTab accepts.
     */
    private static final int TAB_COUNT = 4;

    /**
     * 记住上次选择的tab
     */
    private static final String KEY_CURRENT_TAB = "current_tab";

    private BroadcastReceiver receiver;
    private NavigationBar navigationBar;
    /**
     * Null until showAd first inflates the ad box. Being non-null is what keeps later showAd calls
     * from inflating it again.
     */
    ViewStub adStub;

    /**
     * 退出两次操作间隔的时间
     */
    private int backPressInterval = 2000;
    /**
     * 上一次按back的时间
     */
    private long lastBackPressTime = 2000;

    /**
     * Static and reassigned in every onCreate, so hideAllFragments and showFragment act on the
     * most recently created instance. They stop once that instance is collected or finishing.
     */
    private static WeakReference<MainActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initNavigation. Its selectTab call reaches hideAllFragments and
        // showFragment, which dereference this reference.
        activityRef = new WeakReference<MainActivity>(this);

        setContentView(R.layout.activity_main);

        // Covers the intent that launched the activity. onNewIntent repeats the check for intents
        // delivered to an existing instance.
        startAutoDownloadIfNeeded(getIntent());

        // Bus events reach onMainDataLoaded and changeTab only between this registration and the
        // unregister call in onDestroy.
        RxBus.get().register(this);

        //记住之前所选择的tab
        restoreCurrentTab(savedInstanceState);

        //初始化所要使用的fragment
        initFragments(savedInstanceState);

        // Must follow restoreCurrentTab and initFragments, because it selects currentTab at once
        // and relies on the fragment fields.
        initNavigation();

        UpdateHelper.getInstance().checkUpdate(this, false);

        SettingsPrefs.saveNewUserStatus(0);

        SettingsPrefs.saveAppStartTag(224);

        //用户启动了app，初始化下任务集合
        TasksManager.getInstance().start();

        // 加载开屏广告
        new AdSplashLoader(this);

        StatTracker.getInstance().trackShowPage("mainPage");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps returning the original launch intent, and
        // onMainDataLoaded still checks that one.
        startAutoDownloadIfNeeded(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the guide opens again each time while the flag stays true and a
        // game id is stored.
        showGameGuideIfFirstPlay();
    }

    /**
     * The flag defaults to true and the game id to empty. With no stored id, nothing is opened
     * even on a first run.
     */
    private void showGameGuideIfFirstPlay(){
        //如果是第一次玩h5游戏，则弹出游戏教程对话框,若没获取gameid，则不处理
        if(PreferenceUtils.getBoolean("is_first_play_h5", true)){
            String gameId = PreferenceUtils.getString("is_first_play_gameid", "");
            if(!TextUtils.isEmpty(gameId)){
                Intent intent = new Intent(MainActivity.this, GameGuideActivity.class);
                intent.putExtra("gameId", gameId);
                startActivity(intent);
            }
        }
    }

    /**
     * Three conditions must all hold: the extra is present, its value is non-null, and the
     * "need_auto_download" preference, default true, is set. The cast assumes the serialized value
     * is an AutoDownLoadInfo and throws ClassCastException otherwise.
     */
    private void startAutoDownloadIfNeeded(Intent intent) {
        if (intent != null && intent.hasExtra("autoDownLoadInfo")) {
            Serializable serializableAutoDownLoadInfo = intent.getSerializableExtra("autoDownLoadInfo");
            if (serializableAutoDownLoadInfo != null && PreferenceUtils.getBoolean("need_auto_download", true)) {
                AutoDownLoadInfo autoDownLoadInfo = (AutoDownLoadInfo) serializableAutoDownLoadInfo;
                Intent autoDownLoad = new Intent(this,AutoDownLoadActivity.class);
                autoDownLoad.putExtra("autoDownLoadInfo",autoDownLoadInfo);
                startActivity(autoDownLoad);
            }
        }
    }

    /**
     * 主页面加载完是做一些其他同步异步操作
     */
    @Subscribe(tags = {
            @Tag("tag_main_data_loaded")
    }, thread = EventThread.MAIN_THREAD)
    public void onMainDataLoaded(Object data) {
        // When the intent holds non-null auto-download info, push actions are not fetched. Only
        // the channel-open flag is saved.
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("autoDownLoadInfo")) {
            Serializable serializableAutoDownLoadInfo = intent
                    .getSerializableExtra("autoDownLoadInfo");
            if(serializableAutoDownLoadInfo != null){
                SettingsPrefs.saveOpenPageByChannel(true);
                return;
            }
        }
        // Every outcome saves the channel-open flag as true: an error, a response with no action,
        // or a dispatched action.
        GameApiClient.getInstance().getPushActions(new NetworkSubscriber<DataInfo<List<NewPushAction>>>() {
            @Override
            public void onNext(DataInfo<List<NewPushAction>> result) {
                handlePushResult(result);
            }

            @Override
            public void onError(Throwable e) {
                SettingsPrefs.saveOpenPageByChannel(true);
            }

            public void handlePushResult(DataInfo<List<NewPushAction>> result) {
                // Acts only when the code is 10000 and the list has at least one entry, and
                // dispatches only the first entry. For example, a list of three actions dispatches
                // index 0 alone.
                if (result != null && result.getCode() == 10000 && result.getDatas() != null && result.getDatas().size() > 0) {
                    NewPushAction pushAction = result.getDatas().get(0);
                    if (pushAction != null) {
                        PushActionHandler.dispatchPushAction(MainActivity.this, pushAction);
                    }
                }
                SettingsPrefs.saveOpenPageByChannel(true);

            }
        });
    }

    /**
     * 记住切换前的tab
     */
    private void restoreCurrentTab(Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, which falls back to the first tab.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
        }
    }

    /**
     * 初始化所要使用的fragment
     */
    private void initFragments(Bundle savedInstanceState) {
        // A fresh start creates all four fragments, but none is attached until showFragment adds
        // it under its TAG. That tag is what the recreation branch looks up.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            welfareFragment = new WelfareFragment();
            categoryFragment = new AllGameFragment();
            mineFragment = new MineFragment();
        } else {
            //activity重建时，从FragmentManager中取回已有的fragment
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
            welfareFragment = (WelfareFragment) getSupportFragmentManager().findFragmentByTag(WelfareFragment.TAG);
            categoryFragment = (AllGameFragment) getSupportFragmentManager().findFragmentByTag(AllGameFragment.TAG);
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(MineFragment.TAG);
        }
    }

    /**
     * 初始化 底部tab
     */
    private void initNavigation() {
        navigationBar = (NavigationBar) findViewById(R.id.navigation);
        // Callbacks flagged setDefault are ignored. Only user-driven ones switch the tab, and they
        // pass false so the bar is not told again.
        navigationBar.setOnNavigationListener(new NavigationBar.OnNavigationListener() {
            @Override
            public void onNavigationSelected(int tabIndex, boolean setDefault) {
                if (!setDefault) {
                    selectTab(tabIndex, false);
                }
            }
        });
        // Passes true so the bar also shows the restored or default tab.
        selectTab(currentTab, true);
    }

    /**
     * 选择底部tab
     * @param i tab index
     * @param notifyNavigation 是否通知导航更新ui（主页、福利、分类、我的）
     */
    private void selectTab(int i, boolean notifyNavigation) {
        showTab(i);
        // navigationBar is null only before initNavigation assigns it.
        if (notifyNavigation && navigationBar != null) {
            navigationBar.setDefault(i);
        }
        currentTab = i;
    }

    /**
     * Each case builds its fragment lazily, hides all fragments, shows the chosen one, and reports
     * the tab to both trackers. The first selection made in onCreate is therefore reported too.
     */
    private void showTab(int index) {
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                hideAllFragments();
                showFragment(homeFragment, HomeFragment.TAG);
                PingBackReporter.getInstance().reportTabClick("bottomtab", "hometab");
                StatTracker.getInstance().trackMainBottomTabClick("hometab");
                break;
            case 1:
                if(welfareFragment == null){
                    welfareFragment = new WelfareFragment();
                }
                hideAllFragments();
                showFragment(welfareFragment,WelfareFragment.TAG);
                PingBackReporter.getInstance().reportTabClick("bottomtab", "welfaretab");
                StatTracker.getInstance().trackMainBottomTabClick("welfaretab");
                break;
            case 2:
                if (categoryFragment == null) {
                    categoryFragment = new AllGameFragment();
                }
                //先隐藏所有的，避免出现重叠
                hideAllFragments();
                //显示相对应的fragment
                showFragment(categoryFragment, AllGameFragment.TAG);
                PingBackReporter.getInstance().reportTabClick("bottomtab", "categorytab");
                StatTracker.getInstance().trackMainBottomTabClick("categorytab");
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                hideAllFragments();
                showFragment(mineFragment, MineFragment.TAG);
                PingBackReporter.getInstance().reportTabClick("bottomtab", "minetab");
                StatTracker.getInstance().trackMainBottomTabClick("minetab");

                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the referenced activity is gone or finishing. Each existing fragment is
     * hidden in its own transaction, and commitAllowingStateLoss lets this run after
     * onSaveInstanceState without throwing.
     */
    private void hideAllFragments() {
        MainActivity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            return;
        }
        if (homeFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().hide(homeFragment).commitAllowingStateLoss();
        }

        if (welfareFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().hide(welfareFragment).commitAllowingStateLoss();
        }

        if (categoryFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().hide(categoryFragment).commitAllowingStateLoss();
        }
        if (mineFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().hide(mineFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Adds the fragment with its tag only if it is not yet added, so it is never attached twice. A
     * separate transaction then shows it in case it was hidden earlier.
     */
    private void showFragment(Fragment fragment, String tag) {
        MainActivity activity = activityRef.get();
        if(activity == null || activity.isFinishing() || fragment == null){
            return;
        }
        if (!fragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, tag).commitAllowingStateLoss();
        }
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * 切换底部tab
     */
    @Subscribe(tags = {
            @Tag("tag_change_tab")
    }, thread = EventThread.MAIN_THREAD)
    public void changeTab(Integer tab) {
        // Only 0 to TAB_COUNT - 1 (0, 1, 2, 3) are accepted, and selecting the current tab again is
        // ignored.
        if (tab >= 0 && tab < TAB_COUNT && tab != currentTab) {
            // Passes true so the bar reflects a tab change requested from outside it.
            selectTab(tab, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back by restoreCurrentTab when the activity is recreated.
        outState.putInt(KEY_CURRENT_TAB, currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUriSelected(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        // The inherited backPressListener gets the first chance. The exit logic runs only when
        // there is no listener or it returns false.
        if (backPressListener == null || !backPressListener.handleBackPressed()) {
            handleBackPress();
        }
    }

    /**
     * 处理点击Back按钮
     */
    private void handleBackPress() {
        //2次点击间隔不超过2s时退出
        if (lastBackPressTime == 2000 || backPressInterval < System.currentTimeMillis() - lastBackPressTime) {
            //第一次按退出键
            ToastUtils.makeToast(getBaseContext(), "再按一次退出狗仔游戏", Toast.LENGTH_SHORT).show();
        } else {
            // The first press always shows the toast, because lastBackPressTime still holds its
            // start value of 2000. For presses at t and t+1500 ms, the gap 1500 is not above 2000,
            // so the second press finishes. At t+2500 the gap exceeds 2000 and the toast shows
            // again.
            finish();
        }
        // Recorded on every press, whether it toasted or finished.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the session ended before reporting usage time.
        GameBoxApp.getInstance().sessionEnded = true;
        GameBoxApp.getInstance().reportUsageTime(true, false);
        RxBus.get().unregister(this);
        //退出app，就停止任务
        TasksManager.getInstance().release();
        DownloadListenerPublisher.getInstance().clearAll();//清除下监听回调
        // Listeners are cleared first, then every download task in FileDownloader is paused.
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Effective only on the first call, since adStub is set here. The image is read from the
     * splash directory under the MD5 hex of ad.getPic(). If that file cannot be decoded,
     * decodeFile returns null and the ImageView shows nothing.
     */
    public void showAd(final Ad ad){
        if(adStub == null){
            adStub = (ViewStub) findViewById(R.id.ad_box);
            final View adView = adStub.inflate();
            adView.findViewById(R.id.close_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adView.setVisibility(View.GONE);
                }
            });
            ImageView showAd = (ImageView) adView.findViewById(R.id.show_main_ad);
            String path = StorageUtils.getSplashDir()+ File.separator + Md5Utils.md5Hex(ad.getPic());
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            showAd.setImageBitmap(bitmap);

            showAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click type only matters when online. "1" opens the web page in the click
                    // detail, "2" opens game detail, and "3" opens a web game by that id; any
                    // other value just gets tracked.
                    if (NetStatusReceiver.isConnected()) {
                        String clickType = ad.getClickType();

                        switch (clickType){
                            case "1":
                                Intent intent = new Intent(MainActivity.this, WebPageActivity.class);
                                intent.putExtra("url",ad.getClickDetail());
                                intent.putExtra("from","splash_ad");
                                startActivity(intent);
                                break;
                            case "2":
                                GameNavigationUtils.openGameDetailById("main_ad_dialog", (Context) MainActivity.this,
                                        ad.getClickDetail());
                                break;
                            case "3":
                                GameNavigationUtils.openWebGameById("main_ad_dialog", MainActivity.this,
                                        ad.getClickDetail());
                                break;
                            case "4":

                                break;
                        }

                        StatTracker.getInstance().trackCategoryAdClick(101, ad.getName());

                    } else {
                        ToastUtils.makeToastFromResId(MainActivity.this, R.string.string_http_data_busy,
                                Toast.LENGTH_SHORT).show();
                    }
                    // The ad box is hidden after any click, whether online or not.
                    adView.setVisibility(View.GONE);
                }
            });
        }

    }

}
