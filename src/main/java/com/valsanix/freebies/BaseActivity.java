/*
 * Sets an empty FrameLayout as the whole screen in onCreate. frameLayout stays null until
 * super.onCreate has run, so subclasses add their views only after calling it.
 */
package com.valsanix.freebies;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Gives its subclasses the content frame that they inflate their layout into.
 */
public class BaseActivity extends Activity {
	protected FrameLayout frameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frameLayout = new FrameLayout(this);
		setContentView(frameLayout);
	}
}
