package com.evrovan.yhgamebox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waiting for the app's background work in tests: runs the main looper, its clock moving a frame each round
 * (so layout passes and FileDownloader's batched callbacks run), until the condition holds; network replies,
 * downloads and services' threads go on meanwhile.
 */
public final class Waits {

    private Waits() {
    }

    public static void waitUntil(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }
}
