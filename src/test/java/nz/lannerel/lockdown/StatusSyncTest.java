package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The status check on resume, and the logout push. */
public class StatusSyncTest extends AppTestBase {

    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup();
    }

    /** The screen closes, the login is cleared and LoginActivity opens. */
    private void loggedOut(Activity a) throws Exception {
        waitFor(a::isFinishing);
        assertNull(prefs.getLoginData());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // The admin makes a staff member a warden; the hold screen's next resume logs out.
    @Test
    public void staffMadeWardenIsLoggedOutOnResume() throws Exception {
        loggedInAs("sam@school.example", "token1");
        prefs.setRequestedForLockDown(true); // a stale flag the first check clears: shows it has answered
        ActivityController<HoldActivityForStaff> hold = open(HoldActivityForStaff.class);
        waitFor(() -> !prefs.getRequestedForLockDown());
        assertFalse(hold.get().isFinishing());
        server.changeUserType("1", "warden");
        hold.pause().resume();
        loggedOut(hold.get());
        assertEquals(app.getString(R.string.staff_to_warden), latestToast());
    }

    // Warden made staff, on the warden's hold screen.
    @Test
    public void wardenMadeStaffIsLoggedOut() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        server.changeUserType("3", "staff");
        loggedOut(open(HoldActivityForWarden.class).get());
        assertEquals(app.getString(R.string.warden_to_staff), latestToast());
    }

    // user_status "yes" (logged out elsewhere) on the lockdown screen: logout without a toast.
    @Test
    public void endedLoginLeavesLockdownScreen() throws Exception {
        loggedInAs("sam@school.example", "token1");
        server.call("/warden_put_school_lockdown", StubServer.parts("warden_id", "3"));
        deliverPushes();
        server.call("/logout", StubServer.parts("user_id", "1"));
        loggedOut(open(LockDownActivity.class).get());
        assertNull(ShadowToast.getLatestToast());
    }

    // A removed user on the safe screen and on the profile: toast, cleared, closed, no login screen.
    @Test
    public void deletedUserIsClosedOut() throws Exception {
        loggedInAs("sam@school.example", "token1");
        server.deleteUser("1");
        SafeActivity safe = open(SafeActivity.class).get();
        waitFor(safe::isFinishing);
        assertEquals(app.getString(R.string.user_deleted), latestToast());
        assertNull(prefs.getLoginData());
        assertNull(shadowOf(app).getNextStartedActivity());

        loggedInAs("pat@school.example", "token2");
        server.deleteUser("2");
        ShadowToast.reset();
        UserProfileActivity profile = open(UserProfileActivity.class).get();
        waitFor(profile::isFinishing);
        assertEquals(app.getString(R.string.user_deleted), latestToast());
        assertNull(prefs.getLoginData());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // A warden made staff on the safe screen.
    @Test
    public void safeScreenSeesTypeChange() throws Exception {
        loggedInAs("walter@school.example", "token4");
        server.changeUserType("4", "staff");
        loggedOut(open(SafeActivity.class).get());
        assertEquals(app.getString(R.string.warden_to_staff), latestToast());
    }

    // The "Usertype Updated." push logs out whatever BaseFragmentActivity is in front, once
    // however often it was paused and resumed.
    @Test
    public void typeChangePushLogsOutScreenInFront() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        UserTutorialActivity tutorial = open(UserTutorialActivity.class).pause().resume().pause().resume().get();
        server.changeUserType("3", "staff");
        assertEquals(1, deliverPushes());
        loggedOut(tutorial);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
