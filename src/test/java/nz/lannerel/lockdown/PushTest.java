/*
 * Drives push handling with Robolectric: a test allows notifications, logs in a seeded user and
 * makes the server act through call, which queues pushes for the device's token. The pushes are
 * then handed to MyFirebaseMessagingService, and the test checks the saved preferences, the one
 * broadcast sent and the one notification posted, with its title, channel and the activity its tap
 * opens. broadcast and posted each clear what they read, so the next check in the same test sees
 * only what the next push produced. Without the allow flag nothing is posted, though data is still
 * saved and broadcast.
 */
package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import nz.lannerel.lockdown.fcm.MyFirebaseInstanceIDService;
import nz.lannerel.lockdown.fcm.MyFirebaseMessagingService;
import nz.lannerel.lockdown.utils.Preferences;
import stubs.server.Push;
import stubs.server.StubServer;

/** MyFirebaseMessagingService and MyFirebaseInstanceIDService. */
public class PushTest extends AppTestBase {

    private NotificationManager nm() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Passes alternating key and value strings to the server as request parts.
     */
    private void act(String path, String... kv) {
        server.call(path, StubServer.parts(kv));
    }

    /** Delivers this device's one queued push, with its data changed by kv and the body given. */
    private void deliverOne(String body, String... kv) {
        // Takes the pushes queued for this device's current token, removing them from the queue,
        // and requires exactly one.
        List<Push> pushes = server.takePushes(FirebaseInstanceId.getInstance().getToken());
        assertEquals(1, pushes.size());
        // The push data is copied into a LinkedHashMap so that putAll overrides only the given
        // keys in the copy and leaves the queued push unchanged.
        Map<String, String> data = new LinkedHashMap<>(pushes.get(0).data);
        data.putAll(StubServer.parts(kv));
        // Only whether body is null matters: null builds a message with no body, otherwise the
        // queued push's own body is sent, whatever string was passed.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("server", body == null ? null : pushes.get(0).body, data));
    }

    /** The one broadcast sent since the last check, and the one notification now posted (or null). */
    private Intent broadcast() {
        // Requires exactly one broadcast since the last clear, then clears the list so the next
        // call counts afresh.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent i = sent.get(0);
        shadowOf(app).clearBroadcastIntents();
        return i;
    }

    private Notification posted(String title, String channel, Class<?> opens) {
        // Requires exactly one posted notification; cancelAll then empties the manager so later
        // counts start from zero.
        List<Notification> all = shadowOf(nm()).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        nm().cancelAll();
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(channel, n.getChannelId());
        // The tap target is read from the saved intent inside the notification's PendingIntent.
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(opens.getName(), target.getComponent().getClassName());
        return n;
    }

