package com.evrovan.yhgamebox.db;

import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.pojo.SearchHis;
import com.evrovan.yhgamebox.stat.PingBackEvent;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * One session over the database with a DAO per entity; update(Object) and delete(Object) pick the
 * DAO by the entity's class.
 */
public class DaoSession extends AbstractDaoSession {

    private final PingBackEventDao pingBackEventDao;
    private final SearchHisDao searchHisDao;
    private final PushMsgDao pushMsgDao;
    private final GameInfoDao gameInfoDao;
    private final TasksManagerModelDao tasksManagerModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        DaoConfig pingBackEventDaoConfig = daoConfigMap.get(PingBackEventDao.class).clone();
        pingBackEventDaoConfig.initIdentityScope(type);
        pingBackEventDao = new PingBackEventDao(pingBackEventDaoConfig, this);
        registerDao(PingBackEvent.class, pingBackEventDao);

        DaoConfig searchHisDaoConfig = daoConfigMap.get(SearchHisDao.class).clone();
        searchHisDaoConfig.initIdentityScope(type);
        searchHisDao = new SearchHisDao(searchHisDaoConfig, this);
        registerDao(SearchHis.class, searchHisDao);

        DaoConfig pushMsgDaoConfig = daoConfigMap.get(PushMsgDao.class).clone();
        pushMsgDaoConfig.initIdentityScope(type);
        pushMsgDao = new PushMsgDao(pushMsgDaoConfig, this);
        registerDao(PushMsg.class, pushMsgDao);

        DaoConfig gameInfoDaoConfig = daoConfigMap.get(GameInfoDao.class).clone();
        gameInfoDaoConfig.initIdentityScope(type);
        gameInfoDao = new GameInfoDao(gameInfoDaoConfig, this);
        registerDao(GameInfo.class, gameInfoDao);

        DaoConfig tasksManagerModelDaoConfig = daoConfigMap.get(TasksManagerModelDao.class).clone();
        tasksManagerModelDaoConfig.initIdentityScope(type);
        tasksManagerModelDao = new TasksManagerModelDao(tasksManagerModelDaoConfig, this);
        registerDao(TaskModel.class, tasksManagerModelDao);
    }

    public PingBackEventDao getPingBackEventDao() {
        return pingBackEventDao;
    }

    public SearchHisDao getSearchHisDao() {
        return searchHisDao;
    }

    public PushMsgDao getPushMsgDao() {
        return pushMsgDao;
    }

    public GameInfoDao getGameInfoDao() {
        return gameInfoDao;
    }

    public TasksManagerModelDao getTasksManagerModelDao() {
        return tasksManagerModelDao;
    }
}
