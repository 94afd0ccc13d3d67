package nz.lannerel.lockdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.server.StubServer.parts;
import static android.Manifest.permission.CALL_PHONE;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nz.lannerel.lockdown.utils.ActivatedBy;
import nz.lannerel.lockdown.utils.Preferences;
import nz.lannerel.lockdown.utils.RequestedBy;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.web.api.RestClient;
import stubs.server.StubServer;

/** Launch, log in, forgot password, contact us, terms of service. */
public class LoginFlowTest extends AppTestBase {

    /** Starts the login screen as the launcher does; waits for the version answer. */
    private LoginActivity launched() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof TransparentProgressDialog && d.isShowing()));
        return login;
    }

    /** Types the email and access token and taps Enter. */
    private static void enter(LoginActivity login, String email, String token) {
        ((EditText) login.findViewById(R.id.etUserid)).setText(email);
        ((EditText) login.findViewById(R.id.etAcctoken)).setText(token);
        login.findViewById(R.id.buEnter).performClick();
    }

    private Intent logIn(String email, String token) throws Exception {
        enter(launched(), email, token);
        return nextStarted();
    }

    private static void is(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    // A launch asks /device_version (12: no update) and routes a saved login by user type.
    @Test
    public void launchRoutesSavedLoginByUserType() throws Exception {
        loggedInAs("sam@school.example", "token1");
        launched();
        is(HoldActivityForStaff.class, nextStarted());
        loggedInAs("wendy@school.example", "token3");
        launched();
        is(HoldActivityForWarden.class, nextStarted());
    }

    // No saved login stays on the login screen; a saved screen "safe" (then forgotten) or
    // "lockdown" wins over the user type.
    @Test
    public void launchRoutesSavedScreen() throws Exception {
        LoginActivity login = launched();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        loggedInAs("sam@school.example", "token1");
        prefs.saveScreenName("safe");
        launched();
        is(SafeActivity.class, nextStarted());
        assertEquals("", prefs.getScreenName());
        prefs.saveScreenName("lockdown");
        launched();
        is(LockDownActivity.class, nextStarted());
    }

    // A version above 12 shows the update dialog, no routing; Ok opens the store page.
    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        server.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        Files.write(seed.toPath(), new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)))
                .replace("\"android_version\": 12", "\"android_version\": 13").getBytes());
        server = StubServer.start(0, seed);
        System.setProperty(RestClient.SERVER_SETTING, server.url());
        loggedInAs("sam@school.example", "token1");
        LoginActivity login = launched();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version of app is available. Please download.", shadowOf(update).getMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=nz.lannerel.lockdown&hl=en",
                nextStarted().getDataString());
        assertTrue(login.isFinishing());
    }

    // An invalid email is refused; the login sends this device's token, saves login, school
    // and police number, remembers the credentials and, with no lockdown, opens the onboarding.
    @Test
    public void logInOpensOnboarding() throws Exception {
        LoginActivity login = launched();
        enter(login, "wendy@school", "token3");
        assertEquals("please fill valid email", latestToast());
        enter(login, "wendy@school.example", "token3");
        is(HelpActivity.class, nextStarted());
        assertTrue(login.isFinishing());
        assertEquals("Wendy Warden", prefs.getLoginData().getName());
        assertEquals("Harbour View School", prefs.getSchoolData().getSchool_name());
        assertEquals("111", prefs.getAthorityNumber());
        assertEquals("wendy@school.example", Preferences.getInstance(app).getUserName());
        assertEquals("token3", Preferences.getInstance(app).getPassword());
        server.call("/send_lockdown_request", parts("requested_user_id", "2"));
        assertEquals(1, server.takePushes(prefs.getGcmRegId()).size());
    }

    // Login checks: remembered credentials fill the form; empty token refused; a wrong token shows
    // the server's description; with no registration id yet the token is fetched, saved and
    // the login goes on; remember me off clears the remembered credentials.
    @Test
    public void logInChecksAndRememberMe() throws Exception {
        Preferences creds = Preferences.getInstance(app);
        creds.saveUserName("pat@school.example");
        creds.savePassword("token2");
        LoginActivity login = launched();
        assertEquals("token2", text(login, R.id.etAcctoken));
        enter(login, "pat@school.example", " ");
        assertEquals("Access token field is empty", latestToast());
        enter(login, "pat@school.example", "token9");
        waitFor(() -> "Invalid email or access token.".equals(latestToast()));
        assertNull(prefs.getLoginData());
        prefs.saveGcmRegId("");
        ((CheckBox) login.findViewById(R.id.remember_checkbox)).setChecked(false);
        enter(login, "pat@school.example", "token2");
        is(HelpActivity.class, nextStarted());
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), prefs.getGcmRegId());
        assertEquals("", creds.getUserName());
        assertEquals("", creds.getPassword());
    }

    // Login, school_current_status: a pending request is saved before the onboarding; only the
    // requester's own login sets the camera to open.
    @Test
    public void logInDuringRequestSavesIt() throws Exception {
        server.call("/send_lockdown_request", parts("requested_user_id", "2"));
        is(HelpActivity.class, logIn("wendy@school.example", "token3"));
        assertEquals("Pat Teacher", prefs.getRequestedBy().getName());
        assertEquals("14", prefs.getRequestedBy().getRoom());
        assertEquals("1", prefs.getLockdownId());
        assertTrue(prefs.getRequestedForLockDown());
        assertFalse(prefs.getOpenCamera());
        prefs.clearPrefs(); // as a logout does
        is(HelpActivity.class, logIn("pat@school.example", "token2"));
        assertTrue(prefs.getOpenCamera());
    }

    // With the school in lockdown the login opens LockDownActivity only.
    @Test
    public void logInDuringLockdownOpensOnlyLockdown() throws Exception {
        server.call("/warden_put_school_lockdown", parts("warden_id", "4"));
        is(LockDownActivity.class, logIn("sam@school.example", "token1"));
        assertEquals("4", prefs.getLockdownBy().getWardenId());
        assertEquals("Walter Guard", prefs.getLockdownBy().getWarden_name());
        assertEquals("1", prefs.getLockdownId());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // After a released lockdown the login clears stale lockdown state.
    @Test
    public void logInAfterReleaseClearsLockdownState() throws Exception {
        server.call("/warden_put_school_lockdown", parts("warden_id", "3"));
        server.call("/release_lockdownState", parts("warden_id", "3"));
        prefs.saveRequestedBy(new RequestedBy("Pat Teacher", "14"));
        prefs.saveLockdownBy(new ActivatedBy("3", "Wendy Warden"));
        prefs.setRequestedForLockDown(true);
        prefs.saveLockdownId("1");
        is(HelpActivity.class, logIn("sam@school.example", "token1"));
        assertNull(prefs.getRequestedBy());
        assertNull(prefs.getLockdownBy());
        assertFalse(prefs.getRequestedForLockDown());
        assertEquals("", prefs.getLockdownId());
    }

    private static AlertDialog send(AlertDialog reset, String email) {
        ((EditText) shadowOf(reset).getView()).setText(email);
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return reset;
    }

    // The dialog refuses an invalid email and stays; a known and an unknown email each get
    // the server's description.
    @Test
    public void forgotPassword() throws Exception {
        LoginActivity login = launched();
        login.findViewById(R.id.tvForgot).performClick();
        AlertDialog reset = send(ShadowAlertDialog.getLatestAlertDialog(), "pat@school");
        assertEquals("invalid email", latestToast());
        assertTrue(reset.isShowing());
        send(reset, "pat@school.example");
        waitFor(() -> !reset.isShowing());
        assertEquals("Password reset instructions have been sent to pat@school.example.", latestToast());
        login.findViewById(R.id.tvForgot).performClick();
        AlertDialog again = send(ShadowAlertDialog.getLatestAlertDialog(), "nobody@school.example");
        waitFor(() -> !again.isShowing());
        assertEquals("Email nobody@school.example does not exist.", latestToast());
    }

    private static final int[] FIELDS = {R.id.etUsername, R.id.etUserId, R.id.etPhone, R.id.etSchool, R.id.etComment};

    private static void fill(ContactsScreen form, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = form.findViewById(FIELDS[i]);
            field.setText(values[i]);
            field.setError(null);
        }
    }

    private static String error(ContactsScreen form, int id) {
        return String.valueOf(((EditText) form.findViewById(id)).getError());
    }

    /** The last contact_us message the stand-in holds (no endpoint lists them). */
    @SuppressWarnings("unchecked")
    private Map<String, String> lastContactNote() throws Exception {
        Object store = field(server, "store");
        List<?> notes = (List<?>) field(store, "notes");
        return notes.isEmpty() ? null : (Map<String, String>) field(notes.get(notes.size() - 1), "parts");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // The login screen opens the form; a name with a digit is refused; the five fields go to
    // /contact_us, the server's description shows and the form closes.
    @Test
    public void contactUsSendsTheForm() throws Exception {
        launched().findViewById(R.id.tvContactUs).performClick();
        Intent intent = nextStarted();
        is(ContactsScreen.class, intent);
        ContactsScreen form = Robolectric.buildActivity(ContactsScreen.class, intent).setup().get();
        fill(form, "Mary Ann2", "mary@home.example", "021 555 0101", "Harbour View School", "A second campus?");
        form.findViewById(R.id.buSubmit).performClick();
        assertEquals("Please enter valid name", error(form, R.id.etUsername));
        assertNull(lastContactNote());
        fill(form, "Mary Ann", "mary@home.example", "021 555 0101", "Harbour View School", "A second campus?");
        form.findViewById(R.id.buSubmit).performClick();
        waitFor(form::isFinishing);
        assertEquals("Thank you, Mary Ann. Your message has been received.", latestToast());
        assertEquals("{name=Mary Ann, email=mary@home.example, phone=021 555 0101, school=Harbour View School, "
                + "comment=A second campus?}", lastContactNote().toString());
    }

    // Contact form checks, one field wrong at a time: each shows its field's error and sends nothing.
    @Test
    public void contactUsChecksEachField() throws Exception {
        ContactsScreen form = Robolectric.buildActivity(ContactsScreen.class).setup().get();
        String[] good = {"Mary Ann", "mary@home.example", "0215550101", "Harbour View School", "Hi"};
        String[] bad = {" ", "mary@home", "", "School 2", ""};
        String[] error = {"Please enter valid name", "Invalid email address", "Please enter phone number",
                "Please enter valid school name", "Please give some comments"};
        for (int i = 0; i < bad.length; i++) {
            String[] values = good.clone();
            values[i] = bad[i];
            fill(form, values);
            form.findViewById(R.id.buSubmit).performClick();
            assertEquals(error[i], error(form, FIELDS[i]));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertNull(lastContactNote());
    }

    // The call link asks for CALL_PHONE; refused: no call; granted: a call, then at once.
    @Test
    public void contactUsCall() throws Exception {
        ContactsScreen form = Robolectric.buildActivity(ContactsScreen.class).setup().get();
        form.findViewById(R.id.call_txt).performClick();
        shadowOf(app).getNextStartedActivity(); // the permission dialog
        PermissionsRequest ask = shadowOf(form).getLastRequestedPermission();
        assertArrayEquals(new String[] {CALL_PHONE}, ask.requestedPermissions);
        form.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(CALL_PHONE);
        form.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:640210000000", call.getDataString());
        form.findViewById(R.id.call_txt).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
    }

    // The login screen opens the terms page; the WebView gets the terms URL, the progress bar
    // hides when the page has loaded, back closes.
    @Test
    public void termsOfService() throws Exception {
        launched().findViewById(R.id.tvTermsOfService).performClick();
        Intent intent = nextStarted();
        is(TermsOfServiceActivity.class, intent);
        TermsOfServiceActivity terms = Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();
        WebView web = terms.findViewById(R.id.webView);
        String url = "http://app-maker.example/index.php/terms-of-service/";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shown(terms, R.id.progressBar));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(shown(terms, R.id.progressBar));
        terms.findViewById(R.id.ivBack).performClick();
        assertTrue(terms.isFinishing());
    }
}
