/*
 * Base for the screens here. It emits each lifecycle step to an Rx BehaviorSubject so that
 * subscriptions can be bound to it, reports resume and pause to the app and to the statistics
 * services, and closes the activity when an action_app_close broadcast arrives. Back presses go
 * first to the last registered BackHandledFragment.
 */
package com.evrovan.yhgamebox.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evrovan.plus.SogouPlus;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.ui.fragment.BackHandledFragment;
import com.tencent.stat.StatService;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.belnenix.client.core.MixPushClient;

import rx.Observable;

/**
 * Activity基类
 */

public class BaseActivity extends AppCompatActivity implements BackHandledFragment.BackHandledInterface,
        LifecycleProvider<ActivityEvent> {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so bindToLifecycle can tell
     * which later event should end a subscription made now.
     */
    private final rx.subjects.BehaviorSubject<ActivityEvent> lifecycleSubject = rx.subjects.BehaviorSubject.create();
    public BackHandledFragment backPressListener;
    FinishReceiver finishReceiver;

    @Override
    @CheckResult
    @NonNull
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return com.trello.rxlifecycle.android.RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start-side events are emitted after super and end-side events (pause, stop, destroy)
        // before it, so bound streams stop before the activity tears down.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        MixPushClient.activityCreate(this);

        // Registered here and unregistered in onDestroy, so each live activity of this type
        // listens for action_app_close and finishes when it arrives.
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_app_close");
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);

        SogouPlus.onResume(this);
        StatService.onResume(this);

        // onAppStarted runs only when sessionEnded is already true, and it runs before
        // onAppResumed.
        if(GameBoxApp.getInstance().sessionEnded){
            GameBoxApp.getInstance().onAppStarted();
        }
        GameBoxApp.getInstance().onAppResumed();
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Emitted before super.onPause so that streams bound to PAUSE end while the activity is
        // still in its resumed state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
        SogouPlus.onPause(this);
        StatService.onPause(this);

        // Paired with onAppResumed in onResume, so the app sees every pause that follows a resume
        // on any of these screens.
        GameBoxApp.getInstance().onAppPaused();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A registered fragment gets the back press first; the activity finishes only when there
        // is no fragment or the fragment returns false.
        if (backPressListener == null || !backPressListener.handleBackPressed()) {
            finish();
        }
    }

    @Override
    public void registerFragment(BackHandledFragment fragment) {
        // Keeps only the most recently registered fragment; an earlier one is replaced and no
        // longer asked.
        this.backPressListener = fragment;
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
