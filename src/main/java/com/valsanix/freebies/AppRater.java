/*
 * Asks the user to rate the app on its store page once it has been launched enough times, keeping
 * the launch count and the answer in the private preferences file "apprater". app_launched must
 * run on each launch. It increments and commits the count, and from the limit on it passes its own
 * editor to showRateDialog. That dialog's dismiss listener commits the flag that makes every later
 * app_launched call return at once, which also stops the count.
 */
package com.valsanix.freebies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
	/**
	 * Launches 1 and 2 only count; the third launch, and each later one until the dialog is
	 * answered, shows it.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	/** Counts the launches; from the third on it asks until the user answers in any way. */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("apprater_dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		// Committed before any dialog appears, so the count survives even when the dialog is left
		// unanswered.
		editor.commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(mContext, editor);
		}
	}

	/** Both buttons dismiss the dialog, so the dismiss listener stores every answer. */
	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		String appName = mContext.getString(R.string.app_name);
		AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setTitle("Rate " + appName);
		dialog.setMessage("Enjoying " + appName + "? Please rate it.");
		// A stray tap outside can't close it. The back key still cancels it, and cancelling
		// dismisses it, so that answer is stored too.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				editor.putBoolean("apprater_dontshowagain", true);
				editor.commit();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rate " + appName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
			}
		});
		// With a null listener this button only dismisses the dialog, which is enough to store the
		// answer.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.button_no_thanks), (DialogInterface.OnClickListener) null);
		dialog.show();
	}
}
