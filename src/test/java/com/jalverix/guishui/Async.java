/*
 * Bridges the app's background work and Robolectric's paused main looper. until keeps running the
 * main thread's queued tasks and testing a condition, sleeping 20 ms between rounds so that worker
 * threads and the server can make progress. Each wait first calls restartEventDelivery, which
 * re-arms EventBus's main-thread delivery.
 */
package com.jalverix.guishui;

import android.os.Handler;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

/** Waits for what the app's worker thread and the stand-in server deliver to the main thread. */
public final class Async {

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        restartEventDelivery();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The condition is tested after the idle, so a result already posted counts on the
            // first round.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Robolectric empties the main looper between tests: a delivery EventBus had queued there is
     * dropped and its main-thread poster stays "active", taking no more. Restart it.
     */
    public static void restartEventDelivery() {
        try {
            // Reads EventBus's private field by name; if that field is missing, the reflective
            // exception becomes an AssertionError.
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            ((Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
