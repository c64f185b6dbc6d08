// Stand-in for the old Google Analytics SDK's tracker (not served here): it logs the session and
// the hits, and how many hits each dispatch sends.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private int hits;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs here; the SDK's tracker also dispatches queued hits every dispatchPeriod seconds,
     * which this stub ignores.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.i("GoogleAnalyticsTracker", "session started for " + accountId);
    }

    public void stopSession() {
        Log.i("GoogleAnalyticsTracker", "session stopped");
    }

    public void trackPageView(String page) {
        Log.i("GoogleAnalyticsTracker", "hit " + ++hits + ": page view " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i("GoogleAnalyticsTracker", "hit " + ++hits + ": event " + category + "/" + action + "/" + label + "/" + value);
    }

    public boolean dispatch() {
        Log.i("GoogleAnalyticsTracker", "dispatched " + hits + " hits");
        hits = 0;
        return true;
    }
}
