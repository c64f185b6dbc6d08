/*
 * main runs the test method run, whose Robolectric runner provides the Android environment. run
 * launches JasonFetchActivity and then reads lines of a command word with an optional number. A
 * deque of ActivityControllers mirrors the back stack. tap sends each command to the dialog, the
 * back stack, the spinner, the page in view or the arrows, then settles. Afterwards it pushes any
 * activity the app started, or reports an intent meant for another app. show prints the top screen
 * and any open dialog, plus only the toasts, broadcasts and logs that appeared since the last
 * print, which it tracks with counters.
 */
package com.valsanix.freebies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Scanner;

/**
 * The app's start: runs it under Robolectric as a phone would, prints the screen as text after
 * each step and takes typed taps from standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	public static void main(String[] args) {
		System.setProperty("robolectric.useRealDrawTraversals", "true");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// The exit code is 0 only if run passes, which includes ending by quit or by the end of
		// input.
		System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
	}

	/** Lets the feed, the thumbnails and the pager's scroll finish. */
	static void settle() throws InterruptedException {
		// Each round sleeps 40 ms of real time so the background threads can finish. It then runs
		// 200 ms of main-looper time so the results they posted are delivered and animations
		// advance. Over 15 rounds that is about 0.6 s real and 3 s simulated.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** The offer page in view, as the pager lays it out. */
	static View page(Activity activity) {
		// Picks the child whose left edge equals the pager's scroll offset, meaning the page lined
		// up with the viewport. With 480-px pages at scrollX 480, that is the child at left 480.
		// In the middle of a scroll no child matches, and the result is null.
		ViewGroup pager = activity.findViewById(R.id.listview);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		return null;
	}

	private static void say(String line) {
		System.out.println(line);
	}

	/**
	 * The head of the deque (push, peek, pop) is the activity on screen.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	/**
	 * How many log lines, toasts and broadcasts have already been printed, so that each is printed
	 * only once.
	 */
	private int logs, toasts, broadcasts;

	@Test
	public void run() throws Exception {
		start(JasonFetchActivity.class, null);
		for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
			// Appending " -1" makes sure tap[1] exists: "pick 2" gives [pick, 2, -1], and "next"
			// gives [next, -1].
			String[] tap = (in.nextLine().trim() + " -1").split(" +");
			if (tap[0].equals("quit")) return;
			tap(tap[0], Integer.parseInt(tap[1]));
		}
	}

	private void start(Class<? extends Activity> activity, Intent intent) throws Exception {
		// The covered activity is paused, has its state saved and is stopped, as happens when
		// another activity opens over it.
		if (!activities.isEmpty()) activities.peek().pause().saveInstanceState(new Bundle()).stop();
		// setup runs the new activity through create, start and resume, so it ends visible.
		activities.push(Robolectric.buildActivity(activity, intent).setup());
		settle();
		show();
	}

	private void tap(String tap, int number) throws Exception {
		Activity top = activities.isEmpty() ? null : activities.peek().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		boolean asking = dialog != null && dialog.isShowing();
		// Any tap other than next fetches btn_previous. Here it only serves as a non-null sign
		// that the offer screen is on top.
		View arrow = top instanceof JasonFetchActivity ? top.findViewById(tap.equals("next") ? R.id.btn_next : R.id.btn_previous) : null;
		// Destroys the whole stack and starts over. Preferences persist within the run, so
		// counters kept in them keep rising across relaunches.
		if (tap.equals("relaunch")) {
			while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
			start(JasonFetchActivity.class, null);
			return;
		} else if (asking && tap.matches("yes|no")) {
			dialog.getButton(tap.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (asking && tap.equals("back")) {
			dialog.cancel();
		} else if (top != null && tap.equals("back")) {
			activities.pop().pause().stop().destroy();
			if (!activities.isEmpty()) activities.peek().restart().start().resume();
		} else if (asking || arrow == null) {
			say("(nothing on screen to " + tap + ")");
			return;
		} else if (tap.equals("pick") && number >= 0) {
			((Spinner) top.findViewById(R.id.spinner1)).setSelection(number);
		} else if (tap.equals("join") && page(top) != null) {
			page(top).findViewById(R.id.joinnow).performClick();
		} else if (tap.matches("next|previous") && arrow.isShown()) {
			arrow.performClick();
		} else {
			say("(nothing on screen to " + tap + ")");
			return;
		}
		settle();
		// getNextStartedActivity removes the intent it returns, so each one is handled only once.
		// An intent naming a component becomes the new top activity, and start prints it. Any
		// other intent, such as the store link, is only reported.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null && started.getComponent() != null) {
			start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
			return;
		} else if (started != null) {
			say("Sent to another app: " + started.getAction() + " " + started.getData());
		}
		show();
	}

	private void show() throws Exception {
		Activity top = activities.isEmpty() ? null : activities.peek().get();
		say("==== " + (top == null ? "home screen" : top.getClass().getSimpleName()) + " ====");
		if (top instanceof JasonFetchActivity) {
			Spinner spinner = top.findViewById(R.id.spinner1);
			ViewPager pager = top.findViewById(R.id.listview);
			View page = page(top);
			say("Category: " + spinner.getSelectedItem() + " (" + spinner.getSelectedItemPosition() + ")");
			say(page == null ? "(no offer page)" : "Offer " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
					+ ": " + ((TextView) page.findViewById(R.id.product_name)).getText()
					+ " | " + ((TextView) page.findViewById(R.id.product_description)).getText()
					+ " | thumbnail " + (((ImageView) page.findViewById(R.id.product_thumb)).getDrawable() == null ? "none" : "shown") + " | [Join now]");
			say("Arrows:" + (top.findViewById(R.id.btn_previous).isShown() ? " [previous]" : "")
					+ (top.findViewById(R.id.btn_next).isShown() ? " [next]" : ""));
		} else if (top instanceof WebviewActivity) {
			// WebviewActivity sets its WebView as the content view, so it is the only child of
			// android.R.id.content.
			WebView web = (WebView) ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0);
			say("WebView loaded: " + shadowOf(web).getLastLoadedUrl());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			say("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " [yes: "
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [no: " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		// When several toasts appeared since the last print, only the latest text is printed, but
		// the counter skips past all of them.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			say("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); broadcasts < sent.size(); broadcasts++) {
			say("Home screen got: " + sent.get(broadcasts).getAction() + " " + sent.get(broadcasts).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		}
		for (List<ShadowLog.LogItem> log = ShadowLog.getLogs(); logs < log.size(); logs++) {
			// Log lines with other tags are counted and skipped without being printed.
			if (log.get(logs).tag.matches("JasonFetchActivity|NetworkApiAdscend|GoogleAnalyticsTracker|AdView|UrlImageView")) {
				say("Log " + log.get(logs).tag + ": " + log.get(logs).msg);
			}
		}
	}
}
