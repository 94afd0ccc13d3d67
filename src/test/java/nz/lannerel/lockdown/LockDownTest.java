/*
 * Drives the lockdown screen end to end under Robolectric, against the server that AppTestBase
 * starts fresh for each test. Most tests log a user in and have the server open and activate
 * lockdown 1. They then deliver the resulting pushes and build LockDownActivity through the shared
 * controller. After that a test presses buttons, delivers more pushes, or pauses and resumes the
 * controller. It then checks started intents, toasts, dialogs, preferences and the server's own
 * answers. The two tests that compare dates set the JVM default time zone to Pacific/Auckland and
 * restore it in a finally block, so the expected text does not depend on the host.
 */
package nz.lannerel.lockdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import nz.lannerel.lockdown.utils.Preferences;
import stubs.server.StubServer;

/**
 * The ids in the calls below assume the users seeded on each fresh server: Sam is 1 in room 12,
 * Pat is 2 in room 14, Wendy is warden 3 and Walter Guard is warden 4, all in school 1.
 */
public class LockDownTest extends AppTestBase {

    /**
     * Set only by lockdownScreen, so it stays null in tests that never call it; it is kept so that
     * a test can pause and resume the same activity instance.
     */
    private ActivityController<LockDownActivity> controller;

    /** This device logs in; Sam asks for lockdown 1, Walter's device activates it, this device gets the pushes. */
    private LockDownActivity lockdownScreen(String email, String password) {
        // Logging in first sends this device's token to the server, so the pushes caused by the
        // two calls below are queued for this device.
        loggedInAs(email, password);
        // This is the first request on a fresh server, which is why every later call names
        // lockdown 1.
        server.call("/send_lockdown_request", StubServer.parts("user_id", "1", "school_id", "1"));
        // Walter accepts, which puts the school in lockdown and credits the activation to Walter
        // Guard, as the first test reads back.
        server.call("/response_lockdown_request", StubServer.parts("warden_id", "4", "lockdown_id", "1", "lockdown_status", "yes"));
        // The pushes are handed over before the activity exists, so whatever they store is already
        // in place when the screen is created.
        deliverPushes();
        // Only Sam gets the camera flag; the picture test needs btn_take_picture, and the warden
        // release test checks that the button stays hidden.
        if (email.startsWith("sam")) {
            prefs.setOpenCamera(true); // as Sam's hold screen does when his request is sent
        }
        // Built from an explicit intent, as the app starts it, and kept in the field so later
        // pause and resume calls act on this same activity.
        controller = Robolectric.buildActivity(LockDownActivity.class, new Intent(app, LockDownActivity.class));
        // setup() takes the activity through create, start, post-create, resume and visible before
        // get() returns it.
        return controller.setup().get();
    }

    /**
     * Asks as Wendy with no school id and returns only the status string, for example lockdown_yes
     * before release and lockdown_released after it.
     */
    private String status() {
        return JsonParser.parseString(server.call("/school_current_status", StubServer.parts("email", "wendy@school.example")))
                .getAsJsonObject().get("status").getAsString();
    }

    /**
     * Takes Object so that any findViewById result can be passed straight in; anything that is not
     * a TextView fails with a ClassCastException.
     */
    private static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns the latest dialog even if it is hidden or is not the message popup, so null only
     * means that no dialog was created in this test.
     */
    private static Dialog popup() {
        return ShadowDialog.getLatestDialog();
    }

    // Who activated, Messages (no popups while there), call the police after CALL_PHONE is granted
    @Test
    public void screenShowsWhoOpensMessagesAndCallsPolice() throws Exception {
        LockDownActivity screen = lockdownScreen("sam@school.example", "token1");
        // The name comes from Walter, warden 4, accepting in lockdownScreen.
        assertEquals("Lockdown activated by Walter Guard", text(screen.findViewById(R.id.text_lockdown_by)));
        screen.findViewById(R.id.btn_messages).performClick();
        Intent messages = nextStarted();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("Entered", messages.getStringExtra("Entered zone"));
        // Wendy writes on lockdown 1 while the message screen has been started and the lockdown
        // screen has not been resumed since.
        server.call("/send_message", StubServer.parts("sender_id", "3", "lockdown_id", "1", "message", "Stay put"));
        assertEquals(1, deliverPushes());
        // advance(0) runs whatever the push handling posted to the main looper, so a popup would
        // already exist before the null check.
        advance(0);
        assertNull(popup()); // the message screen is open: no popup over it

        screen.findViewById(R.id.text_call_police).performClick();
        // Tapping the police call asks for CALL_PHONE; this request's own code and permissions are
        // fed back below so that the result matches it.
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        assertTrue(nextStarted().getAction().endsWith("REQUEST_PERMISSIONS")); // no call yet, the permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted on the app before the result arrives, so any later permission
        // check agrees with PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:111", call.getDataString());
    }

