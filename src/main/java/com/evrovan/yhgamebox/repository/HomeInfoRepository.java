/*
 * Supplies the home feed either from the network alone or as a cached copy followed by a fresh
 * network result. The cache is a serialized object at a fixed "home.obj" path under the app's
 * cache data directory; saveCache writes it and readCachedData reads it, so the next cached
 * emission returns whatever was last saved. getHomeInfo never writes the cache itself, so callers
 * decide when to call saveCache.
 */
package com.evrovan.yhgamebox.repository;

import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.evrovan.yhgamebox.utils.FileUtils;
import com.evrovan.yhgamebox.utils.PathConstants;
import com.evrovan.yhgamebox.utils.StorageUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

public class HomeInfoRepository {
    private static final String TAG = "HomeInfoRepo";

    private static HomeInfoRepository instance;

    /**
     * Created lazily on the first call; the class has no state apart from this instance.
     */
    public static HomeInfoRepository getInstance() {
        if (instance == null) {
            instance = new HomeInfoRepository();
        }
        return instance;
    }

    /**
     * When networkOnly is false, the cache read and the network request are both passed to
     * Observable.concatDelayError, with the cache observable first.
     */
    public Observable<DataInfo<List<ResultsBean>>> getHomeInfo(boolean networkOnly) {
        Observable<DataInfo<List<ResultsBean>>> netObs = GameApiClient.getInstance().getRankingObservable();
        if (networkOnly) {
            return netObs;
        }
        // concatDelayError subscribes to the network only after the cache observable finishes and
        // holds back an error from either one until both have run, so a failed cache read does not
        // stop the request.
        return Observable.concatDelayError(createCacheObservable(), netObs);
    }

    private Observable<DataInfo<List<ResultsBean>>> createCacheObservable() {
        return Observable.fromCallable(new Callable<DataInfo<List<ResultsBean>>>() {
            @Override
            public DataInfo<List<ResultsBean>> call() throws Exception {
                // On a cache miss this returns null, and the observable emits that null, so
                // subscribers must handle a null DataInfo before the network result.
                return readCachedData();
            }
        });
    }

    /**
     * 缓存首页数据到文件
     */
    public void saveCache(final DataInfo<List<ResultsBean>> data) {
        // The write runs on the io scheduler and this method returns at once, so a read made right
        // afterwards may still see the previous file.
        Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                FileUtils.saveObject(data, StorageUtils.getCachePath() + PathConstants.DATA_DIR + "home.obj");
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private DataInfo<List<ResultsBean>> readCachedData() {
        Object obj = FileUtils.loadObject(StorageUtils.getCachePath()  + PathConstants.DATA_DIR + "home.obj");
        // The instanceof check rejects a file holding some other type; the cast is unchecked, so
        // the list elements themselves are not verified.
        if (obj != null && obj instanceof DataInfo) {
            return (DataInfo<List<ResultsBean>>) obj;
        }
        return null;
    }
}
