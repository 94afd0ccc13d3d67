package nz.lannerel.lockdown;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import nz.lannerel.lockdown.fcm.MyFirebaseInstanceIDService;
import nz.lannerel.lockdown.fcm.MyFirebaseMessagingService;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoUserDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Push;
import stubs.server.StubServer;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1, on a device whose Firebase token
 * was refreshed once, as on a first run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;
    protected PrefsManager prefs;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(RestClient.SERVER_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefsManager(app);
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts a server on 127.0.0.1 that answers every request with the body given at that time,
     * and points the app at it.
     */
    protected HttpServer answering(Callable<String> body) throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            byte[] bytes;
            try {
                bytes = body.call().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        System.setProperty(RestClient.SERVER_SETTING, "http://127.0.0.1:" + other.getAddress().getPort());
        return other;
    }

    /** Runs the main looper, while the HTTP calls go on, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the looper's clock run on, e.g. for a count-down. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected String latestToast() throws Exception {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the next activity the app starts. */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in on the server with this device's token and saves the answer as the login screen does. */
    protected void loggedInAs(String email, String password) {
        PojoUserDetails details = new Gson().fromJson(server.call("/login", StubServer.parts("email", email,
                "password", password, "device_type", "Android", "devicetoken", prefs.getGcmRegId())), PojoUserDetails.class);
        prefs.saveLoginData(details.getData().get(0));
        prefs.saveSchoolData(details.getSchool_detail().get(0));
        prefs.saveAthorityNumber(details.getSchool_detail().get(0).getPolice_phone());
    }

    /** Hands this device's queued pushes to the messaging service, as the FCM host does. */
    protected int deliverPushes() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        List<Push> pushes = server.takePushes(FirebaseInstanceId.getInstance().getToken());
        for (Push push : pushes) {
            service.onMessageReceived(new RemoteMessage("server", push.body, push.data));
        }
        return pushes.size();
    }

    /** Holds a finger on the view for the given time. */
    protected void hold(View view, long millis) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        advance(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
