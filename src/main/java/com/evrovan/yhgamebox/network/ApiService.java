/*
 * Declares the server endpoints the app calls, as a Retrofit interface in which each method maps
 * to one relative path under "h5game/". Every method takes its query parameters as a map of
 * strings, so callers choose the parameter names and nothing here checks them. Each call returns
 * an RxJava Observable that emits a DataInfo wrapper around the typed payload, which DataUnwrapper
 * in this package can turn into the payload or an error. Placeholders such as {type}, {id} and
 * {day} are filled from the @Path arguments, so one method can reach several resources.
 */
package com.evrovan.yhgamebox.network;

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
import com.evrovan.yhgamebox.pojo.HomeSlideData;
import com.evrovan.yhgamebox.pojo.HotWord;
import com.evrovan.yhgamebox.pojo.KaifuItem;
import com.evrovan.yhgamebox.pojo.NewAppInfo;
import com.evrovan.yhgamebox.pojo.OrderParms;
import com.evrovan.yhgamebox.pojo.PushCondition;
import com.evrovan.yhgamebox.pojo.RecommendGames;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.evrovan.yhgamebox.pojo.SearchResult;
import com.evrovan.yhgamebox.pojo.ShareData;
import com.evrovan.yhgamebox.pojo.Topic;
import com.evrovan.yhgamebox.pojo.TopicDetail;
import com.evrovan.yhgamebox.push.NewPushAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface ApiService {
    @GET("h5game/user/getUserId")
    Observable<DataInfo<String>> getUserId(@QueryMap Map<String, String> params);

    @GET("h5game/user/uploadUserInfo")
    Observable<DataInfo<String>> uploadUserInfo(@QueryMap Map<String, String> params);

    @GET("h5game/ad/get")
    Observable<DataInfo<List<Ad>>> getAds(@QueryMap Map<String, String> options);

    /**
     * Each list element is a ResultsBean whose obj field depends on its type, which is the shape
     * ResultBeanDeserializer in this package parses.
     */
    @GET("h5game/index/mixlist")
    Observable<DataInfo<List<ResultsBean>>> getIndexMixList(@QueryMap Map<String, String> params);

    @GET("h5game/activity/list")
    Observable<DataInfo<ActivityData>> getActivityList(@QueryMap Map<String, String> params);

    @GET("h5game/user/tellogin")
    Observable<DataInfo<Account>> getTelLogin(@QueryMap Map<String, String> params);

    @GET("h5game/user/telbind")
    Observable<DataInfo<Account>> getTelBind(@QueryMap Map<String, String> params);

    @GET("h5game/user/telunbind")
    Observable<DataInfo<Account>> getTelUnbind(@QueryMap Map<String, String> params);

    @GET("h5game/user/sendCode")
    Observable<DataInfo<String>> sendCode(@QueryMap Map<String, String> params);

    @GET("h5game/user/gift/rest")
    Observable<DataInfo<GiftRestInfo>> getGiftRest(@QueryMap Map<String, String> params);

    @GET("h5game/game/singleDetail")
    Observable<DataInfo<AutoDownLoadInfo>> getSingleGameDetail(@QueryMap Map<String, String> params);

    @GET("h5game/game/firstUser/rec")
    Observable<DataInfo<List<DownloadRecInfo>>> getFirstUserRecommend(@QueryMap Map<String, String> params);

    /**
     * The payload is a bare Integer, not an object, so the response's data field must be a number
     * for it to parse into this type.
     */
    @GET("h5game/config/mobilegame/show")
    Observable<DataInfo<Integer>> getMobileGameShow(@QueryMap Map<String, String> params);

    @GET("h5game/recommender/specifiedPage")
    Observable<DataInfo<List<NewPushAction>>> getSpecifiedPageRecommend(@QueryMap Map<String, String> params);

    /**
     * Object as the payload type means the data field's shape is left unchecked; callers can use
     * only the code and message reliably.
     */
    @GET("h5game/pushAccess/add")
    Observable<DataInfo<Object>> addPushAccess(@QueryMap Map<String, String> params);

    @GET("h5game/push/click")
    Observable<DataInfo<Object>> clickPush(@QueryMap Map<String, String> params);
    
    /**
     * Both path segments come from the caller, so this one method reaches any user sub-resource;
     * for example, type "store" and op "isexist" resolve to "h5game/user/store/isexist", the same
     * URL as isStoreExist.
     */
    @GET("h5game/user/{type}/{op}")
    Observable<DataInfo<Boolean>> getUserTypeOperation(@Path("type") String type, @Path("op")String op, @QueryMap Map<String, String> params);

    /**
     * The type segment picks which user collection gets the entry; type "history" would resolve to
     * "h5game/user/history/add".
     */
    @GET("h5game/user/{type}/add")
    Observable<DataInfo<Boolean>> addUserType(@Path("type") String type, @QueryMap Map<String, String> params);

    /**
     * ArrayList rather than List is asked for here, so the payload is parsed into that concrete
     * class.
     */
    @GET("h5game/search/hot")
    Observable<DataInfo<ArrayList<GameInfo>>> getHotSearch(@QueryMap Map<String, String> params);

    @GET("h5game/{type}/detail/{id}")
    Observable<DataInfo<CategoryDetailWithList>> getCategoryDetail(@Path("type") String type, @Path("id") String id,
                                                          @QueryMap Map<String, String> params);

    /**
     * Mirrors addUserType; with the same type value it targets the same collection, ending in
     * "remove" instead of "add".
     */
    @GET("h5game/user/{type}/remove")
    Observable<DataInfo<Boolean>> removeUserType(@Path("type") String type, @QueryMap Map<String, String> params);

    @GET("h5game/search/key")
    Observable<DataInfo<SearchResult>> searchByKey(@QueryMap Map<String, String> params);

    /**
     * Different user collections all share the SearchResult payload type, so the server is
     * expected to return the same shape for each type.
     */
    @GET("h5game/user/{type}/list")
    Observable<DataInfo<SearchResult>> listUserType(@Path("type") String type, @QueryMap Map<String, String> params);
    @GET("h5game/search/type")
    Observable<DataInfo<SearchResult>> searchByType(@QueryMap Map<String, String> params);
	
	/**
	 * With type "topic" and the same id, getCategoryDetail builds this same URL but parses the
	 * reply as CategoryDetailWithList instead of TopicDetail.
	 */
	@GET("h5game/topic/detail/{id}")
    Observable<DataInfo<TopicDetail>> getTopicDetail(@Path("id") String id,
                                                           @QueryMap Map<String, String> params);

    @GET("h5game/game/detail")
    Observable<DataInfo<GameInfo>> getGameDetail(@QueryMap Map<String, String> params);

    /**
     * With type "topic" this resolves to "h5game/topic/list", the same URL as getTopicList,
     * although the list elements are parsed as CategoryItemData.
     */
    @GET("h5game/{type}/list")
    Observable<DataInfo<List<CategoryItemData>>> listCategory(@Path("type") String type, @QueryMap Map<String, String> params);

    @GET("h5game/user/create")
    Observable<DataInfo<Account>> createUser(@QueryMap Map<String, String> params);

    /**
     * The day goes into the URL path, not the query map, so it must not also be put into params.
     */
    @GET("h5game/kaifu/list/{day}")
    Observable<DataInfo<List<KaifuItem>>> listKaifu(@Path("day") String day, @QueryMap Map<String, String> params);

    @GET("h5game/user/bind")
    Observable<DataInfo<Account>> bindUser(@QueryMap Map<String, String> params);

    @GET("h5game/user/unbind")
    Observable<DataInfo<Account>> unbindUser(@QueryMap Map<String, String> params);

    @GET("h5game/game/type")
    Observable<DataInfo<AllCategory>> getGameTypes(@QueryMap Map<String, String> params);

    @GET("h5game/game/type/rec")
    Observable<DataInfo<RecommendGames>> getRecommendGames(@QueryMap Map<String, String> params);

    @GET("h5game/user/activity/playList")
    Observable<DataInfo<SearchResult>> getPlayList(@QueryMap Map<String, String> params);

    @GET("h5game/search/hotKey")
    Observable<DataInfo<List<HotWord>>> getHotKeys(@QueryMap Map<String, String> params);

    @POST("h5game/assist/userAppDetail")
    Observable<DataInfo<Boolean>> postUserAppDetail(@QueryMap Map<String, String> params);

    @GET("h5game/user/activity/list")
    Observable<DataInfo<SearchResult>> getUserActivityList(@QueryMap Map<String, String> params);

    @GET("h5game/user/gift/get")
    Observable<DataInfo<Gift>> getGift(@QueryMap Map<String, String> params);

    @GET("h5game/user/gift/my")
    Observable<DataInfo<ArrayList<GameGift>>> getMyGifts(@QueryMap Map<String, String> params);

    @GET("h5game/user/gift/list")
    Observable<DataInfo<GameGiftList>> getGiftList(@QueryMap Map<String, String> params);

    @GET("h5game/user/gift/clear")
    Observable<DataInfo<Boolean>> clearGifts(@QueryMap Map<String, String> params);

    @GET("h5game/user/gift/game")
    Observable<DataInfo<GameGift>> getGameGift(@QueryMap Map<String, String> params);

    @GET("h5game/assist/appNewVersion")
    Observable<DataInfo<NewAppInfo>> getAppNewVersion(@QueryMap Map<String, String> params);

    @GET("h5game/order/createOrder")
    Observable<DataInfo<OrderParms>> createOrder(@QueryMap Map<String, String> params);

    @GET("h5game/push/condition")
    Observable<DataInfo<PushCondition>> getPushCondition(@QueryMap Map<String, String> params);

    @GET("h5game/recommender/slide")
    Observable<DataInfo<List<HomeSlideData>>> getHomeSlides(@QueryMap Map<String, String> params);

    @GET("h5game/topic/list")
    Observable<DataInfo<List<Topic>>> getTopicList(@QueryMap Map<String, String> params);

    /**
     * A Void payload means only the wrapper's code and message carry information.
     */
    @GET("h5game/feedback")
    Observable<DataInfo<Void>> sendFeedback(@QueryMap Map<String, String> params);

    /**
     * Returns only a Boolean, unlike listUserType, which returns a whole SearchResult for a
     * collection.
     */
    @GET("h5game/user/store/isexist")
    Observable<DataInfo<Boolean>> isStoreExist(@QueryMap Map<String, String> params);

    @GET("h5game/share/get")
    Observable<DataInfo<ShareData>> getShareData(@QueryMap Map<String, String> params);
}
