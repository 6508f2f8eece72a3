// Stand-in for fgchecker (com.rvalerio.fgchecker), which no registry here serves: finds the
// package last moved to the foreground from UsageStatsManager's events (needs usage access).
package com.rvalerio.fgchecker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * Only getForegroundApp is kept; the library's listener API (when, start, stop) is absent.
 */
public class AppChecker {
    private static final long LOOK_BACK_MS = 24 * 60 * 60 * 1000L;

    /** Returns the foreground package, or null when no app came to the front in the last day. */
    public String getForegroundApp(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) return null;

        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - LOOK_BACK_MS, now);
        if (events == null) return null;

        String foreground = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
