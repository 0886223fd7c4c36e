/*
 * Reports named user actions to the StatService analytics library as custom key-value events. Each
 * track method builds a fresh Properties object, stores its arguments under fixed keys and sends
 * it with an event name through the shared application Context. The single instance is created
 * when the class is first loaded, and that construction stores the context.
 * GameBoxApp.getInstance() must therefore already return the application before any tracker method
 * is used.
 */
package com.evrovan.yhgamebox.stat;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.yhgamebox.GameBoxApp;
import com.tencent.stat.StatService;

import java.util.Properties;

public class StatTracker {

    /**
     * Source tags meant for the from arguments below; the tracker does not check them and reports
     * whatever string it is given.
     */
    public final static String SOURCE_HOME = "home";
    public final static String SOURCE_ACTIVITY = "activity";
    public final static String SOURCE_INSTALL_GAME = "install_game";
    public final static String SOURCE_GAME_DETAIL = "game_detail";


    /**
     * Static, assigned only in the private constructor, and holding the application object from
     * GameBoxApp, so no activity is kept alive by the tracker.
     */
    private static Context context;

    private StatTracker() {
        context = GameBoxApp.getInstance();
    }

    /**
     * Eager creation during class initialization; context has no initializer of its own, so the
     * value set by the constructor is not overwritten afterwards.
     */
    private static StatTracker INSTANCE = new StatTracker();

    public static StatTracker getInstance() {
        return INSTANCE;
    }

    public void trackPlayGame(String gameName,String from){
        // Prefixing with "" turns a null argument into the string "null". Properties is a
        // Hashtable and throws NullPointerException on a null value, and most methods below use
        // the same pattern for that reason.
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("from", "" + from);
        StatService.trackCustomKVEvent(context, "playGame", kv);
    }


    /**
     * Same keys as trackPlayGame but under the event name playInstallGame, so the two kinds of
     * launch are counted separately.
     */
    public void trackPlayInstallGame(String gameName,String from){
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("from", "" + from);
        StatService.trackCustomKVEvent(context, "playInstallGame", kv);
    }


    public void trackBannerActivityDetail(String title,String imgUrl,String url){
        // All three fields are sent even when an argument is null, each then arriving as "null".
        Properties kv = new Properties();
        kv.setProperty("title", "" + title);
        kv.setProperty("imgUrl", "" + imgUrl);
        kv.setProperty("url", "" + url);
        StatService.trackCustomKVEvent(context, "bannerActivityDetail", kv);
    }


    /**
     * @param from 来源
     * @param gameName 游戏名称
     */
    public void trackJoinQQGroup(String from,String gameName){
        // The argument order here is from first, then gameName, the reverse of trackPlayGame,
        // although the keys are the same.
        Properties kv = new Properties();
        kv.setProperty("from", "" + from);
        kv.setProperty("gameName", "" + gameName);
        StatService.trackCustomKVEvent(context, "joinQQGroup", kv);
    }


    public void trackTopicClick(String from,String title,String id){
        // The title is reported under the key name, so topic, collection, category and style
        // clicks share the keys from, name and id and differ only in event name.
        Properties kv = new Properties();
        kv.setProperty("from", "" + from);
        kv.setProperty("name", "" + title);
        kv.setProperty("id", "" + id);
        StatService.trackCustomKVEvent(context, "topicClick", kv);
    }


    /**
     * @param from 来源
     */
    public void trackCollectionClick(String from,String title,String id){
        Properties kv = new Properties();
        kv.setProperty("from", "" + from);
        kv.setProperty("name", "" + title);
        kv.setProperty("id", "" + id);
        StatService.trackCustomKVEvent(context, "collectionClick", kv);
    }

    public void trackCategoryClick(String from,String tabName,String id){
        Properties kv = new Properties();
        kv.setProperty("from", "" + from);
        kv.setProperty("name", "" + tabName);
        kv.setProperty("id", "" + id);
        StatService.trackCustomKVEvent(context, "categoryClick", kv);
    }

    public void trackStyleClick(String from,String tabName,String id){
        Properties kv = new Properties();
        kv.setProperty("from", "" + from);
        kv.setProperty("name", "" + tabName);
        kv.setProperty("id", "" + id);
        StatService.trackCustomKVEvent(context, "styleClick", kv);
    }




    public void trackCategoryMoreClick(String moreBtnPos){
        // The button position string is reported as given; a null value arrives as "null".
        Properties kv = new Properties();
        kv.setProperty("moreBtnPos", "" + moreBtnPos);
        StatService.trackCustomKVEvent(context, "categoryMoreClick", kv);
    }



    public void trackShare(String gameName,String shareUrl,String platform,String from){
        // These keys are lowercase (gamename, shareurl), unlike gameName elsewhere, so reports
        // must read them as spelled here.
        Properties kv = new Properties();
        kv.setProperty("gamename", "" + gameName);
        kv.setProperty("shareurl", "" + shareUrl);
        kv.setProperty("platform", "" + platform);
        kv.setProperty("from", "" + from);
        StatService.trackCustomKVEvent(context, "share", kv);
    }


