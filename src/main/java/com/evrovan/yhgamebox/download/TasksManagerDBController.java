/*
 * Runs queries and writes against TasksManagerModelDao for TaskModel rows, fetching the DaoSession
 * from DbManager on each call. When no session or DAO is available, the queries return null and
 * the writes do nothing, and exceptions from writes are printed rather than thrown. Both insert
 * paths look the row up by id first and stamp totalBytes with the current time only when creating
 * it.
 */
package com.evrovan.yhgamebox.download;

import android.text.TextUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.evrovan.yhgamebox.db.DaoSession;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.db.TasksManagerModelDao;

import java.util.List;

/**
 * @Desc 数据库操作类
 */
public class TasksManagerDBController {

    private static final String TAG = "TasksManagerDBController";

    /**
     * 查询数据库内所有下载任务
     * @return List of task
     */
    public List<TaskModel> queryAllTasks() {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (daoSession != null) {
            // Returns all rows with no filter or ordering.
            return daoSession.getTasksManagerModelDao().queryBuilder().list();
        }

        return null;
    }

    /**
     * 根据时间戳排序，获取所有task
     * @return all tasks
     */
    public List<TaskModel> queryTasksByTimestamp() {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (daoSession != null) {
            // Newest first by the Timestamp property, which is the order TasksManager.reloadTasks
            // keeps.
            return daoSession.getTasksManagerModelDao().queryBuilder()
                    .orderDesc(TasksManagerModelDao.Properties.Timestamp).list();
        }

        return null;
    }

    /**
     * 根据包名查询task
     * @param pkgName package name
     * @return task
     */
    public static TaskModel queryByPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        DaoSession daoSession = DbManager.getInstance().getDaoSession();

        if (daoSession != null) {
            TasksManagerModelDao dao = daoSession.getTasksManagerModelDao();

            if (dao != null) {
                // Several rows may share a package name, and only the first one returned is used.
                List<TaskModel> models = dao.queryBuilder().where(TasksManagerModelDao.Properties.PkgName.eq(pkgName)).list();

                if (null != models && models.size() > 0) {
                    return models.get(0);
                }
            }
        }

        return null;
    }

    /**
     * 根据名字查询task
     * @param name game name
     * @return task
     */
    public static TaskModel queryByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        DaoSession daoSession = DbManager.getInstance().getDaoSession();

        if (daoSession != null) {
            TasksManagerModelDao dao = daoSession.getTasksManagerModelDao();
            if (dao != null) {
                List<TaskModel> models = dao.queryBuilder()
                        .where(TasksManagerModelDao.Properties.Name.eq(name)).list();

                if (null != models && models.size() > 0) {
                    return models.get(0);
                }
            }
        }

        return null;
    }

    /**
     * insert or update
     * @param gameId      游戏id
     * @param url         下载url
     * @param name        游戏名字(生成游戏名称路径)
     * @param pkgName     包名
     * @param iconUrl     图标url
     * @param apkVersion  版本信息
     * @param referUrl    referUrl
     * @param gameName    游戏名称
     * @return task
     */
    public TaskModel createOrUpdateTask(String gameId, String url, String name, String pkgName,
                                        String iconUrl, String apkVersion, String referUrl,
                                        String gameName) {

        // name is the save path. Both values are needed because the id is derived from them.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }

        // Same formula TasksManager uses, so the row id matches the in-memory entry and the
        // FileDownloader task.
        int taskId = FileDownloadUtils.generateId(url, name);

        TaskModel task = null;
        try {
            task = queryById(taskId);
            if (task == null) {
                task = new TaskModel();
                task.setId(taskId);
                // Set only on a new row, to the current time in milliseconds. Existing rows keep
                // what the model already holds.
                task.setTotalBytes(System.currentTimeMillis());
                fillTaskFields(task, gameId, url, name, pkgName, iconUrl, apkVersion, referUrl, gameName);
                insertTask(task);
            } else {
                fillTaskFields(task, gameId, url, name, pkgName, iconUrl, apkVersion, referUrl, gameName);
                updateTask(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task;
    }

    private void fillTaskFields(TaskModel task, String gameId, String url, String name, String pkgName,
                                String iconUrl, String apkVersion, String referUrl, String gameName) {
        if (null != task) {
            task.setGameId(gameId);
            task.setFilePath(url);
            task.setGameName(name);
            task.setPkgName(pkgName);
            task.setIconUrl(iconUrl);
            task.setApkVersion(apkVersion);
            task.setUrl(referUrl);
            task.setRemark(gameName);
        }
    }

    /**
     * insert or update
     * @param task task info
     * @return new task
     */
    public TaskModel updateOrInsertTask(TaskModel task) {
        // Requires the download URL and save path but, unlike TasksManager.saveTask, not the
        // package name or game id.
        if (null == task || TextUtils.isEmpty(task.getFilePath()) || TextUtils.isEmpty(task.getGameName())) {
            return null;
        }

        // Ids come from generateId as int, so this narrowing keeps the value.
        int taskId = (int) task.getId();

        try {
            if (queryById(taskId) == null) {
                task.setTotalBytes(System.currentTimeMillis());
                insertTask(task);
            } else {
                // The update writes every field as the model holds it, including totalBytes.
                updateTask(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return task;
    }

    private void insertTask(TaskModel task) {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (daoSession != null) {
            TasksManagerModelDao dao = daoSession.getTasksManagerModelDao();
            if (dao != null) {
                // insertOrReplace overwrites any row that already has this key.
                dao.insertOrReplace(task);
            }
        }
    }

    private TaskModel queryById(int taskId) {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();

        if (daoSession != null) {
            TasksManagerModelDao dao = daoSession.getTasksManagerModelDao();
            if (dao != null) {
                List<TaskModel> models = dao.queryBuilder()
                        .where(TasksManagerModelDao.Properties.Id.eq(taskId))
                        .build().list();

                if (null != models && models.size() > 0) {
                    return models.get(0);
                }
            }
        }

        return null;
    }

    /**
     * 更新数据库中的task
     * @param task task
     */
    public void updateTask(TaskModel task) {
        if (null != task) {
            DaoSession daoSession = DbManager.getInstance().getDaoSession();
            if (daoSession != null) {
                try {
                    // Updates the row matching this entity's key. A failure is only printed.
                    daoSession.update(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除数据库中的task
     * @param task task
     */
    public void deleteTask(TaskModel task) {
        if (task != null) {
            DaoSession daoSession = DbManager.getInstance().getDaoSession();
            if (daoSession != null) {
                try {
                    daoSession.delete(task);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isTaskRunning(int taskId) {
        // Always returns false, whatever the id.
        return false;
    }
}
