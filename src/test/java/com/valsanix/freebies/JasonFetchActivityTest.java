package com.valsanix.freebies;

import static com.valsanix.freebies.AppHost.page;
import static com.valsanix.freebies.AppHost.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsanix.freebies.net.NetworkApiAdscend;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JasonFetchActivityTest {
	private final List<ActivityController<JasonFetchActivity>> launched = new ArrayList<>();
	private JasonFetchActivity activity;

	@BeforeClass
	public static void startFeed() throws Exception {
		// Started only once per class because the server keeps running, and binding port 8090 a
		// second time would fail.
		feed.FeedStub.main(new String[] {"8090"});
	}

	@Before
	public void launch() throws InterruptedException {
		// Set again before every launch because one test points it at port 1.
		NetworkApiAdscend.FEED_URL = "http://localhost:8090/offers?category=";
		launched.add(Robolectric.buildActivity(JasonFetchActivity.class).setup());
		// activity always refers to the latest launch; the helpers act on it.
		activity = launched.get(launched.size() - 1).get();
		settle();
	}

	@After
	public void closeApp() {
		for (ActivityController<JasonFetchActivity> controller : launched) controller.pause().stop().destroy();
		launched.clear();
	}

	/** Does the step, lets it settle, and tells the offer in view and whether each arrow shows. */
	private String after(Runnable step) throws InterruptedException {
		// The step runs first, and settle then lets its fetch, thumbnails and scroll finish before
		// the screen is read.
		step.run();
		settle();
		View page = page(activity);
		return (page == null ? "none" : ((TextView) page.findViewById(R.id.product_name)).getText()) + " "
				+ activity.findViewById(R.id.btn_previous).isShown() + " " + activity.findViewById(R.id.btn_next).isShown();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void pick(int category) {
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(category);
	}

	private void answer(int button) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	@Test
	public void startShowsFirstOfferOfFirstCategory() throws Exception {
		// An empty step just reads the state that launch left.
		assertEquals("Daily Survey false true", after(() -> {}));
		assertEquals("Surveys", ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItem());
	}

	@Test
	public void pickingCategoryReplacesPagesOrEndsInNoOffer() throws Exception {
		closeApp();
		launch();
		assertEquals("Coupon Club false true", after(() -> pick(2)));
		// Category 3 has no offers, so no page remains, both arrows hide, and exactly one toast
		// has appeared in this test.
		assertEquals("none false false", after(() -> pick(3)));
		assertEquals("No offers in this category", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		ShadowToast.reset();
		// Nothing answers on port 1. The resulting screen and toast match an empty category,
		// because queryProducts hands null in both cases.
		NetworkApiAdscend.FEED_URL = "http://localhost:1/offers?category=";
		assertEquals("none false false", after(() -> pick(0)));
		assertEquals("No offers in this category", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offerPageShowsHtmlAndThumbnailSkippingEmptyOne() throws Exception {
		after(() -> pick(1));
		assertEquals("Reach level 5.", ((TextView) page(activity).findViewById(R.id.product_description)).getText().toString());
		assertNotNull(((ImageView) page(activity).findViewById(R.id.product_thumb)).getDrawable());
		after(() -> click(R.id.btn_next));
		// The next offer of category 1 has no thumbnail, so its image view stays without a
		// drawable.
		assertNull(((ImageView) page(activity).findViewById(R.id.product_thumb)).getDrawable());
	}

	@Test
	public void arrowsBrowseAndHideAtBothEnds() throws Exception {
		// Category 0 has three offers: the first hides previous, the middle one shows both arrows,
		// and the last hides next.
		assertEquals("Brand Panel true true", after(() -> click(R.id.btn_next)));
		assertEquals("Quick Poll true false", after(() -> click(R.id.btn_next)));
		after(() -> click(R.id.btn_previous));
		assertEquals("Daily Survey false true", after(() -> click(R.id.btn_previous)));
	}

	@Test
	public void joinOpensOfferInWebView() throws Exception {
		page(activity).findViewById(R.id.joinnow).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost:8090/join/survey", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void resumeReturnsToSavedPage() throws Exception {
		after(() -> click(R.id.btn_next));
		ActivityController<JasonFetchActivity> controller = launched.get(0);
		// The same instance is paused, saved, stopped and brought back; the page in view must
		// still be the second offer.
		assertEquals("Brand Panel true true", after(() -> controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume()));
	}

	private static long shortcutsSent() {
		// Counts the shortcut-install broadcasts named "Freebies" that this test has sent.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(intent -> intent.getAction().equals(
				"com.android.launcher.action.INSTALL_SHORTCUT") && intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).equals("Freebies")).count();
	}

	@Test
	public void shortcutOnFirstLaunchOnlyAndDialogStoresThroughEditor() throws Exception {
		// This is the second launch, and still only one shortcut has been sent, so only the first
		// launch sends one.
		launch();
		assertEquals(1, shortcutsSent());

		SharedPreferences prefs = activity.getSharedPreferences("appshortcut", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		// With a null editor, "no" stores nothing. With the preferences' editor, "yes" stores the
		// flag and sends a second broadcast.
		AppShortcut.showShortcutDialog(activity, null);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("appshortcut_dontshowagain", false));
		AppShortcut.showShortcutDialog(activity, prefs.edit());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("appshortcut_dontshowagain", false));
		assertEquals(2, shortcutsSent());
	}

	@Test
	public void ratePromptShowsAtThirdLaunchOnlyAndOpensStorePage() throws Exception {
		// The second launch shows no dialog, the third shows the rate prompt, and after a "yes"
		// the fourth launch shows no new dialog.
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The store link carries the app's package name.
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.valsanix.freebies", store.getAction() + " " + store.getData());
		launch();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static long logged(String message) {
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().filter(log -> log.msg.startsWith(message)).count();
	}

	@Test
	public void analyticsSessionSpansTheActivities() throws Exception {
		launch();
		// A second activity is created and destroyed while the first is alive, so the session
		// starts once and keeps running until closeApp closes the last activity.
		launched.remove(1).pause().stop().destroy();
		assertEquals(1, logged("session started"));
		assertEquals(0, logged("session stopped"));
		closeApp();
		assertEquals(1, logged("session stopped"));
	}

	@Test
	public void transformersFadeAndHoldPagesInPlace() throws Exception {
		View page = new View(activity);
		page.layout(0, 0, 400, 100);
		// With a width of 400, position -0.25 gives translationX 100 (-0.25 × -400) and alpha
		// 0.75. CrossFade at 0.3 gives -120 and 0.7, and at position 1 gives alpha 0.
		activity.new CustomPageTransformer().transformPage(page, -0.25f);
		assertArrayEquals(new float[] {100, 0.75f}, new float[] {page.getTranslationX(), page.getAlpha()}, 0.01f);
		activity.new CrossFadeTransformer().transformPage(page, 0.3f);
		assertArrayEquals(new float[] {-120, 0.7f}, new float[] {page.getTranslationX(), page.getAlpha()}, 0.01f);
		activity.new CrossFadeTransformer().transformPage(page, 1f);
		assertEquals(0, page.getAlpha(), 0);
	}
}