    public void trackOpenShareDialog(String from){
        Properties kv = new Properties();
        kv.setProperty("from", "" + from);
        StatService.trackCustomKVEvent(context, "openShareDialog", kv);
    }




    public void trackMsgNotificationClick(String msgTitle){
        Properties kv = new Properties();
        kv.setProperty("msgTitle", "" + msgTitle);
        StatService.trackCustomKVEvent(context, "msgNotificationClick", kv);
    }


    public void trackCategoryAdClick(int position,String msgTitle){
        // The int position becomes text through "" + position, so 3 is sent as "3". The title is
        // stored without that prefix, so it must not be null, since Properties rejects null
        // values.
        Properties kv = new Properties();
        kv.setProperty("position", "" + position);
        kv.setProperty("name", msgTitle);
        StatService.trackCustomKVEvent(context, "categoryAdClick", kv);
    }



    public void trackHomeWebPage(String title, String url) {
        // The home and activity web page events carry identical title and url keys; only the event
        // name records where the page was opened.
        Properties kv = new Properties();
        kv.setProperty("title", ""+title);
        kv.setProperty("url", ""+url);
        StatService.trackCustomKVEvent(context, "homeWebPage", kv);
    }


    public void trackActivityWebPage(String title, String url) {
        Properties kv = new Properties();
        kv.setProperty("title", ""+title);
        kv.setProperty("url", ""+url);
        StatService.trackCustomKVEvent(context, "activityWebPage", kv);
    }

    public void trackHomeGameDetail(String gameName,String gameid) {
        // The id key is the lowercase gameid here and in trackActivityGameDetail and the GamePlay
        // events, but gameId in the big-picture and auto events.
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        kv.setProperty("gameid", ""+gameid);
        StatService.trackCustomKVEvent(context, "homeGameDetail", kv);
    }

