/*
 * Wraps one Retrofit service in a lazily created singleton and turns each screen's request into a
 * call on that service. Most public methods follow one path: buildCommonParams creates a fresh map
 * of device, channel and login fields, and the method adds its own keys. The matching ApiService
 * observable then runs on the IO scheduler and delivers on the Android main thread. It is
 * optionally bound to an activity or fragment lifecycle and handed to the caller's
 * NetworkSubscriber. getHomeData and getCategoryHome instead zip several requests into one
 * combined object. The OkHttp client, Retrofit instance and service are shared state built by
 * init, which the private constructor runs once, so every caller reaches them through getInstance.
 */
package com.evrovan.yhgamebox.network;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.ActivityData;
import com.evrovan.yhgamebox.pojo.Ad;
import com.evrovan.yhgamebox.pojo.AllCategory;
import com.evrovan.yhgamebox.pojo.AutoDownLoadInfo;
import com.evrovan.yhgamebox.pojo.CategoryDetailWithList;
import com.evrovan.yhgamebox.pojo.CategoryItemData;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.DownloadRecInfo;
import com.evrovan.yhgamebox.pojo.GameGift;
import com.evrovan.yhgamebox.pojo.GameGiftList;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.Gift;
import com.evrovan.yhgamebox.pojo.GiftRestInfo;
import com.evrovan.yhgamebox.pojo.HomeAllData;
import com.evrovan.yhgamebox.pojo.HomeSlideData;
import com.evrovan.yhgamebox.pojo.HotWord;
import com.evrovan.yhgamebox.pojo.KaifuItem;
import com.evrovan.yhgamebox.pojo.NewAppInfo;
import com.evrovan.yhgamebox.pojo.NewCategoryData;
import com.evrovan.yhgamebox.pojo.OrderParms;
import com.evrovan.yhgamebox.pojo.PushCondition;
import com.evrovan.yhgamebox.pojo.RecommendGames;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.pojo.ShareData;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.pojo.TopicDetail;
import com.evrovan.yhgamebox.push.NewPushAction;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.evrovan.yhgamebox.ui.fragment.RxFragment;
import com.evrovan.yhgamebox.utils.MobileIdUtils;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.functions.Func5;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state: each call builds its own parameter map and its own observable chain,
 * so requests do not see each other's keys.
 */
public class GameApiClient {
    /**
     * Applied separately to connect, read and write, so one request can take longer than 30
     * seconds in total: a 20-second connect followed by a body that keeps arriving still succeeds.
     */
    public static final int TIMEOUT_SECONDS = 30;

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * reference to a partly constructed instance.
     */
    private static volatile GameApiClient INSTANCE;

    /**
     * Built by init and exposed through getOkHttpClient; retrofit is built on this same client, so
     * its timeouts and interceptors apply to every ApiService call.
     */
    private OkHttpClient okHttpClient;
    /**
     * Retrofit-generated implementation of ApiService; every request method below starts from one
     * of its observables, which do nothing until subscribed.
     */
    private ApiService gameService;
    private Retrofit retrofit;