    // The refreshed token is what login sends, and an activation push reaches the staff device.
    @Test
    public void activationPushReachesTheLoggedInDevice() throws Exception {
        // The registration id is blanked first, so equality after the refresh shows that
        // onTokenRefresh stored the token.
        prefs.saveGcmRegId("");
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getGcmRegId());
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("sam@school.example", "token1");
        act("/warden_put_school_lockdown", "warden_id", "3");
        // Exactly one push was queued for this device and delivered.
        assertEquals(1, deliverPushes());
        assertEquals("1", prefs.getLockdownId());
        assertEquals("Wendy Warden", prefs.getLockdownBy().getWarden_name());
        // The activation push stores the lockdown id, the warden who started it and the screen
        // name before broadcasting.
        assertEquals("lockdown", prefs.getScreenName());
        assertEquals("activate_lockdown", broadcast().getAction());
        Notification n = posted("Lockdown activated", "10001", LoginActivity.class);
        assertEquals("Lockdown activated by Wendy Warden. Secure your room.", n.extras.getString(Notification.EXTRA_TEXT));
    }

    // A warden gets a request, its message and its cancellation.
    @Test
    public void wardenRequestMessageAndCancelPushes() throws Exception {
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("wendy@school.example", "token3");
        act("/send_lockdown_request", "requested_user_id", "1");
        deliverPushes();
        assertEquals("Sam Staff", prefs.getRequestedBy().getName());
        assertEquals("12", prefs.getRequestedBy().getRoom());
        assertTrue(prefs.getRequestedForLockDown());
        // A warden's request push is broadcast with the "location" action.
        assertEquals("location", broadcast().getAction());
        posted("Lockdown Request", "10001", LoginActivity.class);

        act("/send_message", "lockdown_id", "1", "sender_id", "1", "message", "Intruder near room 12");
        deliverPushes();
        Intent msg = broadcast();
        assertEquals("message_received", msg.getAction());
        assertEquals("Sam Staff", msg.getStringExtra("username"));
        Intent opens = shadowOf(posted("Lockdown Message", "10002", MessageActivity.class).contentIntent).getSavedIntent();
        // The message notification opens MessageActivity with these extras.
        assertEquals("Entered", opens.getStringExtra("Entered zone"));
        assertTrue(opens.hasExtra("class_name"));

        act("/lockdown_cancel", "user_id", "1");
        deliverPushes();
        // The cancellation clears the requested flag that the request push set.
        assertFalse(prefs.getRequestedForLockDown());
        assertEquals("lockdown_cancel", broadcast().getAction());
        posted("Lockdown Cancel", "10002", LoginActivity.class);
    }

    // A warden hears that a room was secured.
    @Test
    public void roomSecuredPush() throws Exception {
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("wendy@school.example", "token3");
        act("/warden_put_school_lockdown", "warden_id", "3");
        act("/StaffUpdateRoomStatus", "user_id", "1", "lockdown_id", "1");
        deliverPushes();
        // The broadcast carries the sentence built from the room number and the staff member's
        // name.
        assertEquals("Room 12 has been secured by Sam Staff.", broadcast().getStringExtra("chat_message"));
        assertTrue(prefs.getRequestedForLockDown());
        posted("Room secured", "10001", GetAllRoomStatusActivity.class);
    }

    // The requester's activation opens the messages; the release clears the lockdown and opens login.
    @Test
    public void requesterActivationAndReleasePushes() throws Exception {
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("sam@school.example", "token1");
        act("/send_lockdown_request", "requested_user_id", "1");
        act("/response_lockdown_request", "warden_id", "3", "lockdown_status", "yes");
        deliverPushes();
        // The activation broadcast is consumed only so that the release's broadcast is the only
        // one counted below.
        broadcast();
        posted("Lockdown activated", "10002", MessageActivity.class);

        act("/release_lockdownState", "warden_id", "3");
        deliverPushes();
        // The release empties the lockdown id, removes who started it and sets the screen name
        // back to "safe".
        assertEquals("", prefs.getLockdownId());
        assertNull(prefs.getLockdownBy());
        assertEquals("safe", prefs.getScreenName());
        assertFalse(prefs.getRequestedForLockDown());
        assertEquals("release_lockdown", broadcast().getAction());
        posted("Lockdown released", "10002", MessageActivity.class);
        // After a release with notifications allowed, the login screen is also started directly.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Sound "none", or notifications not allowed, saves and broadcasts but posts nothing.
    @Test
    public void noNotificationWithoutSoundOrPermission() throws Exception {
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("sam@school.example", "token1");
        act("/warden_put_school_lockdown", "warden_id", "3");
        // The queued activation push is delivered with its sound set to "none", which still saves
        // and broadcasts but posts nothing.
        deliverOne("body", "sound", "none");
        assertEquals("1", prefs.getLockdownId());
        assertEquals("activate_lockdown", broadcast().getAction());
        Preferences.getInstance(app).saveAllowNotifications("no");
        act("/release_lockdownState", "warden_id", "3");
        deliverPushes();
        assertEquals("safe", prefs.getScreenName());
        assertEquals("release_lockdown", broadcast().getAction());
        // No cancelAll ran in this test, so a count of zero covers both pushes.
        assertEquals(0, shadowOf(nm()).size());
        // Unlike the allowed case, the release starts no login screen when notifications are off.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Type change and removal only broadcast the logout.
    @Test
    public void accountPushesBroadcastLogout() throws Exception {
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("sam@school.example", "token1");
        // A type change and a user removal each give the same logout broadcast and no
        // notification.
        server.changeUserType("1", "warden");
        deliverPushes();
        assertEquals("usertype_change", broadcast().getAction());
        server.deleteUser("1");
        deliverPushes();
        assertEquals("usertype_change", broadcast().getAction());
        assertEquals(0, shadowOf(nm()).size());
    }

    // No notification part, or no saved login: nothing changes.
    @Test
    public void ignoredPushes() throws Exception {
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("sam@school.example", "token1");
        act("/warden_put_school_lockdown", "warden_id", "3");
        // A push without a notification part is ignored, so no lockdown id is saved.
        deliverOne(null);
        assertEquals("", prefs.getLockdownId());
        // With the login cleared, the next push is ignored as well.
        prefs.clearPrefs();
        act("/release_lockdownState", "warden_id", "3");
        deliverPushes();
        assertEquals("", prefs.getScreenName());
        // The broadcast list was never cleared in this test, so an empty list shows neither
        // ignored push broadcast anything.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(0, shadowOf(nm()).size());
    }
}
