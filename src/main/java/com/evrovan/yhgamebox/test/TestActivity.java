/*
 * Debug screen that fetches the ranking list whenever onClick is invoked, tying the request to the
 * activity lifecycle. Results and errors are discarded.
 */
package com.evrovan.yhgamebox.test;

import android.os.Bundle;
import android.view.View;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.ResultsBean;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.List;

public class TestActivity extends RxAppCompatActivity {
    private static final String TAG = "TestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }

    public void onClick(View view) {
        loadData();
    }

    private void loadData() {
        // The transformer ends the subscription when the activity is destroyed, so a late response
        // is not delivered to a finished screen.
        LifecycleTransformer lifeCycleBinder = bindUntilEvent(ActivityEvent.DESTROY);
        GameApiClient.getInstance().getRankingList(lifeCycleBinder, new NetworkSubscriber<DataInfo<List<ResultsBean>>>() {
            @Override
            public void onNext(DataInfo<List<ResultsBean>> dataInfo) {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