    private final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The request goes out unchanged and only the response is rewritten, so this
            // interceptor alters what a cache stores, not what the server receives.
            Response orgResponse = chain.proceed(chain.request());
            String cacheControl = orgResponse.header("Cache-Control");
            // Matching uses substring search, so a combined header such as "private, no-cache"
            // also takes the rewrite branch.
            if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
                    cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0")) { //服务器默认不缓存
                return orgResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + 5000)
                        .build();
            }

            //服务器根据接口规定的缓存时间 继续缓存
            return orgResponse;
        }
    };

    /**
     * When NetStatusReceiver reports no connection, rewrites the outgoing request to "public,
     * only-if-cached" so OkHttp answers from its cache without touching the network; with no
     * cached entry OkHttp returns a synthetic 504 response instead of waiting for a timeout.
     */
    private final Interceptor offlineCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Connectivity is checked per request, so a request issued after the network returns
            // goes out normally with its original headers.
            if (!NetStatusReceiver.isConnected()) {
                request = request.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached")
                        .build();
            }
            // Proceeds with either the original or the rewritten request; the header change needs
            // a new Request from newBuilder because OkHttp requests are immutable.
            return chain.proceed(request);
        }
    };

    /**
     * Private, so getInstance is the only way to build the client, which keeps one OkHttpClient
     * and one ApiService for the whole app.
     */
    private GameApiClient() {
        // The first and only automatic run of init; any later call from outside rebuilds the
        // client, Retrofit and service.
        init();
    }

    /**
     * Builds the OkHttp client, then the Gson converter, then Retrofit and finally ApiService,
     * each step needing the one before. Because it is public, calling it again replaces all three
     * fields, and requests built after that call use the new objects.
     */
    public void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (message.startsWith("--> GET")) {
                    message = message.replace("http/1.1", "");
                }
            }

        });
        //显示接口请求日志
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        //设置拦截器到builder中
        builder.addInterceptor(httpLoggingInterceptor);
        // The client is built only after the logging interceptor is added, since changes made to
        // the builder after build() would not reach this client.
        okHttpClient = builder.build();

        //采用gson对json进行解析,可以自定义解析
        GsonConverterFactory converterFactory = GsonConverterFactory.create(new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(ResultsBean.class, new ResultBeanDeserializer())
                .create());
        // Retrofit uses the client built above, so the timeouts and logging apply. The lenient
        // Gson accepts loosely formed JSON and parses every ResultsBean through
        // ResultBeanDeserializer wherever that type appears, including inside the DataInfo lists
        // returned for getRankingList.
        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(AppConstants.baseUrl)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Service methods return rx Observables because RxJavaCallAdapterFactory is registered;
        // each observable executes its HTTP call only when subscribed, and again for every further
        // subscription.
        gameService = retrofit.create(ApiService.class);
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static GameApiClient getInstance() {
        if (INSTANCE == null) {
            synchronized (GameApiClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GameApiClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the client from the most recent init, letting other code issue raw OkHttp requests
     * with the same timeouts, logging and connection pool.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Returns a new HashMap on every call, so callers may add or overwrite keys without affecting
     * other requests; getHomeData and getCategoryHome build one map per zipped request for this
     * reason. The login keys are present only when AccountManager holds an account, so requests
     * made before login carry device and channel fields alone. HashMap gives no key order, which
     * shows in the URL builders below.
     */
    private Map<String, String> buildCommonParams() {
        Map<String, String> gameInfo = new HashMap<>();

        //0. 接约定添加IMEI
        gameInfo.put("appid", MobileIdUtils.getMobileId());

        //1. 添加系统、版本、渠道
        gameInfo.put("system", "android");
        // Fixed values: the server sees 2.2.4 and 224 regardless of the version of the installed
        // package.
        gameInfo.put("version", "2.2.4");
        gameInfo.put("versionNum", String.valueOf(224));
        gameInfo.put("app_channel", AppConstants.getChannel());
        // The same channel value goes under both app_channel and channel; getTopics,
        // getCategoryItems and getCategoryHome write channel again with the same value.
        gameInfo.put("channel", AppConstants.getChannel());

        //2. 单机游戏serventId
        gameInfo.put("single_game_id", "");

        //3. 添加和手机相关的信息
        gameInfo.put("phone_version", android.os.Build.VERSION.SDK_INT + "");
        gameInfo.put("manufacturer", android.os.Build.MANUFACTURER + "");
        gameInfo.put("brand", android.os.Build.BRAND);   //品牌
        gameInfo.put("product_type", android.os.Build.MODEL + ""); //手机型号
        // The network type is read when the map is built, so a request delayed by getPushCondition
        // reports the type from when it was scheduled.
        gameInfo.put("net_stat", NetStatusReceiver.networkType + ""); // 网络类型

        //4. 添加登录信息
        Account account = AccountManager.getInstance().getAccount();
        // gouzaiId and gouzai_id always carry the same value, and loginType is turned into text by
        // string concatenation, so a value of 3 is sent as "3".
        if (account != null) {
            gameInfo.put("openid", account.getOpenid());
            gameInfo.put("gouzaiId", account.getGouzaiId());
            gameInfo.put("gouzai_id", account.getGouzaiId());
            gameInfo.put("loginType", account.getLoginType() + "");
        }

        return gameInfo;
    }

    /**
     * Builds the URL of the in-app H5 game page: the common parameters plus gid and from go into a
     * query placed after a hash fragment. A from of "gamemenu_gift" switches the page from
     * introduce to bonus and adds innertarget=gift, so that case yields a URL containing
     * "#/bonus?" followed by the encoded pairs.
     */
    public String buildH5GameUrl(String gid, String from) {
        Map<String, String> params = buildCommonParams();
        params.put("gid", gid);
        params.put("from", from);
        String subPath = "introduce";
        if ("gamemenu_gift".equals(from)) {
            subPath = "bonus";
            params.put("innertarget", "gift");
        }
        // The query follows a '#', so it is part of the URL fragment, which browsers keep on the
        // client and do not send to the server; the page script reads it from there.
        String baseUrl = AppConstants.baseUrl + "/h5game/wap/app/index.html#/" + subPath + "?";
        StringBuilder sb = new StringBuilder(baseUrl);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=");
            try {
                // Null or empty values are written as a bare key, for example "gid=&", without
                // encoding; this guard also keeps null away from URLEncoder, which throws on it.
                if (!TextUtils.isEmpty(entry.getValue()))
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Every pair ends with '&'. The map is never empty because buildCommonParams always
            // adds entries, so the deleteCharAt below always removes a trailing '&' and never part
            // of the base URL.
            sb.append("&");
        }
        // Drops the final '&': "...?gid=12&from=list&" becomes "...?gid=12&from=list". Pair order
        // follows HashMap iteration, not the order of the put calls.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Builds a redirect URL carrying originUrl under url and gid under id, plus the common
     * parameters. Each value is percent-encoded, so an originUrl containing '?' or '&' stays a
     * single parameter. There is no null check here, so every value must be non-null:
     * URLEncoder.encode throws NullPointerException on null.
     */
    public String buildRedirectUrl(String originUrl, String gid) {
        Map<String, String> params = buildCommonParams();
        params.put("url", originUrl);
        params.put("id", gid);
        String baseUrl = AppConstants.baseUrl + "/h5game/third/redirect?";
        StringBuilder sb = new StringBuilder(baseUrl);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append("=");
            try {
                // UTF-8 is a charset every Java runtime must support, so the catch below is not
                // reached in practice; if it were, the key would be written with no value.
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Starts the history list (page 1, 12 items), 4 hot searches and 20 recommendations in
     * parallel and zips them into one HomeAllData. zip emits only after all three have answered,
     * and an error from any one ends the combined stream, so the subscriber gets either all three
     * results together or a single onError.
     */
    public void getHomeData(LifecycleTransformer<HomeAllData> component,
                            final NetworkSubscriber<HomeAllData> subscriber) {
        Map<String, String> params = buildCommonParams();
        // String.valueOf on a String returns the same text, so pno is "1" and psize "12".
        params.put("pno", String.valueOf("1"));
        params.put("psize", String.valueOf("12"));
        // Each of these three calls only creates an observable; no request is sent until zip
        // subscribes to them below.
        Observable<DataInfo<SearchResult>> recentObservable = gameService.listUserType("history", params);

        Map<String, String> hotParams = buildCommonParams();
        hotParams.put("count", "4");
        Observable<DataInfo<ArrayList<GameInfo>>> hotObservable = gameService.getHotSearch(hotParams);

        Map<String, String> recommendParams = buildCommonParams();
        recommendParams.put("psize", "20");
        Observable<DataInfo<RecommendGames>> recommendObservable = gameService.getRecommendGames(recommendParams);


        // Func3 receives its arguments in the order the observables are passed to zip, which is
        // how recent, hot and recommendation results land in the matching HomeAllData fields;
        // reordering the zip arguments means reordering these assignments.
        Observable<HomeAllData> combine = Observable.zip(recentObservable, hotObservable, recommendObservable,
                new Func3<DataInfo<SearchResult>, DataInfo<ArrayList<GameInfo>>, DataInfo<RecommendGames>, HomeAllData>() {
                    @Override
                    public HomeAllData call(DataInfo<SearchResult> recentData, DataInfo<ArrayList<GameInfo>> hotData, DataInfo<RecommendGames> dataInfo2) {
                        HomeAllData allData = new HomeAllData();
                        allData.recentData = recentData;
                        allData.hotData = hotData;
                        allData.recommendData = dataInfo2;
                        return allData;
                    }
                });
        // The chain nearly every method uses. subscribeOn(io) runs the blocking HTTP call off the
        // main thread, and unsubscribeOn(io) keeps cancellation of an in-flight call off it too.
        // observeOn(mainThread) delivers results where views can be touched, and
        // compose(component) ends the stream at the bound lifecycle event, so the subscriber is
        // not called after it.
        combine.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Binds to the fragment's DESTROY event, so results that arrive after the fragment is
     * destroyed are dropped; the transformer is held as a raw LifecycleTransformer, so compose
     * accepts it without a generic check.
     */
    public void getHotGames(RxFragment fragment, String count, final NetworkSubscriber<DataInfo<ArrayList<GameInfo>>> subscriber) {
        LifecycleTransformer component = fragment.bindUntilEvent(FragmentEvent.DESTROY);
        Map<String, String> params = buildCommonParams();
        params.put("count", count);
        gameService.getHotSearch(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Same fragment-bound flow as getHotGames with key, pno and psize added; pno and psize are
     * passed through as strings and nothing checks that they are numeric.
     */
    public void searchGamesByKey(RxFragment fragment, String key, String pno, String psize, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        LifecycleTransformer component = fragment.bindUntilEvent(FragmentEvent.DESTROY);
        Map<String, String> params = buildCommonParams();
        params.put("key", key);
        params.put("pno", pno);
        params.put("psize", psize);
        gameService.searchByKey(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Takes a ready-made transformer instead of a fragment, so any lifecycle owner can bind it;
     * classify and removerHot go to searchByType unchanged, and getClassifiedGames sends this same
     * request with those two fixed.
     */
    public void searchGamesByClassify(LifecycleTransformer<DataInfo<SearchResult>> component, String key, String pno, String psize, String classify, String removerHot, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("key", key);
        params.put("pno", pno);
        params.put("psize", psize);
        params.put("classify", classify);
        params.put("removerHot", removerHot);
        gameService.searchByType(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * A null fragment sends the request without lifecycle binding, so the subscriber is called
     * even if no screen is left to show the result; otherwise the stream stops at the fragment's
     * DESTROY event.
     */
    public void getGameDetail(RxFragment fragment, String id, final NetworkSubscriber<DataInfo<GameInfo>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("id", id);
        if (fragment == null) {
            gameService.getGameDetail(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            LifecycleTransformer component = fragment.bindUntilEvent(FragmentEvent.DESTROY);
            gameService.getGameDetail(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(component)
                    .subscribe(subscriber);
        }
    }

    /**
     * Activity overload: the stream stops at the activity's DESTROY event, and activity must not
     * be null because bindUntilEvent is called on it directly.
     */
    public void getGameDetail(BaseActivity activity, String id, final NetworkSubscriber<DataInfo<GameInfo>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("id", id);
        LifecycleTransformer component = activity.bindUntilEvent(ActivityEvent.DESTROY);
        gameService.getGameDetail(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Builds its own map instead of using buildCommonParams. The request carries only the device
     * id, system, version and channel, with openid, gouzaiId and loginType present but blank
     * whatever account is stored. It goes to createUser.
     */
    public void getUserInfo(final LifecycleTransformer<DataInfo<Account>> component, final NetworkSubscriber<DataInfo<Account>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", MobileIdUtils.getMobileId());
        params.put("system", "android");
        params.put("version", "2.2.4");
        params.put("app_channel", AppConstants.getChannel());
        params.put("openid", "");
        params.put("gouzaiId", "");
        params.put("loginType", "");
        // The two branches differ only in compose(component): a null component skips lifecycle
        // binding instead of being passed to compose.
        if (component == null) {
            gameService.createUser(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            gameService.createUser(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(component)
                    .subscribe(subscriber);
        }
    }

    /**
     * Same hand-built parameters as getUserInfo, with blank login fields, but sent to unbindUser;
     * a null component again means no lifecycle binding.
     */
    public void getUserProfile(final LifecycleTransformer<DataInfo<Account>> component, final NetworkSubscriber<DataInfo<Account>> subscriber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", MobileIdUtils.getMobileId());
        params.put("system", "android");
        params.put("version", "2.2.4");
        params.put("app_channel", AppConstants.getChannel());
        params.put("openid", "");
        params.put("gouzaiId", "");
        params.put("loginType", "");
        if (component == null) {
            gameService.unbindUser(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            gameService.unbindUser(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(component)
                    .subscribe(subscriber);
        }
    }

    /**
     * Starts from the common parameters, then overwrites openid, gouzaiId and loginType with those
     * of the given account, so the request describes that account even when AccountManager holds
     * another. account must not be null. A null gouzaiId is sent as an empty string, and a null
     * component skips lifecycle binding.
     */
    public void updateAccount(final LifecycleTransformer<DataInfo<Account>> component, Account account, final NetworkSubscriber<DataInfo<Account>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("openid", account.getOpenid());
        params.put("gouzaiId", account.getGouzaiId() == null ? "" : account.getGouzaiId());
        params.put("loginType", account.getLoginType() + "");
        if (component == null) {
            gameService.bindUser(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            gameService.bindUser(params)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(component)
                    .subscribe(subscriber);
        }
    }

    /**
     * The ids string is sent exactly as given; its list format is agreed between caller and
     * server, not checked here.
     */
    public void getCategoryByIds(final LifecycleTransformer<DataInfo<AllCategory>> component, String ids, final NetworkSubscriber<DataInfo<AllCategory>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("ids", ids);
        gameService.getGameTypes(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /*
     * 猜你喜欢游戏
     */
    public void getRecommendGames(RxFragment fragment, String psize, final NetworkSubscriber<DataInfo<RecommendGames>> subscriber) {
        // Fragment-bound like getHotGames, with psize as the only extra key; getHomeData sends the
        // same request with psize fixed at 20.
        LifecycleTransformer cpn = fragment.bindUntilEvent(FragmentEvent.DESTROY);
        Map<String, String> params = buildCommonParams();
        params.put("psize", psize);
        gameService.getRecommendGames(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(cpn)
                .subscribe(subscriber);
    }

    /*
     * 添加用户信息
     */
    public void collectGames(final LifecycleTransformer<DataInfo<Boolean>> component, String type, String gids, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        // type goes to addUserType as a separate argument rather than a map key, with gids under
        // ids; cancelCollect below sends the same shape to removeUserType.
        Map<String, String> params = buildCommonParams();
        params.put("ids", gids);
        gameService.addUserType(type, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    public void cancelCollect(final LifecycleTransformer<DataInfo<Boolean>> component, String type, String gids, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("ids", gids);
        gameService.removeUserType(type, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * creator and operation both go to getUserTypeOperation as separate arguments;
     * collectGamesSilently sends the identical request without a lifecycle binding.
     */
    public void collectGamesByType(final LifecycleTransformer<DataInfo<Boolean>> component, String creator, String operation, String gids, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("ids", gids);
        gameService.getUserTypeOperation(creator, operation, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * No lifecycle transformer: the subscriber receives the result even after the calling screen
     * is gone, so it must not assume a live view.
     */
    public void collectGamesSilently(String creator, String operation, String gids, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("ids", gids);
        gameService.getUserTypeOperation(creator, operation, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same request as searchGamesWithLifecycle without the binding; listUserType takes type
     * separately, as getHomeData does with "history".
     */
    public void searchGamesSilently(String type, String pno, String psize, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", pno);
        params.put("psize", psize);
        gameService.listUserType(type, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void searchGamesWithLifecycle(final LifecycleTransformer<DataInfo<SearchResult>> component, String type, String pno, String psize, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", pno);
        params.put("psize", psize);
        gameService.listUserType(type, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Sends only the common parameters, with no paging keys, so getPlayList gets no pno or psize
     * from this method.
     */
    public void getRecentGames(final LifecycleTransformer<DataInfo<SearchResult>> component, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getPlayList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /*
     * 热搜词api
     */
    public void getHotWords(RxFragment fragment, String count, final NetworkSubscriber<DataInfo<List<HotWord>>> subscriber) {
        // count is sent as text without checking; getHomeData uses the related getHotSearch with a
        // fixed count of "4".
        LifecycleTransformer cpn = fragment.bindUntilEvent(FragmentEvent.DESTROY);
        Map<String, String> params = buildCommonParams();
        params.put("count", count);
        gameService.getHotKeys(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(cpn)
                .subscribe(subscriber);
    }

    /**
     * Sent without lifecycle binding, so the outcome always reaches the subscriber; the package
     * name travels under appDetail.
     */
    public void reportAppDetail(String packageName, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("appDetail", packageName);

        gameService.postUserAppDetail(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Pages through getUserActivityList with caller-supplied pno and psize strings.
     */
    public void getGamesPaged(final LifecycleTransformer<DataInfo<SearchResult>> component, String pno, String psize, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", pno);
        params.put("psize", psize);
        gameService.getUserActivityList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * The game id is sent under id and gift_id under giftId.
     */
    public void getGift(final LifecycleTransformer<DataInfo<Gift>> component, String gid, String gift_id, final NetworkSubscriber<DataInfo<Gift>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("id", gid);
        params.put("giftId", gift_id);
        gameService.getGift(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Only common parameters are sent, so the request identifies the user solely through the login
     * keys buildCommonParams adds when an account exists.
     */
    public void getGameGifts(final LifecycleTransformer<DataInfo<ArrayList<GameGift>>> component, final NetworkSubscriber<DataInfo<ArrayList<GameGift>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getMyGifts(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    public void getGameGiftList(final LifecycleTransformer<DataInfo<GameGiftList>> component, String pno, String psize, final NetworkSubscriber<DataInfo<GameGiftList>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", pno);
        params.put("psize", psize);
        gameService.getGiftList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Sends only the common parameters to clearGifts; no gift ids are passed.
     */
    public void receiveAllGifts(final LifecycleTransformer<DataInfo<Boolean>> component, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.clearGifts(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * giftId travels under the key id, the same key getGameDetail uses for a game id.
     */
    public void getGameGift(final LifecycleTransformer<DataInfo<GameGift>> component, String giftId,  final NetworkSubscriber<DataInfo<GameGift>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("id", giftId);
        gameService.getGameGift(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * platId comes from AppConstants.getPlat, and channelId repeats the channel already sent as
     * app_channel and channel.
     */
    public void getNewAppInfo(final LifecycleTransformer<DataInfo<NewAppInfo>> component, final NetworkSubscriber<DataInfo<NewAppInfo>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("platId", AppConstants.getPlat());
        params.put("channelId", AppConstants.getChannel());
        gameService.getAppNewVersion(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Maps arguments to server keys that differ from their names: orderType goes under
     * channelCode, representId under accessPlatform and orderNo under thirdOrderId. orderChannel
     * is always "3". There is no lifecycle binding, so the order result always reaches the
     * subscriber.
     */
    public void createOrder(String productId, String payVersion, String orderAmount, String orderTime, String productName, String orderType, String signType, String representId, String orderNo, String custom, final NetworkSubscriber<DataInfo<OrderParms>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("productId", productId);
        params.put("payVersion", payVersion);
        params.put("orderAmount", orderAmount);
        params.put("orderTime", orderTime);
        params.put("productName", productName);
        params.put("channelCode", orderType);
        params.put("signType", signType);
        params.put("accessPlatform", representId);
        params.put("thirdOrderId", orderNo);
        params.put("orderChannel", "3");
        // custom is added only when non-empty and is percent-encoded before Retrofit sees it, so
        // "a b" becomes "a+b"; because encode starts as the original text, a failed encoding would
        // send custom unchanged.
        if(!TextUtils.isEmpty(custom)){
            String encode = custom;
            try {
                encode = URLEncoder.encode(custom, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("otherInfo", encode);
        }
        gameService.createOrder(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Parameters are captured now, before the delay, so account and network fields describe the
     * moment of this call rather than when the request is sent.
     */
    public void getPushCondition(String msgId, final NetworkSubscriber<DataInfo<PushCondition>> subscriber) {
        final Map<String, String> params = buildCommonParams();
        params.put("messageId", msgId);
        // Delay the request by a random 1..120 seconds
        Observable.timer(1 + new Random().nextInt(120), TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Runs in the timer callback on RxJava's computation scheduler, where
                        // timer emits by default. The request then moves to IO and delivers on the
                        // main thread. Neither the timer nor the request is bound to a lifecycle.
                        gameService.getPushCondition(params)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(subscriber);
                    }
                });
    }

    /**
     * Always asks for 5 slides; count is written as String.valueOf(5), which is "5".
     */
    public void getHomeSlides(final LifecycleTransformer<DataInfo<List<HomeSlideData>>> component, final NetworkSubscriber<DataInfo<List<HomeSlideData>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("count", String.valueOf(5));
        gameService.getHomeSlides(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Requests 20 topics; the channel key is written again with the value buildCommonParams
     * already set, and getCategoryHome sends these same parameters for its topic list.
     */
    public void getTopics(final LifecycleTransformer<DataInfo<List<Topic>>> component, final NetworkSubscriber<DataInfo<List<Topic>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("size", "20");
        params.put("channel", AppConstants.getChannel());
        gameService.getTopicList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * topicId goes to getTopicDetail as a separate argument, not as a map key.
     */
    public void getTopicDetail(final LifecycleTransformer<DataInfo<TopicDetail>> component, String topicId, final NetworkSubscriber<DataInfo<TopicDetail>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getTopicDetail(topicId, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /*
    提交意见反馈
     */
    public void submitFeedback(String content, String qq, String game_name, String game_id, final NetworkSubscriber<DataInfo<Void>> subscriber) {
        // The qq argument is sent under tel. The game name and id are added only when non-empty,
        // and imei repeats the device id already sent as appid.
        Map<String, String> params = buildCommonParams();
        params.put("content", content);
        params.put("tel", qq);

        if (!TextUtils.isEmpty(game_name))
            params.put("gameName", game_name);
        if (!TextUtils.isEmpty(game_id))
            params.put("game_id", game_id);
        params.put("imei", MobileIdUtils.getMobileId());

        gameService.sendFeedback(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * action is passed to listCategory separately, as getCategoryHome does with classify,
     * collection and style.
     */
    public void getCategoryItems(String action, final LifecycleTransformer<DataInfo<List<CategoryItemData>>> component, final NetworkSubscriber<DataInfo<List<CategoryItemData>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("channel", AppConstants.getChannel());
        gameService.listCategory(action, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Zips five requests into one NewCategoryData: 20 topics, 6 collections, 16 classifications,
     * 20 styles and ads for position classify. Like getHomeData it emits once all five have
     * answered, and an error from any one ends the whole result.
     */
    public void getCategoryHome(final LifecycleTransformer<NewCategoryData> component,final  NetworkSubscriber<NewCategoryData> subscriber) {
        Map<String, String> topicParams = buildCommonParams();
        topicParams.put("size", "20");
        topicParams.put("channel", AppConstants.getChannel());
        Observable<DataInfo<List<Topic>>> topicOb = gameService.getTopicList(topicParams);

        Map<String, String> classifyparams = buildCommonParams();
        classifyparams.put("size", "16");
        classifyparams.put("channel", AppConstants.getChannel());
        Observable<DataInfo<List<CategoryItemData>>> classifyOb = gameService.listCategory("classify", classifyparams);

        Map<String, String> collectionParams = buildCommonParams();
        collectionParams.put("size", "6");
        collectionParams.put("channel", AppConstants.getChannel());
        Observable<DataInfo<List<CategoryItemData>>> collectOb = gameService.listCategory("collection", collectionParams);

        Map<String, String> styleParams = buildCommonParams();
        styleParams.put("size", "20");
        styleParams.put("channel", AppConstants.getChannel());
        Observable<DataInfo<List<CategoryItemData>>> styleOb = gameService.listCategory("style", styleParams);

        Map<String, String> adParams = buildCommonParams();
        adParams.put("pos", "classify");
        Observable<DataInfo<List<Ad>>> adOb = gameService.getAds(adParams);

        // The order here is topics, collections, classifications, styles, ads, which is why
        // listDataInfo2 fills collectionList and listDataInfo3 fills classifyList even though
        // classifyOb was built first.
        Observable<NewCategoryData> combine = Observable.zip(
                topicOb,
                collectOb,
                classifyOb,
                styleOb,
                adOb,
                new Func5<DataInfo<List<Topic>>, DataInfo<List<CategoryItemData>>, DataInfo<List<CategoryItemData>>, DataInfo<List<CategoryItemData>>, DataInfo<List<Ad>>, NewCategoryData>() {
                    @Override
                    public NewCategoryData call(DataInfo<List<Topic>> listDataInfo, DataInfo<List<CategoryItemData>> listDataInfo2, DataInfo<List<CategoryItemData>> listDataInfo3, DataInfo<List<CategoryItemData>> listDataInfo4, DataInfo<List<Ad>> listDataInfo5) {
                        NewCategoryData res = new NewCategoryData();

                        // Each null check leaves the matching field at its default when a source
                        // emitted null, so one missing response does not throw a
                        // NullPointerException inside the zip function.
                        if (listDataInfo != null)
                            res.topicList = listDataInfo.getDatas();

                        if (listDataInfo2 != null)
                            res.collectionList = listDataInfo2.getDatas();

                        if (listDataInfo3 != null)
                            res.classifyList = listDataInfo3.getDatas();

                        if (listDataInfo4 != null)
                            res.styleList = listDataInfo4.getDatas();

                        if (listDataInfo5 != null)
                            res.adList = listDataInfo5.getDatas();

                        return res;
                    }
                });

        combine.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * get ads info
     */
    public void getAds(String position, final LifecycleTransformer<DataInfo<List<Ad>>> component, NetworkSubscriber<DataInfo<List<Ad>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pos", position);
        // nextInt(100000) gives 0 to 99999, so the query varies from call to call and a cache
        // keyed on the full URL is unlikely to return an earlier ad response; the ad request in
        // getCategoryHome has no such key.
        params.put("_random", "" + new Random().nextInt(100000));
        gameService.getAds(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * ids are forwarded to isStoreExist with no lifecycle binding, so the result always reaches
     * the subscriber.
     */
    public void deleteMessages(String ids, final NetworkSubscriber<DataInfo<Boolean>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("ids", ids);
        gameService.isStoreExist(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The game id travels under gameId, not under id as in getGameDetail.
     */
    public void getShareData(final LifecycleTransformer<DataInfo<ShareData>> component, String id, final NetworkSubscriber<DataInfo<ShareData>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("gameId", id);
        gameService.getShareData(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * type and name go to getCategoryDetail as separate arguments and pno as a map key; no psize
     * is sent.
     */
    public void getCategoryDetail(String type, String name, String pno, final LifecycleTransformer<DataInfo<CategoryDetailWithList>> component, final NetworkSubscriber<DataInfo<CategoryDetailWithList>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", pno);
        gameService.getCategoryDetail(type, name, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Sends only common parameters to getUserId and delivers its DataInfo<String> bound to the
     * given lifecycle.
     */
    public void getAppConfig(final LifecycleTransformer<DataInfo<String>> component, final NetworkSubscriber<DataInfo<String>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getUserId(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * A null nick or avator is sent as an empty string rather than omitted. Thread switching is
     * delegated to ThreadTransformer instead of the inline scheduler calls and is applied before
     * the lifecycle transformer, as in the other methods.
     */
    public void updateProfile(final LifecycleTransformer<DataInfo<String>> component, String nick, String avator, final NetworkSubscriber<DataInfo<String>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("nick", nick == null ? "" : nick);
        params.put("avator", avator == null ? "" : avator);
        gameService.uploadUserInfo(params)
                .compose(new ThreadTransformer())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * The list items go through ResultBeanDeserializer registered in init; results arrive on the
     * main thread until the lifecycle ends.
     */
    public void getRankingList(final LifecycleTransformer<DataInfo<List<ResultsBean>>> component, final NetworkSubscriber<DataInfo<List<ResultsBean>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getIndexMixList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Returns the bare service observable, with no schedulers and no lifecycle. Nothing is sent
     * until it is subscribed, and each subscription sends a new request. The caller must choose
     * threads, since subscribing on the main thread would run the network call there, which
     * Android rejects.
     */
    public Observable<DataInfo<List<ResultsBean>>> getRankingObservable() {
        Map<String, String> params = buildCommonParams();
        return gameService.getIndexMixList(params);
    }

    /**
     * int paging values are converted by string concatenation, so pno 2 and psize 10 are sent as
     * "2" and "10".
     */
    public void getActivities(final LifecycleTransformer<DataInfo<ActivityData>> component, final int pno, int psize, final NetworkSubscriber<DataInfo<ActivityData>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", "" + pno);
        params.put("psize", "" + psize);
        gameService.getActivityList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Fixed to the first page of two items for a single game; gid goes through string
     * concatenation, so a null gid is sent as the text null.
     */
    public void getGameActivities(final LifecycleTransformer<DataInfo<ActivityData>> component, String gid, final NetworkSubscriber<DataInfo<ActivityData>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("pno", "1");
        params.put("psize", "2");
        params.put("gameId", "" + gid);
        gameService.getActivityList(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }


    /**
     * 获取分类下的游戏
     */
    public void getClassifiedGames(final LifecycleTransformer<DataInfo<SearchResult>> component, String pno, String psize, final NetworkSubscriber<DataInfo<SearchResult>> subscriber) {
        // The same request as searchGamesByClassify, but without key and with classify and
        // removerHot fixed.
        Map<String, String> params = buildCommonParams();
        params.put("pno", pno);
        params.put("psize", psize);
        params.put("classify", "20");
        params.put("removerHot", "1");
        gameService.searchByType(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * 获取开服列表
     */
    public void getKaifuList(final LifecycleTransformer<DataInfo<List<KaifuItem>>> component, String type, final NetworkSubscriber<DataInfo<List<KaifuItem>>> subscriber) {
        // type goes to listKaifu as a separate argument; the map holds only the common parameters.
        Map<String, String> params = buildCommonParams();
        gameService.listKaifu(type, params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * loginType "4" overwrites any loginType that buildCommonParams took from a stored account.
     * The argument named gouzaiId is sent under tel together with code to getTelLogin.
     */
    public void loginByCode(final LifecycleTransformer<DataInfo<Account>> component, String gouzaiId, String Code, final NetworkSubscriber<DataInfo<Account>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("loginType", "4");
        params.put("tel", gouzaiId);
        params.put("code", Code);
        gameService.getTelLogin(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Sends tel and code to getTelBind; loginType keeps whatever buildCommonParams set, or is
     * absent when no account is stored.
     */
    public void loginByTel(final LifecycleTransformer<DataInfo<Account>> component, String tel, String code, final NetworkSubscriber<DataInfo<Account>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("tel", tel);
        params.put("code", code);
        gameService.getTelBind(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Sends only tel to getTelUnbind, and the subscriber receives the reply typed as
     * DataInfo<Account>.
     */
    public void requestVerifyCode(final LifecycleTransformer<DataInfo<Account>> component, String tel, final NetworkSubscriber<DataInfo<Account>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("tel", tel);
        gameService.getTelUnbind(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * Sends tel with type "login" to sendCode; the reply is typed as DataInfo<String>.
     */
    public void requestLoginSms(final LifecycleTransformer<DataInfo<String>> component, String tel, final NetworkSubscriber<DataInfo<String>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("tel", tel);
        params.put("type", "login");
        gameService.sendCode(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * giftId goes through string concatenation, so a null value is sent as the text null.
     */
    public void getGiftRestInfo(final LifecycleTransformer<DataInfo<GiftRestInfo>> component, String giftId, final NetworkSubscriber<DataInfo<GiftRestInfo>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("id", giftId + "");
        gameService.getGiftRest(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * The game id is sent under gid to getSingleGameDetail.
     */
    public void getAutoDownloadInfo(LifecycleTransformer<DataInfo<AutoDownLoadInfo>> component, String gid, NetworkSubscriber<DataInfo<AutoDownLoadInfo>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("gid", gid);
        gameService.getSingleGameDetail(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * The game id is sent under gid to getFirstUserRecommend, and the reply is a list of
     * DownloadRecInfo.
     */
    public void getDownloadRecords(LifecycleTransformer<DataInfo<List<DownloadRecInfo>>> component, String gid, NetworkSubscriber<DataInfo<List<DownloadRecInfo>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("gid", gid);
        gameService.getFirstUserRecommend(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(component)
                .subscribe(subscriber);
    }

    /**
     * No lifecycle binding, so the count reaches the subscriber even after the screen that asked
     * has closed.
     */
    public void getUnreadCount(NetworkSubscriber<DataInfo<Integer>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getMobileGameShow(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * packageName is fixed text, not read at runtime. registerId goes under accessToken and
     * pushType under pushPlatform.
     */
    public void registerPush(String pushType, String registerId, NetworkSubscriber<DataInfo<Object>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("packageName", "com.evrovan.yhgamebox");
        params.put("accessToken", registerId);
        params.put("pushPlatform", pushType);
        gameService.addPushAccess(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends msgId to clickPush with the same fixed packageName as registerPush.
     */
    public void ackPushMessage(String msgId, NetworkSubscriber<DataInfo<Object>> subscriber) {
        Map<String, String> params = buildCommonParams();
        params.put("packageName", "com.evrovan.yhgamebox");
        params.put("msgId", msgId);
        gameService.clickPush(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only the common parameters to getSpecifiedPageRecommend and delivers the push actions
     * without lifecycle binding.
     */
    public void getPushActions(NetworkSubscriber<DataInfo<List<NewPushAction>>> subscriber) {
        Map<String, String> params = buildCommonParams();
        gameService.getSpecifiedPageRecommend(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
