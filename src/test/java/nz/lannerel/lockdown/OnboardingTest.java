package nz.lannerel.lockdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nz.lannerel.lockdown.utils.Preferences;

/** The onboarding screens after a login. */
public class OnboardingTest extends AppTestBase {

    /** Starts the activity the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent next(Class<?> cls) throws Exception {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Accepts the warning (tick shown, Get started enabled) and taps Get started. */
    private void accept(WarningActivity warning) {
        View go = warning.findViewById(R.id.btnGetStarted);
        assertFalse(go.isEnabled());
        warning.findViewById(R.id.btnAccept).performClick();
        assertTrue(go.isEnabled());
        assertEquals(R.drawable.green_tick,
                shadowOf(((ImageView) warning.findViewById(R.id.ivTick)).getDrawable()).getCreatedFromResId());
        assertEquals("yes", prefs.getWarningAccepted());
        go.performClick();
    }

    // Staff: Help › the GIF tutorial, which opens Get started after its first loop (1.5 s)
    // and 5 s more; notifications not yet allowed › Permissions › Warning (staff texts) › staff hold screen.
    @Test
    public void tutorialPathToStaffHoldScreen() throws Exception {
        loggedInAs("sam@school.example", "token1");
        Activity help = open(new Intent(app, HelpActivity.class));
        help.findViewById(R.id.btn_startTutorial).performClick();
        assertTrue(help.isFinishing());
        Activity tutorial = open(next(TutorialActivity.class));
        advance(6400);
        assertNull(shadowOf(app).getNextStartedActivity());
        advance(100);
        Intent getStarted = next(GetStartedActivity.class);
        advance(5000); // the GIF loops on: Get started opens once only
        assertNull(shadowOf(app).getNextStartedActivity());
        Activity started = open(getStarted);
        assertTrue(tutorial.isFinishing());
        started.findViewById(R.id.btn_getStarted).performClick();
        Activity permissions = open(next(PermissionsActivity.class));
        permissions.findViewById(R.id.btn_allow).performClick();
        assertEquals("yes", Preferences.getInstance(app).getAllowNotifications());
        WarningActivity warning = open(next(WarningActivity.class));
        assertEquals("You're about to enter the Lockdown App\nas a staff member.", text(warning, R.id.tv1));
        accept(warning);
        next(HoldActivityForStaff.class);
        assertTrue(warning.isFinishing());
    }

    // Warden: notifications allowed, Skip › Warning (warden texts) › warden hold screen.
    @Test
    public void skipPathToWardenHoldScreen() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        Preferences.getInstance(app).saveAllowNotifications("yes");
        Activity help = open(new Intent(app, HelpActivity.class));
        help.findViewById(R.id.btn_skip).performClick();
        assertTrue(help.isFinishing());
        WarningActivity warning = open(next(WarningActivity.class));
        assertEquals("You're about to enter the Lockdown App\nas School Warden.", text(warning, R.id.tv1));
        assertEquals("", text(warning, R.id.tv3));
        accept(warning);
        next(HoldActivityForWarden.class);
    }

    // Skip asks for notifications while not allowed; Get started skips that once allowed.
    @Test
    public void skipAndGetStartedFollowTheNotificationFlag() throws Exception {
        loggedInAs("pat@school.example", "token2");
        open(new Intent(app, HelpActivity.class)).findViewById(R.id.btn_skip).performClick();
        next(PermissionsActivity.class);
        Preferences.getInstance(app).saveAllowNotifications("yes");
        open(new Intent(app, GetStartedActivity.class)).findViewById(R.id.btn_getStarted).performClick();
        next(WarningActivity.class);
    }

    // The login screen's Help opens the tutorial pager with type=start; a label shows
    // its page, and back only closes the pager screen (back to the login screen).
    @Test
    public void loginHelpOpensTutorialPager() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        login.findViewById(R.id.tvHelp).performClick();
        Intent intent = next(UserTutorialActivity.class);
        assertEquals("start", intent.getStringExtra("type"));
        Activity tutorial = open(intent);
        tutorial.findViewById(R.id.tvLock).performClick();
        assertTrue(shown(tutorial, R.id.pager));
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