    public void trackActivityGameDetail(String gameName,String gameid) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        kv.setProperty("gameid", ""+gameid);
        StatService.trackCustomKVEvent(context, "activityGameDetail", kv);
    }


    public void trackHomeDownload(String gameName,String action){
        // action names the download step. trackGameDownload adds a from key, while the home,
        // activity, install-game and detail variants carry the source in the event name instead.
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("action", "" + action);
        StatService.trackCustomKVEvent(context, "homeDownload", kv);
    }


    /**
     * @param from 游戏来源
     */
    public void trackGameDownload(String from,String gameName,String action){
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("from", "" + from);
        kv.setProperty("action", "" + action);
        StatService.trackCustomKVEvent(context, "gameDownload", kv);
    }



    public void trackActivityDownload(String gameName,String action){
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("action", "" + action);
        StatService.trackCustomKVEvent(context, "activityDownload", kv);
    }


    public void trackInstallGameDownload(String gameName,String action){
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("action", "" + action);
        StatService.trackCustomKVEvent(context, "installGameDownload", kv);
    }

    public void trackDetailGameDownload(String gameName,String action){
        Properties kv = new Properties();
        kv.setProperty("gameName", "" + gameName);
        kv.setProperty("action", "" + action);
        StatService.trackCustomKVEvent(context, "detailGameDownload", kv);
    }

    public void trackHomeGamePlay(String gameName,String gameid) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        kv.setProperty("gameid", ""+gameid);
        StatService.trackCustomKVEvent(context, "homeGamePlay", kv);
    }

    public void trackActivityGamePlay(String gameName,String gameid) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        kv.setProperty("gameid", ""+gameid);
        StatService.trackCustomKVEvent(context, "activityGamePlay", kv);
    }

    /**
     * 首页分区点击
     */
    public void trackHomeCateGameSectionClick(String typeName,String sectionTitle) {
        Properties kv = new Properties();
        // The section type name is sent under the key type and the section heading under title.
        kv.setProperty("type", ""+typeName);
        kv.setProperty("title", ""+sectionTitle);
        StatService.trackCustomKVEvent(context, "homeCateGameSectionClick", kv);
    }


    public void trackHomeMenuBarClick(String menuName) {
        Properties kv = new Properties();
        // The menu name is reported under the key operation, not menuName.
        kv.setProperty("operation", ""+menuName);
        StatService.trackCustomKVEvent(context, "homeMenuBarClick", kv);
    }


    public void trackKaifuTabClick(String tabName) {
        Properties kv = new Properties();
        // The tab name is reported under the key day.
        kv.setProperty("day", ""+tabName);
        StatService.trackCustomKVEvent(context, "kaifuTabClick", kv);
    }

    public void trackOpenDetailFrom(String from,String gameName) {
        Properties kv = new Properties();
        kv.setProperty("from", ""+from);
        kv.setProperty("name", ""+gameName);
        StatService.trackCustomKVEvent(context, "openDetailFrom", kv);
    }

    public void trackBannerClick(String title, int position) {
        Properties kv = new Properties();
        kv.setProperty("title", ""+title);
        // The int position is sent under the key type, so position 0 arrives as "0".
        kv.setProperty("type", ""+position);
        StatService.trackCustomKVEvent(context, "bannerClick", kv);
    }

    public void trackHomeBicPicImgClick(String title, int position,String gameId) {
        Properties kv = new Properties();
        // The title is reported under gameName and the int position under type, matching
        // trackHomeBicPicPlayClick so the image and play clicks share keys.
        kv.setProperty("gameName", ""+title);
        kv.setProperty("type", ""+position);
        kv.setProperty("gameId", ""+gameId);
        StatService.trackCustomKVEvent(context, "homeBicPicImgClick", kv);
    }

    public void trackHomeBicPicPlayClick(String title, int position,String gameId) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+title);
        kv.setProperty("type", ""+position);
        kv.setProperty("gameId", ""+gameId);
        StatService.trackCustomKVEvent(context, "homeBicPicPlayClick", kv);
    }

    /**
     * 首页分区游戏 立即体验
     */
    public void trackHomeCateGamePlay(String gameName) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        StatService.trackCustomKVEvent(context, "homeCateGamePlay", kv);
    }

    /**
     * 首页分区游戏 详情
     */
    public void trackHomeCateGameDetail(String gameName) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        StatService.trackCustomKVEvent(context, "homeCateGameDetail", kv);
    }


    public void trackShowPage(String pageName){
        Properties kv = new Properties();
        kv.setProperty("pageName", ""+pageName);
        // A general page-view event keyed only by pageName, usable from any screen.
        StatService.trackCustomKVEvent(context,"showPage",kv);
    }


    /**
     * 只上报非空的可选参数
     * @param menuName 菜单名称
     */
    public void trackGameBackMenuClick(String menuName, String url, String imgUrl, String title, String gameName){
        Properties kv = new Properties();
        // menuName is always present, arriving as "null" when null. Each of the other four is
        // added only when non-empty, so an empty url produces no url key rather than an empty
        // value.
        kv.setProperty("menuName", ""+menuName);

        if (!TextUtils.isEmpty(url)) {
            kv.setProperty("url", "" + url);
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            kv.setProperty("imgUrl", "" + imgUrl);
        }

        if (!TextUtils.isEmpty(title)) {
            kv.setProperty("title", "" + title);
        }


        if (!TextUtils.isEmpty(gameName)) {
            kv.setProperty("gameName", "" + gameName);
        }

        StatService.trackCustomKVEvent(context,"gameBackMenuClick",kv);
    }


    public void trackKaifuGamePlay(String gameName) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        StatService.trackCustomKVEvent(context, "kaifuGamePlay", kv);
    }

    public void trackKaifuGameDetail(String gameName) {
        Properties kv = new Properties();
        kv.setProperty("gameName", ""+gameName);
        StatService.trackCustomKVEvent(context, "kaifuGameDetail", kv);
    }


    /**
     *
     * @param key 关键字
     */
    public void trackKeyClickSearch(String key){
        Properties kv = new Properties();
        // Searches launched from a suggested keyword use this event name; typed searches use
        // userenterkeysearch with the same key.
        kv.setProperty("key", "" + key);
        StatService.trackCustomKVEvent(context, "keyclicksearch", kv);
    }


    public void trackUserEnterKeySearch(String key){
        Properties kv = new Properties();
        kv.setProperty("key", "" + key);
        StatService.trackCustomKVEvent(context, "userenterkeysearch", kv);
    }

    public void trackMainBottomTabClick(String tabName){
        Properties kv = new Properties();
        kv.setProperty("tabName", "" + tabName);
        StatService.trackCustomKVEvent(context, "mainBottomTabClick", kv);
    }

    public void trackGameBackMenuEnterSpecifiedArea(String name){
        Properties kv = new Properties();
        kv.setProperty("name", "" + name);
        StatService.trackCustomKVEvent(context, "gameBackMenuEnterSpecifiedArea", kv);
    }

    /**
     * 开机广告展示
     */
    public void trackSplashAdShow(String url){
        Properties kv = new Properties();
        // The url argument is reported under the key name.
        kv.setProperty("name", "" + url);
        StatService.trackCustomKVEvent(context, "splashAdShow", kv);
    }



    public void trackShowAutoDownloadPage(String gameName){
        Properties kv = new Properties();
        // The value is stored without the "" prefix, so gameName must not be null; the key uses
        // the underscore form game_name.
        kv.setProperty("game_name", gameName);
        StatService.trackCustomKVEvent(context, "showAutoDownloadPage", kv);
    }


    /**
     * 自动分区游戏封面点击
     */
    public void trackAutoCoverClick(String gameId){
        Properties kv = new Properties();
        // gameId is stored as given and must not be null.
        kv.setProperty("gameId", gameId);
        StatService.trackCustomKVEvent(context, "autoCoverClick", kv);
    }



    public void trackAutoGameClick(String type ,String gameId){
        Properties kv = new Properties();
        // Both values are stored as given and must not be null; the event name AutoGameClick
        // starts with an uppercase letter, unlike the other events.
        kv.setProperty("type", type);
        kv.setProperty("gameId", gameId);
        StatService.trackCustomKVEvent(context, "AutoGameClick", kv);
    }

}