    // No pictures yet; the requester takes two, each uploaded; the grid lists them; a picture's detail
    @Test
    public void picturesAreTakenUploadedAndShown() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The detail view converts to local time, so the default zone is pinned here and restored
        // in finally, which keeps the other tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            LockDownActivity screen = lockdownScreen("sam@school.example", "token1");
            screen.findViewById(R.id.btn_pictures).performClick();
            // With no images stored, the reply's callback only toasts; waitFor keeps the looper
            // running until that callback has run.
            waitFor(() -> "There are no pictures".equals(latestToast()));
            screen.findViewById(R.id.exitbutton).performClick();
            // After the exit button, the test waits until btn_take_picture can be found in the
            // screen again.
            waitFor(() -> screen.findViewById(R.id.btn_take_picture) != null);

            // An 8 by 6 black JPEG written with ImageIO gives known bytes to compare against what
            // the server stores.
            BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            // Two rounds, each of which opens the camera, writes the JPEG to the file the screen
            // chose and returns RESULT_OK.
            for (int n = 1; n <= 2; n++) {
                screen.findViewById(R.id.btn_take_picture).performClick();
                // The camera is started for a result, so it is read from the next
                // started-for-result intent rather than from nextStarted.
                Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
                Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // The file name is IMG_, then digits, then .jpg, for example IMG_123.jpg.
                assertTrue(file.getLastPathSegment().matches("IMG_\\d+\\.jpg"));
                // The test acts as the camera: it writes the bytes through the content resolver to
                // the Uri that the screen supplied.
                try (OutputStream out = app.getContentResolver().openOutputStream(file)) {
                    out.write(jpeg.toByteArray());
                }
                // Passing back the same camera intent lets the shadow match this result to the
                // request that is still pending.
                shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
                // Uploads are named lockdown_<id>_<n>.jpg, so round 1 gives lockdown_1_1.jpg and
                // round 2 gives lockdown_1_2.jpg.
                String name = "lockdown_1_" + n + ".jpg";
                waitFor(() -> server.image(name) != null);
                // The stored upload must equal the written bytes exactly, so any re-encoding of
                // the image would fail here.
                assertArrayEquals(jpeg.toByteArray(), server.image(name));
            }
            waitFor(() -> "Picture uploaded".equals(latestToast()));

