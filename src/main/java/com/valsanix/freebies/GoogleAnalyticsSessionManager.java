/*
 * Counts the live activities so that the tracker session starts at the first increment and stops
 * when the count falls back to zero. The instance is only created by the getInstance(Application)
 * overload; the no-argument one returns null until that has run. Increments and decrements must
 * come in pairs for the session to span all activities.
 */
package com.valsanix.freebies;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Keeps one tracker session open while any activity that counts itself here is alive.
 */
public class GoogleAnalyticsSessionManager {
	private static final int DISPATCH_INTERVAL_SECS = 20;
	private static GoogleAnalyticsSessionManager INSTANCE;

	private final Application mApplication;
	private int mActivityCount = 0;

	private GoogleAnalyticsSessionManager(Application application) {
		mApplication = application;
	}

	public static GoogleAnalyticsSessionManager getInstance() {
		return INSTANCE;
	}

	public static GoogleAnalyticsSessionManager getInstance(Application application) {
		if (INSTANCE == null) {
			INSTANCE = new GoogleAnalyticsSessionManager(application);
		}
		return INSTANCE;
	}

	public void incrementActivityCount() {
		if (mActivityCount == 0) {
			GoogleAnalyticsTracker.getInstance().startNewSession(mApplication.getString(R.string.ga_account_id), DISPATCH_INTERVAL_SECS, mApplication);
		}
		// Going from 0 to 1 starts a session; later increments only count.
		mActivityCount++;
	}

	public void decrementActivityCount() {
		// Clamped at 0, so an extra decrement can't make the count negative, but it still calls
		// stopSession again.
		mActivityCount = Math.max(mActivityCount - 1, 0);
		if (mActivityCount == 0) {
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}
}
