/*
 * Exercises IxveZa directly on a ClientActivity built from an intent with or without an ixveza_key
 * extra. It covers validate against missing, non-Base64 and undecryptable keys, and checkAuth with
 * and without the provider installed. It also covers the device identifier derived from the
 * telephony and Wi-Fi shadows, and the three prompts. The shared activity field lets each test
 * inspect the intents started, the preferences and the system services of the activity IxveZa was
 * built on.
 */
package com.ixveza.library;

import static com.ixveza.example.Launch.showingDialog;
import static com.ixveza.example.Launch.splash;
import static com.ixveza.example.Launch.started;
import static com.ixveza.example.Launch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixveza.IxveZaProvider;
import com.ixveza.example.ClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class IxveZaTest {

	/**
	 * Set by ixveZa(...) and read by later assertions, so each test calls that helper before using
	 * it.
	 */
	private Activity activity;

	/** IxveZa on the example app's ClientActivity, started with the given key (none when null). */
	private IxveZa ixveZa(String key) {
		Intent intent = new Intent().setClassName("com.ixveza.example", ClientActivity.class.getName());
		// A null key means no extra at all, which is distinct from an empty string.
		if (key != null) {
			intent.putExtra("ixveza_key", key);
		}
		// setup also runs ClientActivity's onCreate, which builds its own IxveZa; the instance
		// returned below is a separate one.
		activity = Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
		return new IxveZa(activity);
	}

	/** The IxveZa app's provider, holding a key for this app that is not Base64. */
	public static class BadKeyProvider extends IxveZaProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Uses the same single key column as IxveZaProvider, but adds one row whose value
			// fails Base64 decoding.
			MatrixCursor cursor = new MatrixCursor(new String[] { "key" });
			cursor.addRow(new Object[] { "not*base64!" });
			return cursor;
		}
	}

	@Test
	public void validateRejectsMissingAndBrokenKeys() {
		IxveZa noKey = ixveZa(null);
		assertFalse(noKey.validate());
		// A missing extra gives NOT_INITIALIZED, while a key that is present but unusable gives
		// INTERNAL_ERROR below.
		assertEquals(AS.ApplicationErrorCode.NOT_INITIALIZED, noKey.getLastError());

		IxveZa notBase64 = ixveZa("not*base64!");
		assertFalse(notBase64.validate());
		assertEquals(AS.ApplicationErrorCode.INTERNAL_ERROR, notBase64.getLastError());

		// This key is valid Base64 that still fails afterwards, so INTERNAL_ERROR also covers
		// failures past decoding.
		IxveZa notDecrypting = ixveZa("SXh2WmEga2V5IHRoYXQgZG9lcyBub3QgZGVjcnlwdA==");
		assertFalse(notDecrypting.validate());
		assertEquals(AS.ApplicationErrorCode.INTERNAL_ERROR, notDecrypting.getLastError());
	}

	@Test
	public void checkAuthWithoutIxveZaIsFalseAndPromptsNothing() {
		assertFalse(ixveZa(null).checkAuth());
		// Without the provider installed, checkAuth returns false and shows no dialog.
		assertNull(showingDialog());
	}

	@Test
	public void checkAuthWithoutAKeyIsNotAuthorizedAndAlertsOnce() {
		IxveZaProvider.install();
		IxveZa ixveZa = ixveZa(null);
		assertFalse(ixveZa.checkAuth());
		assertEquals(AS.ApplicationErrorCode.NOT_AUTHORIZED, ixveZa.getLastError());
		Dialog alert = showingDialog();
		assertTrue(alert instanceof AlertDialog);
		assertEquals("IxveZa Subscription", shadowOf((AlertDialog) alert).getTitle());

		// The second call still fails but shows no second dialog: the count of shown dialogs stays
		// at 1.
		assertFalse(ixveZa.checkAuth());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void checkAuthReportsAnInternalErrorOnABrokenKey() {
		IxveZaProvider.install();
		// Registers BadKeyProvider under the same authority, so the query now returns the bad row.
		// The error becomes INTERNAL_ERROR rather than the NOT_AUTHORIZED of the empty provider.
		Robolectric.setupContentProvider(BadKeyProvider.class, IxveZa.PROVIDER_NAME);
		IxveZa ixveZa = ixveZa(null);
		assertFalse(ixveZa.checkAuth());
		assertEquals(AS.ApplicationErrorCode.INTERNAL_ERROR, ixveZa.getLastError());
	}

	@Test
	public void deviceIdIsTheUpperCaseMd5OfDeviceIdAndMac() {
		IxveZa ixveZa = ixveZa(null);
		// Both inputs are set through shadows before getDeviceId runs; the expected value holds
		// only for this device ID and MAC pair.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("351234567890123");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("E717443889205BBDA979EF5796230C55", ixveZa.getDeviceId());
	}

	@Test
	public void promptForDownloadShowsTheSplashAndDeclineRecordsIt() throws Exception {
		IxveZa ixveZa = ixveZa(null);
		ixveZa.promptForDownload();
		// This is the same splash page that IxveZaActivity shows when IxveZa is absent.
		assertEquals("file:///android_asset/index.html", shadowOf(splash(showingDialog())).getLastLoadedUrl());
		tap(showingDialog(), "decline");
		// Decline closes the splash, records DECLINED as the last error, and stores the prompted
		// flag.
		assertNull(showingDialog());
		assertEquals(AS.ApplicationErrorCode.DECLINED, ixveZa.getLastError());
		assertTrue(activity.getSharedPreferences("ixveZa", 0).getBoolean("prompted", false));
	}

	@Test
	public void promptForDownloadInstallOpensJoinNowWithTheReferrer() throws Exception {
		ixveZa(null).promptForDownload();
		tap(showingDialog(), "install");
		Intent view = started(activity).get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.ixveza.co/mobile/join_now/?referrer=com.ixveza.example", view.getDataString());
		// Install also dismisses the splash after opening the view intent.
		assertNull(showingDialog());
	}

	@Test
	public void promptToLaunchIxveZaButtonLaunchesTheManagerActivity() throws Exception {
		ixveZa(null).promptToLaunchIxveZa();
		tap(showingDialog(), "IxveZa");
		// The dialog's IxveZa button starts the same manager activity that IxveZaActivity's alert
		// does.
		Intent manager = started(activity).get(0);
		assertEquals("com.ixveza", manager.getComponent().getPackageName());
		assertEquals("com.ixveza.ManagerActivity", manager.getComponent().getClassName());
	}
}
