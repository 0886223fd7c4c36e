package com.evrovan.yhgamebox;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of GameBoxApp (its "Test" + application class convention) in every test. Robolectric
 * starts the app many times in one JVM; on a device each start is a fresh process. So before the real onCreate this
 * clears the process-wide state that a fresh process would not have: Glide's view tag id (set once per process).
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