            screen.findViewById(R.id.btn_pictures).performClick();
            // Waits until the grid both exists and holds the two uploads, because the list arrives
            // over HTTP.
            waitFor(() -> screen.findViewById(R.id.grid_view) != null && ((GridView) screen.findViewById(R.id.grid_view)).getCount() == 2);
            GridView grid = screen.findViewById(R.id.grid_view);
            // Position 1 is the second picture; the same index is read from image_listng below to
            // find the utc_time the detail should show.
            grid.performItemClick(null, 1, 0);
            waitFor(() -> screen.findViewById(R.id.loaded_image) != null
                    && ((ImageView) screen.findViewById(R.id.loaded_image)).getDrawable() != null); // fetched from the stand-in
            // The time is read back from the server rather than assumed, because the stored value
            // is not fixed by the test.
            String utc = JsonParser.parseString(server.call("/image_listng", StubServer.parts("lockdown_id", "1")))
                    .getAsJsonObject().getAsJsonArray("data").get(1).getAsJsonObject().get("utc_time").getAsString();
            // Parses as UTC and shifts to Auckland; for example, 2026-01-05 14:30:00 at +13
            // becomes 06/01/2026 and 03:30 AM.
            LocalDateTime local = LocalDateTime.parse(utc, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of("Pacific/Auckland")).toLocalDateTime();
            assertEquals(local.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen.findViewById(R.id.captureddate)));
            // hh:mm a in the default locale gives the 12-hour AM/PM form that the screen shows.
            assertEquals(local.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault())), text(screen.findViewById(R.id.capturedtime)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // Pictures that can't be fetched close the spinner and say so
    @Test
    public void picturesThatFailToLoadSaySo() throws Exception {
        LockDownActivity screen = lockdownScreen("sam@school.example", "token1");
        // Stopping the server makes the picture list call fail, which must both toast and close
        // the spinner.
        server.stop();
        screen.findViewById(R.id.btn_pictures).performClick();
        waitFor(() -> "Pictures not loaded".equals(latestToast()));
        // The latest dialog is the spinner opened for the fetch, and it must have been dismissed
        // after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Staff: "Room secured" reports the room; the server holds it secured
    @Test
    public void staffReportsRoomSecured() throws Exception {
        LockDownActivity screen = lockdownScreen("sam@school.example", "token1");
        // On Sam's staff screen the rooms status button is hidden.
        assertFalse(shown(screen, R.id.btn_rooms_status));
        screen.findViewById(R.id.btn_room_secured).performClick();
        waitFor(() -> "Room 12 has been secured.".equals(latestToast()));
        // The button is disabled once the report has been answered.
        assertFalse(screen.findViewById(R.id.btn_room_secured).isEnabled());
        // The server's room list is checked directly: Sam's room 12 must be marked secured.
        assertTrue(server.call("/getAllRoomStatus", StubServer.parts("lockdown_id", "1"))
                .contains("\"room_number\":\"12\",\"room_status\":\"secured\""));
    }

    // Warden: the "room_secured" push pops up on the lockdown screen and posts the notification
    // that opens the rooms status
    @Test
    public void roomSecuredPushShowsPopupAndNotification() throws Exception {
        lockdownScreen("wendy@school.example", "token3");
        // Set before the push is delivered, so notifications are already allowed when the
        // messaging service handles it.
        Preferences.getInstance(app).saveAllowNotifications("yes");
        // Pat, user 2 in room 14, reports his room secured, which queues a push for this warden
        // device.
        server.call("/StaffUpdateRoomStatus", StubServer.parts("user_id", "2", "lockdown_id", "1"));
        assertEquals(1, deliverPushes());
        waitFor(() -> popup() != null);
        assertEquals("Room 14 has been secured by Pat Teacher.", text(popup().findViewById(R.id.textMessage)));
        // get(0) takes the first notification posted in this test.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Room secured", posted.extras.getString(Notification.EXTRA_TITLE));
        // The content PendingIntent is unwrapped to the Intent it would fire, which is then used
        // to open the rooms status screen.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        GetAllRoomStatusActivity rooms = Robolectric.buildActivity(GetAllRoomStatusActivity.class, opens).setup().get();
        // With only Pat's room reported, the count the screen shows still has one unsecured room.
        waitFor(() -> text(rooms.findViewById(R.id.rooms_secured_text)).equals("1 Rooms not yet secured"));
    }

    // Lifting early sends nothing; holding through the count-down releases and shows the safe screen
    @Test
    public void wardenHoldsToRelease() throws Exception {
        LockDownActivity screen = lockdownScreen("wendy@school.example", "token3");
        // A warden sees neither staff button, neither room secured nor take picture.
        assertFalse(shown(screen, R.id.btn_room_secured) || shown(screen, R.id.btn_take_picture));
        View layout = screen.findViewById(R.id.lockdown_full_layout);
        // Lifting after 2.5 s ends before the release count-down finishes, so the server must
        // still report lockdown_yes.
        hold(layout, 2500);
        assertTrue(shown(screen, R.id.release_layout));
        assertEquals("lockdown_yes", status());
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // and keep holding
        // After 1.5 s of the new hold the counter reads 2, which shows it started at 3 and ticks
        // each second.
        advance(1500);
        assertEquals("2", text(screen.findViewById(R.id.release_tvCounter)));
        // Another 3 s, 4.5 s in all, passes the end of the count-down, so the release is sent and
        // the safe screen starts.
        advance(3000);
        assertEquals(SafeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("lockdown_released", status());
        assertEquals("safe", prefs.getScreenName());
        // The release empties the stored lockdown id rather than setting it to null.
        assertEquals("", prefs.getLockdownId());
        assertTrue(screen.isFinishing());
    }

    // Other devices: the release push clears the lockdown and moves to the safe screen, once
    // however often the screen was resumed; a tap there returns through LoginActivity to the
    // hold screen
    @Test
    public void releasePushLeadsToSafeThenHoldScreen() throws Exception {
        LockDownActivity screen = lockdownScreen("sam@school.example", "token1");
        // Two pause and resume cycles run before the push; the null check after SafeActivity
        // proves it was started only once.
        controller.pause().resume().pause().resume();
        // Wendy, warden 3, releases lockdown 1 on her device, and one push is queued for this
        // device.
        server.call("/release_lockdownState", StubServer.parts("warden_id", "3", "lockdown_id", "1"));
        assertEquals(1, deliverPushes());
        Intent safe = nextStarted();
        assertEquals(SafeActivity.class.getName(), safe.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        // The push alone clears all lockdown state: the id is empty, the activator is null, and
        // the camera flag set in lockdownScreen is reset.
        assertEquals("", prefs.getLockdownId());
        assertNull(prefs.getLockdownBy());
        assertFalse(prefs.getOpenCamera());
        // A tap on the safe layout starts LoginActivity, which forwards straight to the staff hold
        // screen because Sam is still logged in.
        Robolectric.buildActivity(SafeActivity.class, safe).setup().get().findViewById(R.id.lockdown_safe_layout).performClick();
        Intent login = nextStarted();
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals(HoldActivityForStaff.class.getName(), nextStarted().getComponent().getClassName());
    }

    // On resume a changed user type clears the login. A deleted user has its own test, as a
    // check still in flight here could answer after the next login.
    @Test
    public void resumeStatusCheckClearsLogin() throws Exception {
        LockDownActivity screen = lockdownScreen("sam@school.example", "token1");
        // Sam becomes a warden on the server, so the resume check finds a user type that differs
        // from the stored login.
        server.changeUserType("1", "warden");
        controller.pause().resume();
        // Waits on the cleared login because the check runs over HTTP after resume.
        waitFor(() -> prefs.getLoginData() == null);
        assertEquals(app.getString(R.string.staff_to_warden), latestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Uses Pat and removes him; unlike a type change, removal finishes the screen and starts no
     * login screen.
     */
    @Test
    public void resumeStatusCheckClearsDeletedUser() throws Exception {
        LockDownActivity screen = lockdownScreen("pat@school.example", "token2");
        server.deleteUser("2");
        controller.pause().resume();
        waitFor(() -> prefs.getLoginData() == null);
        assertEquals(app.getString(R.string.user_deleted), latestToast());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Picture detail: UTC "yyyy-MM-dd HH:mm:ss" shown as the local date and 12-hour time
    @Test
    public void convertUTCtoMyTimeGivesLocalDateAndTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            // Called on a bare fragment that is never attached to an activity.
            LockDownImageDetailFragment detail = new LockDownImageDetailFragment();
            // 14:30 UTC in January is at +13 in Auckland, which gives 03:30 AM on the next day,
            // 06/01/2026.
            assertArrayEquals(new String[] {"06/01/2026", "03:30 AM"}, detail.convertUTCtoMyTime("2026-01-05 14:30:00")); // +13, next day
            assertArrayEquals(new String[] {"05/07/2026", "12:05 PM"}, detail.convertUTCtoMyTime("2026-07-05 00:05:00")); // +12 in winter
            // 11:00 UTC on 31 December plus 13 hours reaches midnight, which is shown as 12:00 AM
            // on 01/01/2027.
            assertArrayEquals(new String[] {"01/01/2027", "12:00 AM"}, detail.convertUTCtoMyTime("2026-12-31 11:00:00"));
            // Input that does not follow yyyy-MM-dd HH:mm:ss returns an array of two nulls, not an
            // exception.
            assertArrayEquals(new String[2], detail.convertUTCtoMyTime("14:30 05/01/2026"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
