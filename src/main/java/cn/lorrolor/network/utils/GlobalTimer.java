/*
 * Runs tasks again and again on the main looper until they are removed. Each caller's Runnable is
 * wrapped in a tick that reposts itself. The static map from caller Runnable to tick is the only
 * record of what is scheduled, so removeRunable needs the same Runnable instance that was added.
 */
package cn.lorrolor.network.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 在主线程上按间隔重复执行任务，直到 removeRunable
 */
public class GlobalTimer {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Runnable, Runnable> ticks = new HashMap<>();

    public static void addRunable(final Runnable runnable, final long intervalMs) {
        // Adding a Runnable that is already scheduled replaces its old schedule, so it never runs
        // twice per interval.
        removeRunable(runnable);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // The tick reposts before it runs the task, so a task that calls removeRunable on
                // itself cancels this repeat.
                handler.postDelayed(this, intervalMs);
                runnable.run();
            }
        };
        ticks.put(runnable, tick);
        // The first run comes one interval after adding, not at once.
        handler.postDelayed(tick, intervalMs);
    }

    public static void removeRunable(Runnable runnable) {
        Runnable tick = ticks.remove(runnable);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }
}
