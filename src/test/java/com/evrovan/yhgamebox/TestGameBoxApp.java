package com.evrovan.yhgamebox;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.yhgamebox.utils.TimerManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs this in place of GameBoxApp (its "Test" + application class convention) in every test. Robolectric
 * starts the app many times in one JVM; on a device each start is a fresh process. So before the real onCreate this
 * clears the process-wide state that a fresh process would not have: Glide's view tag id (set once per process) and
 * TimerManager's jobs (an earlier start's game screens keep their play-time rows current).
 */
public class TestGameBoxApp extends GameBoxApp {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
            Field jobs = TimerManager.class.getDeclaredField("jobs");
            jobs.setAccessible(true);
            for (String id : ((Map<String, ?>) jobs.get(TimerManager.getInstance())).keySet()) {
                TimerManager.getInstance().cancel(id);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
