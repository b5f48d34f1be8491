package com.ixveza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.ixveza.IxveZaProvider;
import com.ixveza.library.IxveZaActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example app on the phone that Robolectric plays, as a launcher would, and prints what the
 * screen shows; then taps each button named in -Dtaps=a,b,... and prints the screen again.
 * -Dixveza=installed installs the stand-in IxveZa app first.
 *
 *     mvn -q test -Dtest=Launch [-Dixveza=installed] [-Dtaps=decline|install|IxveZa|Continue,...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		if ("installed".equals(System.getProperty("ixveza"))) {
			IxveZaProvider.install();
		}
		Activity activity = start();
		show(activity);
		for (String label : System.getProperty("taps", "").split(",")) {
			if (label.isEmpty()) {
				continue;
			}
			System.out.println("-- tap " + label);
			tap(showingDialog(), label);
			show(activity);
		}
	}

	/** Starts the app's launcher activity as a launcher would. */
	public static IxveZaActivity start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.ixveza.example", IxveZaActivity.class.getName());
		IxveZaActivity activity = Robolectric.buildActivity(IxveZaActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The dialog on the screen, or null. */
	public static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The splash dialog's page. */
	public static WebView splash(Dialog dialog) {
		return (WebView) ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps an alert's button by its label, or calls the splash page's ASClient method of that name. */
	public static void tap(Dialog dialog, String label) throws Exception {
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (label.contentEquals(button.getText())) {
					button.performClick();
				}
			}
		} else if (dialog != null) {
			Object client = shadowOf(splash(dialog)).getJavascriptInterface("ASClient");
			Method method = client.getClass().getMethod(label);
			if (!method.isAnnotationPresent(JavascriptInterface.class)) {
				throw new IllegalStateException("the page cannot call " + label); // as on Android 4.2 and later
			}
			method.invoke(client);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activities that the activity started since the last call, oldest first. */
	public static List<Intent> started(Activity activity) {
		List<Intent> intents = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			intents.add(0, next); // the newest comes first
		}
		return intents;
	}

	private static void show(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = showingDialog();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("alert: " + shadowOf(alert).getTitle());
			System.out.println("  " + shadowOf(alert).getMessage());
			System.out.println("  [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
					+ alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		} else if (dialog != null) {
			System.out.println("splash: " + shadowOf(splash(dialog)).getLastLoadedUrl());
		}
		for (Intent started : started(activity)) {
			System.out.println("started: " + started.toUri(0));
			if (started.getComponent() != null
					&& ClientActivity.class.getName().equals(started.getComponent().getClassName())) {
				ClientActivity client = Robolectric.buildActivity(ClientActivity.class, started).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("ClientActivity: " + client.text.getText());
			}
		}
		if (activity.isFinishing()) {
			System.out.println(activity.getClass().getSimpleName() + " finished");
		}
	}
}
