package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.RequestedBy;
import nz.lannerel.lockdown.web.api.RestClient;

import static stubs.server.StubServer.parts;

/** The staff and warden hold screens, their messages and the call-a-warden screen. */
public class HoldScreensTest extends AppTestBase {

    private int refreshes;

    // ---- Staff hold screen --------------------------------------------------------------

    // Sam holds through 3-2-1 and the request goes at about 4 s; he cancels it, asks again; a
    // warden cancels that one and he can hold again; the warden's acceptance takes his
    // screen to the lockdown screen
    @Test
    public void staffHoldsToRequestCancelsAndIsTakenToLockdownWhenAWardenAccepts() throws Exception {
        loggedInAs("sam@school.example", "token1");
        HoldActivityForStaff staff = start(HoldActivityForStaff.class).get();
        View layout = staff.findViewById(R.id.activity_hold_staff_full_layout);
        TextView counter = staff.findViewById(R.id.tvCounter);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue(shown(staff, R.id.counter_layout));
        advance(500);
        assertEquals("3", counter.getText().toString());
        advance(1000);
        assertEquals("2", counter.getText().toString());
        advance(1000);
        assertEquals("1", counter.getText().toString());
        advance(1400);
        assertEquals("lockdown_no", status().get("status").getAsString());
        advance(200);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        waitFor(() -> shown(staff, R.id.request_sent_layout));
        assertEquals("lockdown_requested", status().get("status").getAsString());
        assertEquals("1", prefs.getLockdownId());

        staff.findViewById(R.id.btnCancel).performClick();
        waitFor(() -> shown(staff, R.id.request_lockdown_layout));
        assertFalse(shown(staff, R.id.request_sent_layout));
        assertEquals("lockdown_cancel", status().get("status").getAsString());

        hold(layout, 4100);
        waitFor(() -> shown(staff, R.id.request_sent_layout));
        server.call("/lockdown_cancel", parts("user_id", "3", "type", "wardens", "lockdown_id", prefs.getLockdownId()));
        assertEquals(1, deliverPushes());
        waitFor(() -> shown(staff, R.id.request_lockdown_layout));
        hold(layout, 4100);
        waitFor(() -> shown(staff, R.id.request_sent_layout));
        // Wendy accepts on her device; the push reaches this one
        server.call("/response_lockdown_request", parts("warden_id", "3", "school_id", "1",
                "lockdown_id", prefs.getLockdownId(), "lockdown_status", "yes"));
        assertEquals(1, deliverPushes());
        assertEquals(LockDownActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(staff.isFinishing());
    }

    // Staff hold rules: lifting early, a request already open, no connection and a failed request
    // each go back
    @Test
    public void staffHoldGoesBackWhenLiftedEarlyAlreadyRequestedOrOffline() throws Exception {
        loggedInAs("sam@school.example", "token1");
        HoldActivityForStaff staff = start(HoldActivityForStaff.class).get();
        View layout = staff.findViewById(R.id.activity_hold_staff_full_layout);
        hold(layout, 2500);
        assertTrue(shown(staff, R.id.request_lockdown_layout));
        assertFalse(shown(staff, R.id.counter_layout));
        advance(3000);
        assertEquals("lockdown_no", status().get("status").getAsString());

        // Pat asks first on his device; Sam's countdown starts again from 3
        server.call("/send_lockdown_request", parts("requested_user_id", "2", "school_id", "1"));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        advance(500);
        assertEquals("3", ((TextView) staff.findViewById(R.id.tvCounter)).getText().toString());
        advance(3600);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        waitFor(() -> "Already Requested".equals(latestToast()));
        assertTrue(shown(staff, R.id.request_lockdown_layout));
        assertFalse(shown(staff, R.id.request_sent_layout));

        network(false);
        hold(layout, 4100);
        assertEquals("No internet connection", latestToast());
        assertTrue(shown(staff, R.id.request_lockdown_layout));
        network(true);
        server.stop();
        hold(layout, 4100);
        waitFor(() -> shown(staff, R.id.request_lockdown_layout));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue(shown(staff, R.id.counter_layout));

        staff.findViewById(R.id.goto_profile_image).performClick();
        assertEquals(UserProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(staff.isFinishing());
    }

    // Each school_current_status answer on resume
    @Test
    public void staffResumeRefreshFollowsTheSchoolsState() throws Exception {
        loggedInAs("sam@school.example", "token1");
        // Sam's own request left stored, which the server no longer holds: restored while offline
        prefs.setRequestedForLockDown(true);
        prefs.saveRequestedBy(new RequestedBy("Sam Staff", "12"));
        network(false);
        ActivityController<HoldActivityForStaff> c = Robolectric.buildActivity(HoldActivityForStaff.class,
                new Intent(app, HoldActivityForStaff.class)).setup();
        HoldActivityForStaff staff = c.get();
        assertTrue(shown(staff, R.id.request_sent_layout));
        network(true);
        c.pause().resume();
        refreshed();
        assertTrue(shown(staff, R.id.request_lockdown_layout));
        assertFalse(prefs.getRequestedForLockDown());
        assertNull(prefs.getRequestedBy());

        // Pat's request, made while the screen was away, is stored but is not Sam's own
        server.call("/send_lockdown_request", parts("requested_user_id", "2", "school_id", "1"));
        c.pause().resume();
        refreshed();
        assertTrue(prefs.getRequestedForLockDown());
        assertEquals("Pat Teacher", prefs.getRequestedBy().getName());
        assertEquals("14", prefs.getRequestedBy().getRoom());
        assertTrue(shown(staff, R.id.request_lockdown_layout));

        // Walter accepts it: the next refresh goes to the lockdown screen
        server.call("/response_lockdown_request", parts("warden_id", "4", "school_id", "1",
                "lockdown_id", "1", "lockdown_status", "yes"));
        c.pause().resume();
        assertEquals(LockDownActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Walter Guard", prefs.getLockdownBy().getWarden_name());
    }

    // On both hold screens: a changed user type or a removed user ends the login
    @Test
    public void resumeRefreshEndsTheLoginWhenTheUserChangedOrWasRemoved() throws Exception {
        loggedInAs("sam@school.example", "token1");
        server.changeUserType("1", "warden");
        start(HoldActivityForStaff.class);
        assertEquals(app.getString(R.string.staff_to_warden), latestToast());
        assertNull(prefs.getLoginData());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loggedInAs("wendy@school.example", "token3");
        server.deleteUser("3");
        HoldActivityForWarden warden = start(HoldActivityForWarden.class).get();
        assertEquals(app.getString(R.string.user_deleted), latestToast());
        assertNull(prefs.getLoginData());
        assertTrue(warden.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- Warden hold screen -------------------------------------------------------------

    // Sam's request arrives by push and Wendy cancels it; Pat's next one she accepts by holding
    @Test
    public void wardenSeesARequestByPushCancelsItAndAcceptsTheNextByHolding() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        HoldActivityForWarden warden = start(HoldActivityForWarden.class).get();
        TextView from = warden.findViewById(R.id.activity_hold_warden_from_text);
        assertFalse(shown(warden, R.id.warden_requested_lockdown_layout));
        // Sam asks on his device
        server.call("/send_lockdown_request", parts("requested_user_id", "1", "school_id", "1"));
        assertEquals(1, deliverPushes());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> LockDownConstants.INTENT_GET_LOCATION.equals(i.getAction())));
        waitFor(() -> shown(warden, R.id.warden_requested_lockdown_layout));
        assertEquals("from Sam Staff Room 12", from.getText().toString());
        assertTrue(shown(warden, R.id.llBottom));

        warden.findViewById(R.id.btnCancel).performClick();
        waitFor(() -> !shown(warden, R.id.warden_requested_lockdown_layout));
        assertFalse(shown(warden, R.id.llBottom));
        assertFalse(prefs.getRequestedForLockDown());
        assertEquals("lockdown_cancel", status().get("status").getAsString());

        server.call("/send_lockdown_request", parts("requested_user_id", "2", "school_id", "1"));
        deliverPushes();
        waitFor(() -> "from Pat Teacher Room 14".equals(from.getText().toString()));
        hold(warden.findViewById(R.id.activity_hold_warden_full_layout), 4100);
        assertEquals(LockDownActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject s = status();
        assertEquals("lockdown_yes", s.get("status").getAsString());
        assertEquals("2", s.getAsJsonObject("staff_data").get("id").getAsString());
        assertEquals("Wendy Warden", s.getAsJsonObject("warden_data").get("name").getAsString());
        assertEquals("Wendy Warden", prefs.getLockdownBy().getWarden_name());
    }

    // With no request, a short hold does nothing and a full hold locks the school down
    @Test
    public void wardenHoldingWithNoRequestPutsTheSchoolInLockdown() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        HoldActivityForWarden warden = start(HoldActivityForWarden.class).get();
        View layout = warden.findViewById(R.id.activity_hold_warden_full_layout);
        hold(layout, 2500);
        advance(3000);
        assertTrue(shown(warden, R.id.activate_lockdown_layout));
        assertEquals("lockdown_no", status().get("status").getAsString());
        hold(layout, 4100);
        assertEquals(LockDownActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject s = status();
        assertEquals("lockdown_yes", s.get("status").getAsString());
        assertFalse(s.has("staff_data"));
        assertEquals(s.get("lockdown_id").getAsString(), prefs.getLockdownId());
        assertEquals("Wendy Warden", prefs.getLockdownBy().getWarden_name());
    }

    // The resume refresh shows a request whose push never came and drops one cancelled elsewhere
    @Test
    public void wardenResumeRefreshShowsAndDropsRequests() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        server.call("/send_lockdown_request", parts("requested_user_id", "2", "school_id", "1"));
        ActivityController<HoldActivityForWarden> c = start(HoldActivityForWarden.class);
        HoldActivityForWarden warden = c.get();
        assertTrue(shown(warden, R.id.warden_requested_lockdown_layout));
        assertEquals("from Pat Teacher Room 14",
                ((TextView) warden.findViewById(R.id.activity_hold_warden_from_text)).getText().toString());
        // Pat cancels on his device
        server.call("/lockdown_cancel", parts("type", "staff", "user_id", "2", "school_id", "1", "lockdown_id", "1"));
        c.pause().resume();
        refreshed();
        assertFalse(shown(warden, R.id.warden_requested_lockdown_layout));
        assertFalse(prefs.getRequestedForLockDown());

        warden.findViewById(R.id.warden_goto_profile_image).performClick();
        assertEquals(UserProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- Messages from the hold screens --------------------------------------------------------

    // "message warden", the popup of a warden's message (not while on the message screen), its OK
    // after a cancel, and the warden's "message requester"
    @Test
    public void messageButtonsAndMessagePopupsOnTheHoldScreens() throws Exception {
        loggedInAs("sam@school.example", "token1");
        ActivityController<HoldActivityForStaff> c = start(HoldActivityForStaff.class);
        HoldActivityForStaff staff = c.get();
        hold(staff.findViewById(R.id.activity_hold_staff_full_layout), 4100);
        waitFor(() -> shown(staff, R.id.request_sent_layout));
        staff.findViewById(R.id.btn_message_warden).performClick();
        Intent messages = nextStarted();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertNull(messages.getExtras());
        // no popup while the message screen is open
        wardenWrites("I am on my way");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup());

        c.pause().resume(); // back from the message screen
        refreshed();
        wardenWrites("Stay inside");
        waitFor(() -> popup() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textHead) != null).count());
        assertEquals("Wendy Warden", ((TextView) popup().findViewById(R.id.textHead)).getText().toString());
        assertEquals("You have received a new message",
                ((TextView) popup().findViewById(R.id.textMessage)).getText().toString());
        popup().findViewById(R.id.btnOk).performClick();
        Intent fromPopup = nextStarted();
        assertEquals(MessageActivity.class.getName(), fromPopup.getComponent().getClassName());
        assertEquals("Entered", fromPopup.getStringExtra("Entered zone"));

        // a message that arrives after Sam cancelled
        c.pause().resume();
        refreshed();
        server.call("/send_message", parts("lockdown_id", "1", "message", "Wait", "sender_id", "3", "user_type", "warden"));
        staff.findViewById(R.id.btnCancel).performClick();
        waitFor(() -> shown(staff, R.id.request_lockdown_layout));
        deliverPushes();
        waitFor(() -> popup() != null);
        popup().findViewById(R.id.btnOk).performClick();
        assertEquals("This request has been cancelled.", latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Wendy's screen with Pat's request: "message requester"
        loggedInAs("wendy@school.example", "token3");
        server.call("/send_lockdown_request", parts("requested_user_id", "2", "school_id", "1"));
        HoldActivityForWarden warden = start(HoldActivityForWarden.class).get();
        warden.findViewById(R.id.button_message_requester).performClick();
        Intent toRequester = nextStarted();
        assertEquals(MessageActivity.class.getName(), toRequester.getComponent().getClassName());
        assertEquals("Black Zone", toRequester.getStringExtra("Entered zone"));
    }

    // ---- Call a warden -------------------------------------------------------------------------

    // both call buttons; CALL_PHONE asked for (a denial is told, and asked again unless the user
    // chose not to be asked again); the wardens listed; a tap calls
    @Test
    public void callButtonsOpenTheWardenListAndATapCallsThatWarden() throws Exception {
        loggedInAs("sam@school.example", "token1");
        HoldActivityForStaff staff = start(HoldActivityForStaff.class).get();
        staff.findViewById(R.id.btn_call_warden).performClick();
        assertEquals(CallWardenActivity.class.getName(), nextStarted().getComponent().getClassName());
        staff.findViewById(R.id.btnCallWardenBeforeLock).performClick();
        CallWardenActivity call = Robolectric.buildActivity(CallWardenActivity.class, nextStarted()).setup().get();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        for (boolean askAgain : new boolean[] { true, false }) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, askAgain);
            Object asked = shadowOf(call).getLastRequestedPermission();
            call.onRequestPermissionsResult(101, new String[] { Manifest.permission.CALL_PHONE },
                    new int[] { PackageManager.PERMISSION_DENIED });
            assertEquals("You denied permission! \n Please allow for calling", latestToast());
            assertEquals(askAgain, asked != shadowOf(call).getLastRequestedPermission());
        }
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        ListView list = call.findViewById(R.id.listview_wardens);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        tapAndExpectCall(list, "Walter Guard", "tel:0223334444");
        tapAndExpectCall(list, "Wendy Warden", "tel:0221112222");
    }

