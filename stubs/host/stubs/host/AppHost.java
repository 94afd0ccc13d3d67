/*
 * Host of the app for a run here (README): does what the device and Firebase would do. It starts
 * the backend stand-in on a free 127.0.0.1 port, points the app's server setting at it, refreshes
 * the Firebase token once as on a first run, creates LoginActivity with the MAIN action under
 * Robolectric, lets the looper and the HTTP calls finish, and prints what the screen shows.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nz.lannerel.lockdown.LoginActivity;
import nz.lannerel.lockdown.fcm.MyFirebaseInstanceIDService;
import nz.lannerel.lockdown.web.api.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty(RestClient.SERVER_SETTING, server.url());
		System.out.println("backend stand-in at " + server.url());
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// the progress dialog shows while the version is asked and closes with the answer
		Dialog progress = ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + 10000;
		while (progress != null && progress.isShowing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println(progress != null && progress.isShowing() ? "no answer to /device_version" : "/device_version answered");
		System.out.println("screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest != progress && latest.isShowing()) {
			System.out.println("dialog:");
			print(latest.getWindow().getDecorView());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName()));
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
