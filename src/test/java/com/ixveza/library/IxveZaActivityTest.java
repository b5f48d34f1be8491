/*
 * Drives IxveZaActivity through Launch's helpers: start it as a launcher would, tap whatever
 * dialog shows, then inspect the intents it started, whether it is finishing, and its stored
 * preferences. Without IxveZaProvider installed the activity shows the splash page. With the
 * provider installed but no key available, it shows an alert instead. The last test follows the
 * client that the decline path starts, holding back its resume.
 */
package com.ixveza.library;

import static com.ixveza.example.Launch.showingDialog;
import static com.ixveza.example.Launch.splash;
import static com.ixveza.example.Launch.start;
import static com.ixveza.example.Launch.started;
import static com.ixveza.example.Launch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixveza.IxveZaProvider;
import com.ixveza.example.ClientActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IxveZaActivityTest {

	/**
	 * Both the splash's decline and the alert's Continue hand the client an ixveza_key extra that
	 * is empty, not absent.
	 */
	private static void assertStartsClientWithEmptyKey(Intent intent) {
		assertEquals(ClientActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("", intent.getStringExtra("ixveza_key"));
	}

	@Test
	public void withoutIxveZaTheSplashShowsIndexHtml() {
		start();
		// When IxveZa is not installed, the splash loads its page from the app's assets.
		assertEquals("file:///android_asset/index.html", shadowOf(splash(showingDialog())).getLastLoadedUrl());
	}

	@Test
	public void splashDeclineStartsClientWithEmptyKeyAndStoresPrompted() throws Exception {
		IxveZaActivity activity = start();
		tap(showingDialog(), "decline");
		// started returns the intents oldest first, so index 0 is the first activity launched
		// after the tap.
		assertStartsClientWithEmptyKey(started(activity).get(0));
		assertTrue(activity.isFinishing());
		// The prompted flag is stored in the ixveZa preferences file, read here with mode 0.
		assertTrue(activity.getSharedPreferences("ixveZa", 0).getBoolean("prompted", false));
	}

	@Test
	public void splashInstallOpensJoinNowWithTheReferrer() throws Exception {
		IxveZaActivity activity = start();
		tap(showingDialog(), "install");
		Intent view = started(activity).get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The referrer parameter carries the example app's package name.
		assertEquals("http://www.ixveza.co/mobile/join_now/?referrer=com.ixveza.example", view.getDataString());
	}

	@Test
	public void withIxveZaWithoutAKeyTheAlertShows() {
		IxveZaProvider.install();
		IxveZaActivity activity = start();
		AlertDialog alert = (AlertDialog) showingDialog();
		assertEquals("IxveZa Subscription", shadowOf(alert).getTitle());
		// While the alert is showing, no activity has been started; the client waits for the
		// user's choice.
		assertTrue(started(activity).isEmpty());
	}

	@Test
	public void alertContinueStartsClientWithEmptyKey() throws Exception {
		IxveZaProvider.install();
		IxveZaActivity activity = start();
		tap(showingDialog(), "Continue");
		assertStartsClientWithEmptyKey(started(activity).get(0));
	}

	@Test
	public void alertIxveZaButtonLaunchesTheManagerActivityAndWaits() throws Exception {
		IxveZaProvider.install();
		IxveZaActivity activity = start();
		tap(showingDialog(), "IxveZa");
		List<Intent> started = started(activity);
		assertEquals(1, started.size()); // the client starts only once the user comes back
		assertEquals("com.ixveza", started.get(0).getComponent().getPackageName());
		assertEquals("com.ixveza.ManagerActivity", started.get(0).getComponent().getClassName());
		// Unlike the decline path, the activity is not finishing here.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void clientShowsNotAuthorizedOnceResumed() throws Exception {
		IxveZaActivity activity = start();
		tap(showingDialog(), "decline");
		// Replays the intent from the decline path into a ClientActivity that is stepped through
		// its lifecycle by hand, so its resume can be held back.
		ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class, started(activity).get(0));
		client.create().start();
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = (TextView) ((ViewGroup) client.get().findViewById(android.R.id.content)).getChildAt(0);
		// The activity is created and started but not resumed, so the pipeline still holds the
		// text update.
		assertEquals("", text.getText().toString());
		client.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The empty key fails validation, so after the resume the text carries the error prefix.
		assertTrue(text.getText().toString().startsWith("Not authorized: "));
	}
}