    // Closing the screen while the warden list is asked for is no crash when the answer
    // comes; the list's spinner closes when the school has no wardens
    @Test
    public void callWardenSpinnerClosesOnEveryAnswer() throws Exception {
        loggedInAs("sam@school.example", "token1");
        CountDownLatch answer = new CountDownLatch(1); // the server's answer waits for the close
        HttpServer late = answering(() -> {
            answer.await();
            return server.call("/AllWardensOfSchool", parts("school_id", "1"));
        });
        try {
            CallWardenActivity closed = Robolectric.buildActivity(CallWardenActivity.class).setup().get();
            closed.findViewById(R.id.img_btnCancel).performClick();
            assertTrue(closed.isFinishing());
            answer.countDown();
            answered("/AllWardensOfSchool ", 1);
        } finally {
            late.stop(0);
            System.setProperty(RestClient.SERVER_SETTING, server.url());
        }
        server.changeUserType("3", "staff");
        server.changeUserType("4", "staff");
        Robolectric.buildActivity(CallWardenActivity.class).setup();
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(() -> !spinner.isShowing()); // "No wardens found."
    }

    // ---- helpers -------------------------------------------------------------------------------

    private void tapAndExpectCall(ListView list, String name, String number) throws Exception {
        shadowOf(list).findItemContainingText(name).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }

