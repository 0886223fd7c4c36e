/*
 * Singleton that ties three views of downloads together. It keeps a SparseArray of live
 * FileDownloader tasks keyed by id, and the list allTasks loaded from the database when the
 * singleton is built. It also keeps pending, completed and installed lists that reloadTasks
 * refills from a fresh, timestamp-ordered query. Rows are linked to live tasks by setting them as
 * the task's tag, and status, byte counts and speed are read from FileDownloader by id. createTask
 * changes only memory, while insertTask, saveTask, updateDownloadedBytes and deleteTask also write
 * through TasksManagerDBController. start binds the download service and registers a connect
 * listener, and release removes it and clears the map.
 */
package com.evrovan.yhgamebox.download;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Desc 下载任务管理类，内存+DB
 */

public class TasksManager {

    private static final String TAG = "TasksManager";

    /**
     * Holder-class idiom: INSTANCE is created the first time getInstance runs, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class TasksManagerHolder {
        private static final TasksManager INSTANCE = new TasksManager();
    }

    public static TasksManager getInstance() {
        return TasksManagerHolder.INSTANCE;
    }

    private TasksManager() {
    }

    private FileDownloadConnectListener downloadListener;
    /**
     * Holds the tasks handed to putTask, keyed by their FileDownloader id.
     */
    private SparseArray<BaseDownloadTask> taskMap = new SparseArray<>();  //内存中所有下载任务map

    /* 按状态分类的下载任务 */
    List<TaskModel> pendingTasks = new ArrayList<>();
    /**
     * Package-private and filled only by reloadTasks. They stay empty until it runs.
     */
    List<TaskModel> completedTasks = new ArrayList<>();
    List<TaskModel> installedTasks = new ArrayList<>();
    private TasksManagerDBController dbController = new TasksManagerDBController();
    /* 数据库中所有下载任务 */
    private List<TaskModel> allTasks = dbController.queryAllTasks();

    /***--------------------内存中的下载任务map--------------------***/
    /**
     * 添加下载任务到map中
     * @param task 下载任务
     */
    public void putTask(BaseDownloadTask task) {
        // A task with an id already in the map replaces the earlier one.
        taskMap.put(task.getId(), task);
    }

    /**
     * 从map中删除下载任务信息
     * @param id id of task
     */
    public void removeTask(int id) {
        taskMap.remove(id);
    }

    /**
     * 根据id获取下载任务信息
     * @param id id of task
     * @return 下载任务
     */
    public BaseDownloadTask getTask(int id) {
        return taskMap.get(id);
    }

    /**
     * 将下载任务与RecyclerView item绑定
     * @param id 任务id
     * @param holder RecyclerView item
     */
    public void bindViewHolder(int id, RecyclerView.ViewHolder holder) {
        BaseDownloadTask task = taskMap.get(id);
        if (task == null) {
            return;
        }

        // The holder becomes the task's tag, which is what ViewHolderModeListener.getViewHolder
        // reads on each callback.
        task.setTag(holder);
    }

    /**
     * 清除map中所有下载任务
     */
    public void clearTasks() {
        taskMap.clear();
    }

