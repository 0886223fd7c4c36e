/*
 * Central access to the app's greenDAO database "gamebox.db", covering search history, push
 * messages, downloaded game records and ping-back events. A single lazily created instance holds
 * the context and a DaoSession. init must run once with a context before use, and every data
 * method goes through getDaoSession, which reopens the database whenever the session is null. The
 * synchronous methods query on the calling thread. The Rx-based ones run the work off the calling
 * thread and report to a Callback or Subscriber on the Android main thread. DBOpenHelper decides
 * how the schema changes when the database version rises.
 */
package com.evrovan.yhgamebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.pojo.SearchHis;
import com.evrovan.yhgamebox.stat.PingBackEvent;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.BroadcastUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.rx.RxDao;

import rx.Subscriber;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DbManager {
    private static final String TAG = "DbManager";
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, not a half-published reference.
     */
    private static volatile DbManager instance;
    /**
     * Kept after init so that getDaoSession can retry opening the database with the same context.
     */
    private Context mContext;
    /**
     * Stays null until init succeeds, and also after an open failure, which is the signal
     * getDaoSession uses to retry.
     */
    private DaoSession daoSession;

    private DbManager() {
    }

    public static DbManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    /**
     * The context passed here is kept, and getDaoSession() reuses it to retry. If opening throws,
     * the exception is logged and daoSession stays null, so the next getDaoSession() call tries
     * to open the database again.
     */
    public void init(Context context) {
        mContext = context;
        try {
            // Uses DBOpenHelper so that version changes run its onUpgrade. getWritableDb opens or
            // creates the file and triggers any create or upgrade step.
            DaoMaster.OpenHelper helper = new DBOpenHelper(mContext, "gamebox.db", null);
            Database db = helper.getWritableDb();

            if (null != db) {
                daoSession = new DaoMaster(db).newSession();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to open gamebox.db", e);
        }
    }

    /**
     * synchronized so that concurrent callers seeing a null session run init only one at a time.
     * It can still return null when the retry also fails.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            init(mContext);
        }

        return daoSession;
    }

    //保存历史关键字
    public void saveHisKeyWord(String keyWord) {
        // Null or empty keywords are ignored, so nothing is stored.
        if (!TextUtils.isEmpty(keyWord)) {
            SearchHisDao dao = getDaoSession().getSearchHisDao();
            // An exact key match means a repeated search refreshes only the first matching row's
            // time instead of adding a duplicate. That moves the keyword back to the top of
            // getHisKeyWord.
            List<SearchHis> hisList = dao.queryBuilder().where(SearchHisDao.Properties.Key.eq((Object) keyWord)).list();
            if (hisList != null && hisList.size() > 0) {
                SearchHis search = hisList.get(0);
                search.setInsert_time(System.currentTimeMillis());
                dao.update(search);
            } else {
                SearchHis searchHis = new SearchHis();
                searchHis.setKey(keyWord);
                searchHis.setInsert_time(System.currentTimeMillis());
                dao.insert(searchHis);
            }
        }
    }

    public List<SearchHis> getHisKeyWord() {
        // Newest first and at most 8 rows. For example, with 10 saved keywords it returns the 8
        // with the latest insert_time.
        return getDaoSession().getSearchHisDao().queryBuilder().orderDesc(SearchHisDao.Properties.Insert_time).limit(8).list();
    }

    public void clearHisKeyWords() {
        getDaoSession().getSearchHisDao().deleteAll();
    }

    /*
     *Push Msg db 相关操作
     */
    public void insertPushMsg(PushMsg pushMsg, final Context context) {
        if (pushMsg != null) {
            String msgId = pushMsg.getMsgId();
            String title = pushMsg.getTitle();
            String content = pushMsg.getContent();
            // All three fields must be non-empty. Otherwise nothing is stored and no broadcast is
            // sent.
            if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                // Overwrites whatever the caller set, so every stored message starts unread and
                // carries the local arrival time that the unread queries depend on.
                pushMsg.setIsRead(false);
                pushMsg.setCreateTime(new Date());
                RxDao<PushMsg, Long> mRxDao = getDaoSession().getPushMsgDao().rx();
                if (mRxDao != null) {
                    // The insert runs first, and the new-message broadcast is sent on the main
                    // thread only after the row has been written.
                    mRxDao.insert(pushMsg)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<PushMsg>() {
                                @Override
                                public void call(PushMsg pushMsg) {
                                    notifyRedNodeShow(context);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                }
            }
        }
    }

    private void notifyRedNodeShow(Context context) {
        BroadcastUtils.sendNewMsgArrived(context);
    }

    public List<PushMsg> getMsgsByPage(int page, int pageSize) {
        // The page number is zero-based. For example, page 2 with pageSize 10 gives offset 20,
        // which is rows 21 to 30 of the query's result order.
        return getDaoSession().getPushMsgDao().queryBuilder().offset(page * pageSize).limit(pageSize).list();
    }


    public void isHaveUnreadPushMsg(final Callback callback) {
        DaoSession daoSession = getDaoSession();
        if (daoSession != null) {
            PushMsgDao pushMsgDao = daoSession.getPushMsgDao();
            if (pushMsgDao != null) {
                // Loads every unread row just to test whether the list is non-empty. The result is
                // reported as a Boolean through callback.onOK.
                pushMsgDao.queryBuilder().where(PushMsgDao.Properties.IsRead.eq(false)).rx().list()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<PushMsg>>() {
                            @Override
                            public void call(List<PushMsg> unReadList) {
                                if (callback != null) {
                                    if (unReadList != null && unReadList.size() > 0) {
                                        callback.onOK(true);
                                    } else {
                                        callback.onOK(false);
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (callback != null) {
                                    callback.onError(throwable);
                                }
                            }
                        });
            }
        }
    }

    public void setAllMsgRead() {
        PushMsgDao pushMsgDao = getDaoSession().getPushMsgDao();
        if (pushMsgDao != null) {
            // Reads the unread rows, flips their flag in memory, then writes them back in one
            // transaction through updateInTx. An empty result writes nothing.
            List<PushMsg> unreadMsg = pushMsgDao.queryBuilder().where(PushMsgDao.Properties.IsRead.eq(false)).list();
            if (unreadMsg != null && unreadMsg.size() > 0) {
                for (PushMsg pushMsg : unreadMsg) {
                    pushMsg.setIsRead(true);
                }
                pushMsgDao.updateInTx(unreadMsg);
            }
        }
    }

    public void setMsgReadByMsgId(String msgId) {
        PushMsgDao pushMsgDao = getDaoSession().getPushMsgDao();
        if (pushMsgDao != null) {
            // Every row with this msgId is marked read, so duplicated message ids are all updated
            // together.
            List<PushMsg> updateMsgList = pushMsgDao.queryBuilder().where(PushMsgDao.Properties.MsgId.eq((Object) msgId)).list();
            if (updateMsgList != null && updateMsgList.size() > 0) {
                for (PushMsg pushMsg : updateMsgList) {
                    pushMsg.setIsRead(true);
                }
                pushMsgDao.updateInTx(updateMsgList);
            }
        }
    }

    public void setMsgReadDbColum(String dbId) {
        PushMsgDao pushMsgDao = getDaoSession().getPushMsgDao();
        if (pushMsgDao != null) {
            // Filters on the primary-key column, so at most one row matches.
            List<PushMsg> updateMsgList = pushMsgDao.queryBuilder().where(PushMsgDao.Properties.Id.eq((Object) dbId)).list();
            if (updateMsgList != null && updateMsgList.size() > 0) {
                for (PushMsg pushMsg : updateMsgList) {
                    pushMsg.setIsRead(true);
                }
                pushMsgDao.updateInTx(updateMsgList);
            }
        }
    }

    public void deleteAllMsgs(final Callback callBack) {
        RxDao<PushMsg, Long> rxDao = getDaoSession().getPushMsgDao().rx();
        if (rxDao != null) {
            rxDao.deleteAll()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            if (callBack != null) {
                                // deleteAll yields no value, so onOK receives null as a plain
                                // success signal.
                                callBack.onOK(null);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (callBack != null) {
                                callBack.onError(throwable);
                            }
                        }
                    });
        }
    }

    public void getMsgCount(final Callback callBack) {
        RxDao<PushMsg, Long> rxDao = getDaoSession().getPushMsgDao().rx();
        if (rxDao != null) {
            rxDao.count()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (callBack != null) {
                                // The payload is a Long holding the total number of push-message
                                // rows, read or not.
                                callBack.onOK(aLong);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (callBack != null) {
                                callBack.onError(throwable);
                            }
                        }
                    });
        }
    }

    /**
     * 保存下载信息
     */
    public void saveDownloadGame(GameInfo gameInfo) {
        // greenDAO save inserts when the entity has no key and otherwise updates the row with that
        // key, so it serves both first save and re-save.
        getDaoSession().getGameInfoDao().save(gameInfo);
    }

    public void updateDownloadGame(GameInfo info) {
        // update and delete find the row by the entity's primary key.
        getDaoSession().getGameInfoDao().update(info);
    }

    public void deleteDownloadGame(GameInfo gameInfo) {
        getDaoSession().getGameInfoDao().delete(gameInfo);
    }

    /**
     * 根据Id获取下载的游戏
     */
    public GameInfo getGameById(String id) {
        List<GameInfo> gameInfoList = getDaoSession().getGameInfoDao().queryBuilder()
                .where(GameInfoDao.Properties.Id.eq((Object) id)).list();
        // Returns the first match, or null when no row has this id.
        if (gameInfoList != null && gameInfoList.size() > 0) {
            return gameInfoList.get(0);
        }
        return null;
    }

    /**
     * 根据Id获取状态为3的游戏
     */
    public GameInfo getDownloadGameById(String id) {
        List<GameInfo> gameInfoList = getDaoSession().getGameInfoDao().queryBuilder()
                .where(GameInfoDao.Properties.Id.eq((Object) id), GameInfoDao.Properties.Status.eq(3)).list();
        if (gameInfoList != null && gameInfoList.size() > 0) {
            return gameInfoList.get(0);
        }
        return null;
    }

    /**
     * 根据Id获取下载的游戏
     */
    public void getDownloadGameRx(String id, Subscriber<List<GameInfo>> subscriber) {
        // Uses the same filter as getDownloadGameById but runs asynchronously. The subscriber
        // receives the list, which may be empty, on the main thread.
        getDaoSession().getGameInfoDao().queryBuilder()
                .where(GameInfoDao.Properties.Id.eq((Object) id), GameInfoDao.Properties.Status.eq(3)).rx().list()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取未完成任务的游戏列表
     */
    public List<GameInfo> getUnCompleteGame() {
        // The exact complement of the status-3 filter used by the two lookups above.
        List<GameInfo> unCompleteGameInfoList = getDaoSession().getGameInfoDao().queryBuilder().where(GameInfoDao.Properties.Status
                .notEq(3)).list();
        return unCompleteGameInfoList;
    }

    //---------------------------- PingBack相关 START-----------------------------
    public interface Callback {
        void onError(Throwable throwable);

        void onOK(Object t);
    }

    public void insertEvent(String eventId, Map<String, String> pingBackEvent, final Callback callBack) {
        // Requires a non-empty event id and a non-empty map. Otherwise nothing is stored and the
        // callback is never called.
        if (!TextUtils.isEmpty(eventId) && pingBackEvent != null && pingBackEvent.size() > 0) {
            RxDao<PingBackEvent, Long> rxDao = getDaoSession().getPingBackEventDao().rx();
            if (rxDao != null) {
                PingBackEvent event = new PingBackEvent();
                event.setEvent_id(eventId);
                // The whole map is flattened into the single CONTENT text column by
                // ApkInstaller.mapToString.
                event.setContent(ApkInstaller.mapToString(pingBackEvent));
                event.setTimestamp(new Date());
                rxDao.insert(event)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<PingBackEvent>() {
                            @Override
                            public void call(PingBackEvent pingBackEvent) {
                                if (callBack != null) {
                                    // The entity passed back now carries the row id that the DAO
                                    // assigned on insert.
                                    callBack.onOK(pingBackEvent);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (callBack != null) {
                                    callBack.onError(throwable);
                                }
                            }
                        });
            }
        }
    }

    public void insertEvent(PingBackEvent pingBackEvent, final Callback callBack) {
        // The catch only covers exceptions raised while the chain is set up. Errors during the
        // insert itself arrive through onError.
        try {
            DaoSession daoSession = getDaoSession();
            if (pingBackEvent != null && daoSession != null) {
                RxDao<PingBackEvent, Long> rxDao = daoSession.getPingBackEventDao().rx();
                if (rxDao != null) {
                    rxDao.insert(pingBackEvent)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<PingBackEvent>() {
                                @Override
                                public void call(PingBackEvent pingBackEvent) {
                                    if (callBack != null) {
                                        callBack.onOK(pingBackEvent);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (callBack != null) {
                                        callBack.onError(throwable);
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateEvent(PingBackEvent pingBackEvent) {
        try {
            DaoSession daoSession = getDaoSession();
            if (pingBackEvent != null && daoSession != null) {
                PingBackEventDao pingBackEventDao = daoSession.getPingBackEventDao();
                if (pingBackEventDao != null) {
                    // A single-entity updateInTx wraps one update in a transaction. The row is
                    // matched by the entity's id.
                    pingBackEventDao.updateInTx(pingBackEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllEvents(final Callback callback) {
        try {
            DaoSession daoSession = getDaoSession();
            if (daoSession != null) {
                PingBackEventDao pingBackEventDao = daoSession.getPingBackEventDao();
                if (pingBackEventDao != null) {
                    pingBackEventDao.queryBuilder().rx().list().subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<PingBackEvent>>() {
                                @Override
                                public void call(List<PingBackEvent> pingBackEvents) {
                                    if (callback != null) {
                                        callback.onOK(pingBackEvents);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (callback != null) {
                                        callback.onError(throwable);
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteEvent(PingBackEvent event) {
        try {
            DaoSession daoSession = getDaoSession();
            // Deletion is by primary key, so an event with a null id, meaning one never inserted,
            // is skipped.
            if (event != null && event.getId() != null && daoSession != null) {
                PingBackEventDao pingBackEventDao = daoSession.getPingBackEventDao();
                if (pingBackEventDao != null) {
                    RxDao<PingBackEvent, Long> pingBackEventRx = pingBackEventDao.rx();
                    if (pingBackEventRx != null) {
                        pingBackEventRx.deleteByKey(event.getId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Void>() {
                                    @Override
                                    public void call(Void aVoid) {

                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------- PingBack相关 END-----------------------------

    public static class DBOpenHelper extends DaoMaster.OpenHelper {

        public DBOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Databases at version 5 or lower lose the tasks table. For example, upgrading from 5
            // drops it and it is recreated empty below, while upgrading from 6 drops nothing.
            if (oldVersion <= 5) {
                TasksManagerModelDao.dropTable(db, true);
            }
            // ifNotExists is true, so tables that already exist keep their data and only missing
            // ones are created.
            DaoMaster.createAllTables(db, true);
        }
    }
}
