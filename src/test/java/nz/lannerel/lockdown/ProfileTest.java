/*
 * Drives the profile screens with Robolectric: a test logs in a seeded user through the base
 * class, builds a profile or tutorial activity, edits its form fields and clicks save, help,
 * logout or back. It then checks which activity was started next, the toast, the saved preferences
 * and what the server returns from its own endpoints afterwards. The refused helper checks one
 * validation rule at a time and restores the field, so several rules can be checked in a row on
 * one screen. The expected title and visible fields depend on which user loggedInAs saved before
 * the screen is opened.
 */
package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nz.lannerel.lockdown.utils.Preferences;
import stubs.server.StubServer;

/** UserProfileActivity, the older ProfileActivity and its UserTutorialActivity. */
public class ProfileTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist and
     * can be found and clicked as soon as this returns.
     */
    private <T extends Activity> T open(Class<T> cls, Intent i) {
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls)); // as the callers start them, without extras
    }

    /**
     * Sets the text directly, with no key events; the id must name an EditText or the cast throws
     * ClassCastException.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Save with one field changed is refused with its error; the field is then put back. */
    private static void refused(Activity a, int id, String value, String error) {
        // The field must be an EditText; its current text is kept so it can be put back after the
        // refused save.
        EditText f = (EditText) a.findViewById(id);
        String old = f.getText().toString();
        f.setText(value);
        a.findViewById(R.id.buSave).performClick();
        // String.valueOf turns a missing error into "null", so a save that sets no error fails as
        // a readable mismatch instead of a NullPointerException.
        assertEquals(error, String.valueOf(f.getError()));
        // No dialog means the form stopped before showing its progress dialog, so no request went
        // out; this holds only if nothing showed a dialog earlier in the same test.
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        // Putting the old value back and clearing the error leaves the form valid again, so the
        // next refused call is stopped only by its own field and not by this one.
        f.setText(old);
        f.setError(null);
    }

    /**
     * Gives the class name of the next started activity, so tests compare it with getName() of the
     * expected screen.
     */
    private String started() throws Exception {
        return nextStarted().getComponent().getClassName();
    }

    // A teacher edits the profile; the server, the saved login and the hold screen follow.
    @Test
    public void teacherSavesProfile() throws Exception {
        loggedInAs("sam@school.example", "token1");
        UserProfileActivity a = open(UserProfileActivity.class);
        assertEquals("Teacher Profile", text(a, R.id.tvTitle));
        assertEquals("Harbour View School", text(a, R.id.tvSchoolName));
        // The room and the country code come from the seeded login data, before anything is typed.
        assertEquals("12", text(a, R.id.etRoom));
        assertEquals("+64", text(a, R.id.etCountryCodePhone));
        assertTrue(shown(a, R.id.profile_phone_layout) && shown(a, R.id.etPosition));
        assertFalse(shown(a, R.id.profile_mobile_layout) || shown(a, R.id.etEmail));
        type(a, R.id.etRoom, "15");
        type(a, R.id.etPhone, "0219998888");
        a.findViewById(R.id.buSave).performClick();
        // A successful teacher save moves on to the staff hold screen.
        assertEquals(HoldActivityForStaff.class.getName(), started());
        assertEquals("Profile updated successfully.", latestToast());
        assertEquals("15", prefs.getLoginData().getRoom_number());
        // The form shows "+64" but the saved area code is "64", so the plus sign is dropped before
        // the login data is stored.
        assertEquals("64", prefs.getLoginData().getArea_code());
        // Asking the server for all room statuses shows the new phone and room reached the server,
        // not only the local preferences.
        String rooms = server.call("/getAllRoomStatus", StubServer.parts());
        assertTrue(rooms.contains("\"phonenumber\":\"0219998888\",\"room_number\":\"15\""));
    }

    // A warden's saved email is what the form shows next time.
    @Test
    public void wardenSavedEmailShowsAgain() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        UserProfileActivity a = open(UserProfileActivity.class);
        assertEquals("Warden Profile", text(a, R.id.tvTitle));
        assertTrue(shown(a, R.id.etMobile) && shown(a, R.id.etEmail));
        assertFalse(shown(a, R.id.etPosition) || shown(a, R.id.etRoom) || shown(a, R.id.profile_phone_layout));
        assertEquals("0221112222", text(a, R.id.etMobile));
        // The seeded warden has no email, so the field starts empty.
        assertEquals("", text(a, R.id.etEmail));
        type(a, R.id.etEmail, "wendy@home.example");
        a.findViewById(R.id.buSave).performClick();
        assertEquals(HoldActivityForWarden.class.getName(), started());
        // The warden list from the server must contain the new email, proving the save was sent.
        assertTrue(server.call("/AllWardensOfSchool", StubServer.parts()).contains("wendy@home.example"));
        // A freshly built screen reads the saved login again, so the email shown here comes from
        // storage, not from the first activity.
        assertEquals("wendy@home.example", text(open(UserProfileActivity.class), R.id.etEmail));
    }

    // Each teacher rule of UserProfileActivity stops the save at its field.
    @Test
    public void profileTeacherRules() throws Exception {
        loggedInAs("sam@school.example", "token1");
        // The rules are checked one at a time, each with every other field valid again thanks to
        // refused.
        UserProfileActivity t = open(UserProfileActivity.class);
        refused(t, R.id.etName, "", "Please fill name");
        refused(t, R.id.etPosition, "", "Please fill user position");
        refused(t, R.id.etRoom, "", "Please fill room number");
        // A short number padded with spaces is refused as a mobile number.
        refused(t, R.id.etPhone, " 12 ", "Please fill valid mobile number");
        refused(t, R.id.etCountryCodePhone, "", "Please enter country code");
    }

    // Each warden rule of UserProfileActivity; the email may be left empty.
    @Test
    public void profileWardenRules() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        UserProfileActivity w = open(UserProfileActivity.class);
        refused(w, R.id.etName, "", "Please fill name");
        // A sixteen-digit mobile number is refused.
        refused(w, R.id.etMobile, "0221112222333444", "Please fill valid mobile number");
        // An address with nothing after the @ but one word is refused as an email.
        refused(w, R.id.etEmail, "wendy@home", "Please fill valid email");
        // Every field is back to its seeded value here and the email is empty, yet the save goes
        // through.
        w.findViewById(R.id.buSave).performClick(); // an empty email is fine
        assertEquals(HoldActivityForWarden.class.getName(), started());
    }

    // Logout tells the server, clears the login and the notifications, opens login.
    @Test
    public void logoutClearsLoginAndNotifications() throws Exception {
        // Notifications are allowed first so that the lockdown push below is posted and logout has
        // a notification to clear.
        Preferences.getInstance(app).saveAllowNotifications("yes");
        loggedInAs("sam@school.example", "token1");
        server.call("/warden_put_school_lockdown", StubServer.parts("warden_id", "3"));
        deliverPushes();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Exactly one notification is showing before logout.
        assertEquals(1, shadowOf(nm).size());
        UserProfileActivity a = open(UserProfileActivity.class);
        a.findViewById(R.id.tvLogout).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(a.isFinishing());
        assertEquals("You have been logged out.", latestToast());
        assertNull(prefs.getLoginData());
        assertEquals(0, shadowOf(nm).size());
        // The server's current status for this email changes after logout, showing the logout was
        // sent to it.
        assertTrue(server.call("/school_current_status", StubServer.parts("email", "sam@school.example"))
                .contains("\"user_status\":\"yes\""));
    }

    // Health and safety loads the web page, or the PDF in the viewer when there is no page.
    @Test
    public void healthPageShowsWebUrlOrPdf() throws Exception {
        loggedInAs("sam@school.example", "token1");
        open(UserProfileActivity.class).findViewById(R.id.tvHealth).performClick();
        // The intent carries a "healthData" bundle holding the page address and the PDF address.
        Intent health = nextStarted();
        HealthWebViewActivity web = open(HealthWebViewActivity.class, health);
        assertEquals("https://example.org/health-and-safety",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The web address is blanked inside the same intent's bundle, so the second screen built
        // from this intent has no page and falls back to the PDF.
        health.getBundleExtra("healthData").putString("health_safety_weburl", "");
        HealthWebViewActivity pdf = open(HealthWebViewActivity.class, health);
        // The PDF is not loaded directly: its address is passed inside a document viewer URL.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://example.org/health.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // Help opens the onboarding help; back goes to the hold screen.
    @Test
    public void helpAndBack() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        UserProfileActivity help = open(UserProfileActivity.class);
        help.findViewById(R.id.tvHelp).performClick();
        assertEquals(HelpActivity.class.getName(), started());
        // Help finishes the profile as it opens the onboarding help.
        assertTrue(help.isFinishing());
        UserProfileActivity back = open(UserProfileActivity.class);
        back.onBackPressed();
        // Back from a warden's profile opens the warden hold screen rather than just closing.
        assertEquals(HoldActivityForWarden.class.getName(), started());
        assertTrue(back.isFinishing());
    }

    // The older ProfileActivity saves a warden's landline after one bad try; Help opens the tutorial.
    @Test
    public void olderProfileSavesAndOpensTutorial() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        ProfileActivity a = open(ProfileActivity.class);
        assertEquals("Warden Profile", text(a, R.id.tvTitle));
        assertTrue(shown(a, R.id.etLandline) && shown(a, R.id.etEmail) && shown(a, R.id.profile_mobile_layout));
        // A two-digit landline is refused before anything is sent.
        refused(a, R.id.etLandline, "12", "Please fill valid landline number");
        refused(a, R.id.etCountryCodeMobile, "", "Please enter country code");
        // Both refused fields are back to valid values, so only the new landline changes on save.
        type(a, R.id.etLandline, "093334444");
        a.findViewById(R.id.buSave).performClick();
        assertEquals(HoldActivityForWarden.class.getName(), started());
        // The landline is written into the saved login data as well as sent to the server.
        assertEquals("093334444", prefs.getLoginData().getLandline());
        assertTrue(server.call("/AllWardensOfSchool", StubServer.parts()).contains("093334444"));
        // A save still in flight when a resume closes the screen leaves no dialog behind
        ActivityController<ProfileActivity> saving = Robolectric.buildActivity(ProfileActivity.class).setup();
        // The controller is kept so the activity can later be paused, resumed and destroyed by
        // hand while its save is still showing the progress dialog.
        saving.get().findViewById(R.id.buSave).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Resuming while the request is pending sends the screen on to the warden hold screen.
        saving.pause().resume(); // leaves for the hold screen
        assertEquals(HoldActivityForWarden.class.getName(), started());
        saving.destroy();
        // Destroying the activity must dismiss the progress dialog it was still showing.
        assertFalse(spinner.isShowing());
        ProfileActivity b = open(ProfileActivity.class);
        b.findViewById(R.id.tvHelp).performClick();
        assertEquals(UserTutorialActivity.class.getName(), started());
        // Help on this older screen opens the tutorial and finishes the profile.
        assertTrue(b.isFinishing());
    }

    // The older profile's teacher rules.
    @Test
    public void olderProfileTeacherRules() throws Exception {
        loggedInAs("pat@school.example", "token2");
        ProfileActivity a = open(ProfileActivity.class);
        // This screen's title for the staff user differs from the newer screen's "Teacher
        // Profile".
        assertEquals("User Profile", text(a, R.id.tvTitle));
        refused(a, R.id.etName, "", "Please fill name");
        refused(a, R.id.etPosition, "", "Please fill user position");
        refused(a, R.id.etRoom, "", "Please fill room number");
        // A sixteen-digit phone number is refused on this screen too.
        refused(a, R.id.etPhone, "0211234567890123", "Please fill valid mobile number");
        refused(a, R.id.etCountryCodePhone, "", "Please enter country code");
    }

    /**
     * Returns the root view of the pager's current page; the pager must already be shown.
     */
    private static View page(UserTutorialActivity t) {
        ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
        assertTrue(pager.getVisibility() == View.VISIBLE);
        // The adapter's item is cast to a support Fragment and its view is read, which is null
        // until the fragment has been built, so callers advance the clock first.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    // A warden's tutorial pages from the older profile; back returns to the profile.
    @Test
    public void wardenTutorialPages() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        UserTutorialActivity t = open(UserTutorialActivity.class);
        // A warden sees "Activate" here and no send option.
        assertEquals("Activate", text(t, R.id.tvRequest));
        assertFalse(shown(t, R.id.tvSend));
        t.findViewById(R.id.tvActivateRequest).performClick();
        // Advancing the clock lets the pager appear and its page be built before it is read.
        advance(100);
        View p1 = page(t);
        // The page text comes from the seeded requester and room.
        assertEquals("Lockdown requested by\nDana Quill\nroom 13", text(p1, R.id.tvCommand));
        assertEquals(View.VISIBLE, p1.findViewById(R.id.whiteLine2).getVisibility());
        // The cross hides the pager and brings back the back arrow.
        p1.findViewById(R.id.ivCross).performClick();
        assertFalse(shown(t, R.id.pager));
        assertTrue(shown(t, R.id.ivBack));
        t.findViewById(R.id.tvLock).performClick();
        advance(100);
        assertEquals(View.VISIBLE, page(t).findViewById(R.id.llOptions).getVisibility());
        t.onBackPressed();
        // With no "type" extra, back from the tutorial returns to UserProfileActivity.
        assertEquals(UserProfileActivity.class.getName(), started());
        assertTrue(t.isFinishing());
    }

    // Staff pages when started by the login screen's Help (type=start); back just closes.
    @Test
    public void staffTutorialFromLoginJustCloses() throws Exception {
        // No login is saved here; the "start" type makes the screen behave as when opened from the
        // login screen.
        UserTutorialActivity t = open(UserTutorialActivity.class,
                new Intent(app, UserTutorialActivity.class).putExtra("type", "start"));
        t.findViewById(R.id.tvSend).performClick();
        advance(100);
        // The staff page's title is the app's request string.
        assertEquals(app.getString(R.string.request), text(page(t), R.id.tvTitle));
        t.findViewById(R.id.ivBack).performClick();
        assertTrue(t.isFinishing());
        // Closing by the back arrow starts no other screen, so the user lands back where the
        // tutorial was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Reads text from any view, so it works on a pager page's root as well as on an activity's
     * views.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