    /** Starts the screen as the app does and waits until its resume refresh has been applied. */
    private <T extends Activity> ActivityController<T> start(Class<T> cls) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
        refreshed();
        return c;
    }

    /** Waits until the server has answered one more school_current_status call and its callback has run. */
    private void refreshed() throws Exception {
        answered("/school_current_status ", ++refreshes);
    }

    /**
     * Waits until the server has answered n calls of the path and the callback has run: the answer
     * is logged, then no Retrofit thread is busy (so the callback is posted).
     */
    private void answered(String path, int n) throws Exception {
        waitFor(() -> ShadowLog.getLogsForTag("Retrofit").stream()
                .filter(l -> l.msg.startsWith("<--- HTTP") && l.msg.contains(path)).count() >= n
                && Thread.getAllStackTraces().keySet().stream().noneMatch(
                        t -> t.getName().startsWith("Retrofit-") && t.getState() == Thread.State.RUNNABLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The school's lockdown state as school_current_status answers it (asked for Walter). */
    private JsonObject status() {
        return JsonParser.parseString(server.call("/school_current_status",
                parts("school_id", "1", "email", "walter@school.example"))).getAsJsonObject();
    }

    /** Wendy writes to the requester of lockdown 1 on her device; the push reaches this one. */
    private void wardenWrites(String text) {
        server.call("/send_message", parts("lockdown_id", "1", "message", text, "sender_id", "3", "user_type", "warden"));
        assertEquals(1, deliverPushes());
    }

    /** The message popup on screen, if any (the progress dialog is no popup). */
    private static Dialog popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.textHead) != null ? d : null;
    }

    private void network(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 1, 1, 0);
    }
}