    /**
     * 注册下载服务连接监听器
     */
    private void registerListener() {
        // Removing the previous listener first keeps repeated registrations from stacking
        // listeners. Both callbacks of the new one do nothing.
        if (downloadListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(downloadListener);
        }
        downloadListener = new FileDownloadConnectListener() {
            @Override
            public void connected() {
            }

            @Override
            public void disconnected() {
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(downloadListener);
    }

    /**
     * 反注册/删除下载监听器
     */
    private void unregisterListener() {
        FileDownloader.getImpl().removeServiceConnectListener(downloadListener);
        downloadListener = null;
    }

    /**
     * 初始化下载队列监听器
     */
    public void start() {
        // The listener is registered only when the service is not yet connected, so calling start
        // while connected changes nothing.
        if (!FileDownloader.getImpl().isServiceConnected()) {    //下载服务尚未连接
            FileDownloader.getImpl().bindService();
            //注册下载服务连接监听事件
            registerListener();
        }
    }

    /**
     * 删除下载监听器、清除下载map
     */
    public void release() {
        unregisterListener();
        clearTasks();
    }

    public boolean isRunning() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /***--------------------数据库中的所有下载任务--------------------***/
    /**
     * 从allTasks中获取任务
     * @param position 任务对应的item位置
     * @return task modle
     */
    public TaskModel getTaskAt(int position) {
        // Positions follow allTasks order: the database order at load, then entries appended by
        // createTask and insertTask. An out-of-range position throws IndexOutOfBoundsException.
        return allTasks.get(position);
    }

    /**
     * 根据任务id，查找allTasks中的数据
     * @param id id of task
     * @return task model
     */
    public TaskModel findTaskById(int id) {
        // Linear scan. The int argument widens to long for the comparison, and null is returned
        // when nothing matches.
        for (TaskModel task : allTasks) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    /**
     * 更新指定id的任务的SoFarBytes
     * @param id           id of task
     * @param SoFarBytes 已下载的字节数
     */
    public void updateDownloadedBytes(int id, long SoFarBytes) {
        // No break here, so every entry with this id is updated and written to the database.
        for (TaskModel task : allTasks) {
            if (task.getId() == id) {
                task.setSoFarBytes(SoFarBytes);
                dbController.updateTask(task);
            }
        }
    }

    /**
     * 根据包名，查找allTasks中的数据
     * @param pkgName package name
     * @return allTasks
     */
    public TaskModel findTaskByPkgName(String pkgName) {
        for (TaskModel task : allTasks) {
            // pkgName must not be null, because equals is called on it. Tasks with a null package
            // name never match.
            if (pkgName.equals(task.getPkgName())) return task;
        }

        return null;
    }

    /**
     * 根据下载地址，查找allTasks中的数据
     * @param path download url
     * @return allTasks
     */
    public TaskModel findTaskByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        for (TaskModel task : allTasks) {
            // filePath holds the download URL, so this matches tasks by URL. An empty path returns
            // null before the scan.
            if (path.equals(task.getFilePath())) return task;
        }

        return null;
    }

    /**
     * 查询任务状态
     * @param id       任务id
     * @param filePath 文件路径
     * @return 任务状态
     */
    public int queryStatus(int id, String filePath) {
        // Returns FileDownloader's status code for this id and save path. These are the codes that
        // reloadTasks and getSortedActiveTasks sort on.
        return FileDownloader.getImpl().getStatus(id, filePath);
    }

    /**
     * 查询任务总长度
     * @param id 任务id
     * @return 任务总长度
     */
    public long getTotalBytes(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    /**
     * 查询任务已下载长度
     * @param id 任务id
     * @return 任务已下载长度
     */
    public long getDownloadedBytes(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * 从map中获取指定任务的速度
     * @param id 任务id
     * @return 任务速度，map中没有该任务时为0
     */
    public int getTaskSpeed(int id) {
        // A return of 0 also means the task is not in the map, so callers cannot tell that case
        // from a task whose speed is 0.
        BaseDownloadTask task = getTask(id);
        if (task != null) {
            return task.getSpeed();
        }

        return 0;
    }


    /**
     * 初始化TaskModel
     * @param gameId       游戏id
     * @param url          任务的下载Url
     * @param pkgName      包名
     * @param iconUrl      图标Url
     * @param apkVersion   apk版本信息
     * @param referUrl     referUrl信息
     * @param gameName     游戏名称
     * @return             TaskModel实例
     */
    public TaskModel createTask(String gameId, String url, String pkgName,
                                String iconUrl, String apkVersion, String referUrl,
                                String gameName) {
        // An empty URL shows a toast and returns null, so callers must check the result.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(GameBoxApp.getInstance(), "null download url,please check data from server", Toast.LENGTH_SHORT).show();
            return null;
        }

        // The save path comes from the URL and the id from URL plus path, so the same URL always
        // yields the same id. An existing task is then returned with its fields unchanged.
        String gameNameWithPath = generateFilePath(url); //根据downloadUrl生成的游戏名称路径
        int taskId = FileDownloadUtils.generateId(url, gameNameWithPath);

        TaskModel task = findTaskById(taskId);
        if (null != task) {
            return task;
        }

        task = new TaskModel();
        task.setId(taskId);
        task.setGameId(gameId);
        task.setFilePath(url);
        task.setGameName(gameNameWithPath);
        task.setPkgName(pkgName);
        task.setIconUrl(iconUrl);
        task.setApkVersion(apkVersion);
        task.setUrl(referUrl);
        task.setRemark(gameName);

        // Added to memory only. Nothing reaches the database until saveTask is called with this
        // model.
        allTasks.add(task);

        return task;
    }

    /**
     * 创建或更新数据库中的TaskModel
     * @param gameId       游戏id
     * @param url          任务的下载Url
     * @param pkgName      包名
     * @param iconUrl      图标Url
     * @param apkVersion   apk版本信息
     * @param referUrl     referUrl信息
     * @param gameName     游戏名称
     * @return             TaskModel实例
     */
    public TaskModel insertTask(String gameId, String url, String pkgName,
                                String iconUrl, String apkVersion, String referUrl,
                                String gameName) {
        // Unlike createTask, this also requires a package name and game id.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(gameId)) {
            Toast.makeText(GameBoxApp.getInstance(), "download url is null or pkgName is null or gameId is null",
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        String gameNameWithPath = generateFilePath(url); //根据downloadUrl生成的游戏名称路径

        // A task already in memory with this id is returned without any database write.
        TaskModel task = findTaskById(FileDownloadUtils.generateId(url, gameNameWithPath));
        if (null != task) {
            return task;
        }

        // The controller returns null only for an empty URL or save path. It still returns the
        // model when the database write threw.
        task = dbController.createOrUpdateTask(gameId, url, gameNameWithPath, pkgName, iconUrl,
                apkVersion, referUrl, gameName);

        if (null != task) {
            allTasks.add(task);
        }

        return task;
    }

    public TaskModel saveTask(TaskModel task) {
        // Checks the same three fields as insertTask before writing.
        if (null == task || TextUtils.isEmpty(task.getFilePath()) || TextUtils.isEmpty(task.getPkgName())
                || TextUtils.isEmpty(task.getGameId())) {
            Toast.makeText(GameBoxApp.getInstance(), "download url is null or pkgName is null or gameId is null",
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        return dbController.updateOrInsertTask(task);
    }

    public String generateFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Returns null for an empty URL. Otherwise the path comes from FileDownloader's default
        // save path for that URL.
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    /**
     * 根据时间戳排序，获取所有task并按状态分类
     */
    public void reloadTasks() {
        //清空数据
        pendingTasks.clear();
        // Clearing first means a missing controller or an empty query leaves all three lists empty
        // rather than stale.
        completedTasks.clear();
        installedTasks.clear();

        //获取数据
        if (null == dbController)
            return;

        List<TaskModel> tasks = dbController.queryTasksByTimestamp();

        if (null == tasks || tasks.size() <= 0)
            return;

        for (TaskModel task : tasks) {
            int status = TasksManager.getInstance().queryStatus((int) task.getId(), task.getGameName());
            // These six FileDownloader status codes go to pendingTasks. The first four of them
            // also count as active in getSortedActiveTasks.
            if (status == 1
                    || status == 6
                    || status == 2
                    || status == 3
                    || status == -2
                    || status == -1) {
                pendingTasks.add(task);
                continue;
            }

            // Status -3 with the app not installed means completed. After that, an installed app
            // counts as installed whatever its status. A task that is not installed and has any
            // other status lands in none of the lists.
            if (isInstalledStatus(status)
                    && !FileUtils.isAppInstalled(GameBoxApp.getInstance(), task.getPkgName())) {
                completedTasks.add(task);
                continue;
            }

            if (FileUtils.isAppInstalled(GameBoxApp.getInstance(), task.getPkgName())) {
                installedTasks.add(task);
            }
        }
    }

    public List<TaskModel> getPendingTasks() {
        return pendingTasks;
    }

    public List<TaskModel> getCompletedTasks() {
        return completedTasks;
    }

    public List<TaskModel> getInstalledTasks() {
        return installedTasks;
    }

    /**
     * The loop finds a matching id, then remove uses TaskModel.equals, which also compares only
     * id. break stops iteration at once after the list is changed. The database delete runs even
     * when no memory entry matched.
     */
    public void deleteTask(TaskModel task) {
        //删除task集合中对应的task
        if (null != allTasks && allTasks.size() > 0) {
            for (TaskModel taskModel : allTasks) {
                if (taskModel.getId() == task.getId()) {
                    allTasks.remove(task);
                    break;
                }
            }
        }

        //删除数据库task
        if (null != dbController) {
            dbController.deleteTask(task);
        }
    }

    public TaskModel getFirstActiveTask() {
        List<TaskModel> tasks = getSortedActiveTasks();
        if (null != tasks && tasks.size() > 0) {
            return tasks.get(0);
        }

        return null;
    }

    private List<TaskModel> getSortedActiveTasks() {
        List<TaskModel> tasks = new ArrayList<>();
        // Reads fresh rows from the database, not the allTasks field, which this local variable
        // shadows.
        List<TaskModel> allTasks = dbController.queryAllTasks();
        if (null != allTasks && allTasks.size() > 0) {
            for (TaskModel mode : allTasks) {
                int status = TasksManager.getInstance().queryStatus((int) mode.getId(), mode.getGameName());
                if (status == 1
                        || status == 6
                        || status == 2
                        || status == 3) {

                    // Percentage from FileDownloader's byte counts, for example 30 of 120 bytes
                    // gives 25. With a total of 0, the division yields NaN, which casts to 0, or
                    // Infinity, which casts to Integer.MAX_VALUE.
                    int process = (int) ((double) getDownloadedBytes((int) mode.getId()) / (double) getTotalBytes((int) mode.getId()) * 100);
                    mode.setStatus(process);
                    tasks.add(mode);
                }
            }
        }
        Collections.sort(tasks, new DownloadItemComparator());
        return tasks;
    }

    // ***** 扩展 *************************************************************/

    public boolean isInstalledStatus(int status) {
        // -3 is the only status code this class treats as a finished download.
        return status == -3;
    }

}
