/*
 * Adds a home-screen launcher shortcut to JasonFetchActivity on the app's first launch. It records
 * in the private "appshortcut" preferences that this was done, so later launches skip it.
 * app_launched stores its context in the static mSuperContext, which addShortcut reads.
 * showShortcutDialog offers the same shortcut behind a yes/no prompt and reaches addShortcut
 * through that field, so app_launched must have run before its Yes button is pressed.
 */
package com.valsanix.freebies;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressLint("NewApi")
public class AppShortcut {
	private static Context mSuperContext;

	/**
	 * Acts only while appshortcut_dontshowagain is false, so the shortcut is added once per
	 * install; commit writes the flag synchronously before returning.
	 */
	public static void app_launched(Context mContext) {
		mSuperContext = mContext;
		SharedPreferences prefs = mContext.getSharedPreferences("appshortcut", Context.MODE_PRIVATE);
		if (prefs.getBoolean("appshortcut_dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
        addShortcut();
        editor.putBoolean("appshortcut_dontshowagain", true);
        editor.commit();
	}
	
	public static void showShortcutDialog(final Context mContext, final SharedPreferences.Editor editor) {
			
		AlertDialog dialog;
		// The themed Builder constructor needs API level 11, so older devices fall back to the
		// default dialog theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(mContext).create();
		}
		else {
			dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).create();
		}
		
		dialog.setTitle(mContext.getString(R.string.app_name) + " Shortcut!");
		dialog.setMessage("Would you like to add  "+mContext.getString(R.string.app_name)+" app Shortcut to home screen?");
		dialog.setCanceledOnTouchOutside(false);
		// Dismissal and both buttons set the same flag through the caller's editor when one is
		// given, so the stored flag ends up true however the prompt closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override 
			public void onDismiss(DialogInterface dialog) {
				if (editor != null) {
					editor.putBoolean("appshortcut_dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        addShortcut();
				if (editor != null) {
					editor.putBoolean("appshortcut_dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.button_no_thanks), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (editor != null) {
					editor.putBoolean("appshortcut_dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds the launcher install-shortcut broadcast: the shortcut starts JasonFetchActivity with
	 * ACTION_MAIN and is labelled with the app name and launcher icon, all resolved through
	 * mSuperContext.
	 */
	private static void addShortcut(){
		Intent shortcutIntent = new Intent(mSuperContext, JasonFetchActivity.class);
                                     
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mSuperContext.getString(R.string.app_name));
        addIntent.putExtra(
        		Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
        		Intent.ShortcutIconResource.fromContext(
        				mSuperContext,
                                R.drawable.ic_launcher
                ) 
        );

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        mSuperContext.sendBroadcast(addIntent);
	}
}
