/*
 * Robolectric tests that drive the message screen against the stub server that the base class
 * starts. open builds the activity with the extras its callers would pass. say posts a message for
 * lockdown 1 as if another user had sent it, and row, title and colour read the screen back. The
 * base class's advance moves the clock past the screen's polling. waitFor then holds until the
 * background answer has reached the list, a toast or the finishing state.
 */
package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nz.lannerel.lockdown.web.pojos.MessageData;
import stubs.server.StubServer;

/** MessageActivity. */
public class MessagesTest extends AppTestBase {

    /**
     * A null zone leaves the "Entered zone" extra out. fromNotification adds a class_name naming
     * the push service, which the last test shows makes closing return to LoginActivity.
     */
    private MessageActivity open(String zone, boolean fromNotification) {
        Intent i = new Intent(app, MessageActivity.class);
        if (zone != null) i.putExtra("Entered zone", zone);
        if (fromNotification) i.putExtra("class_name", "nz.lannerel.lockdown.fcm.MyFirebaseMessagingService");
        return Robolectric.buildActivity(MessageActivity.class, i).setup().get();
    }

    /**
     * Lockdown id 1 is the id the stub gives the first lockdown, the same one the login tests read
     * from prefs.
     */
    private void say(String senderId, String text) {
        server.call("/send_message", StubServer.parts("lockdown_id", "1", "sender_id", senderId, "message", text));
    }

    /**
     * Reads the text from the adapter item, not from a drawn row, so it works whether or not the
     * row is on screen.
     */
    private static String row(ListView list, int i) {
        return ((MessageData) list.getAdapter().getItem(i)).message;
    }

    private static String title(MessageActivity a) {
        return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
    }

    /**
     * Expects the view's background to be a plain ColorDrawable; any other drawable makes the cast
     * throw.
     */
    private int colour(MessageActivity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    // A staff member in lockdown reads the list (polled), sends, and a blank send is refused;
    // the spinner of the first poll closes even when there are no messages yet; a failed send keeps
    // the text.
    @Test
    public void staffReadsPolledListAndSends() throws Exception {
        loggedInAs("sam@school.example", "token1");
        server.call("/warden_put_school_lockdown", StubServer.parts("warden_id", "3"));
        deliverPushes(); // saves the lockdown id
        MessageActivity a = open("Entered", false); // as LockDownFragment opens it
        assertEquals("Message Warden", title(a));
        ListView list = (ListView) a.findViewById(R.id.listview_messages);
        // One second is enough for the first poll to start, which the showing progress dialog
        // confirms.
        advance(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // "No messages found."
        say("3", "Stay inside");
        say("2", "Door locked");
        // Moves past at least one more poll so that the two posted messages are fetched.
        advance(4000);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the server answers newest first; the screen reverses it
        assertEquals("Stay inside", row(list, 0));
        assertEquals("Door locked", row(list, 1));

        EditText field = (EditText) a.findViewById(R.id.edt_type_message);
        // The field is still empty here, so this click meets the blank-message check.
        a.findViewById(R.id.button_send_message).performClick();
        assertEquals("Blank message can't be sent", latestToast());
        field.setText("Room 12 secure");
        a.findViewById(R.id.button_send_message).performClick();
        // The field clears at once on click, before the server answers, so the send is confirmed
        // by asking /message_listing directly.
        assertEquals("", field.getText().toString());
        waitFor(() -> server.call("/message_listing", StubServer.parts("lockdown_id", "1")).contains("Room 12 secure"));
        say("4", "All clear soon");
        advance(4000);
        // Four rows: the two earlier messages, the one sent from this screen and the one from user
        // 4, in sending order.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Room 12 secure", row(list, 2));
        assertEquals("All clear soon", row(list, 3));

        server.stop(); // a message that can't be sent is put back, with a toast
        field.setText("Are you there?");
        a.findViewById(R.id.button_send_message).performClick();
        waitFor(() -> "Message not sent".equals(latestToast()));
        assertEquals("Are you there?", field.getText().toString());
    }

    // Header and colours by the "Entered zone" extra and the user type.
    @Test
    public void headerAndColoursFollowZoneAndUserType() throws Exception {
        // Wendy is a warden, the type LoginFlowTest routes to HoldActivityForWarden, so the
        // "Entered" zone shows "Message Staff" on pink.
        loggedInAs("wendy@school.example", "token3");
        MessageActivity red = open("Entered", false);
        assertEquals("Message Staff", title(red));
        assertEquals(app.getColor(R.color.pink), colour(red, R.id.relative_parent));
        MessageActivity black = open("Black Zone", false);
        assertEquals("Black Zone", title(black));
        assertEquals(app.getColor(R.color.black), colour(black, R.id.relative_parent));
        assertEquals(app.getColor(R.color.color_nero), colour(black, R.id.relative_header));
        // Without a zone but opened from a notification, the screen takes the green look and the
        // "Message Warden" title even for a warden.
        MessageActivity green = open(null, true);
        assertEquals("Message Warden", title(green));
        assertEquals(app.getColor(R.color.green), colour(green, R.id.relative_parent));
        assertEquals(app.getColor(R.color.forest_green), colour(green, R.id.relative_header));
    }

    // The requester's cancel push closes the warden's message screen.
    @Test
    public void cancelledRequestClosesTheScreen() throws Exception {
        loggedInAs("wendy@school.example", "token3");
        server.call("/send_lockdown_request", StubServer.parts("requested_user_id", "1"));
        // Delivering the request push first keeps it out of the count taken after the cancel.
        deliverPushes();
        MessageActivity a = open("Black Zone", false); // as the warden's hold screen opens it
        server.call("/lockdown_cancel", StubServer.parts("user_id", "1"));
        // Exactly one push, the cancel, is what must finish the screen.
        assertEquals(1, deliverPushes());
        waitFor(a::isFinishing);
    }

    // Close and back lead to LoginActivity only when opened with class_name.
    @Test
    public void closeAndBackReturnToLoginOnlyWithClassName() throws Exception {
        loggedInAs("sam@school.example", "token1");
        MessageActivity plain = open("Entered", false);
        // Without class_name, closing only finishes the screen and starts nothing.
        plain.findViewById(R.id.img_btnCancel).performClick();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        MessageActivity fromPush = open("Entered", true);
        fromPush.findViewById(R.id.img_btnCancel).performClick();
        assertTrue(fromPush.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        MessageActivity back = open("Entered", true);
        // Back follows the same class_name rule as the cancel button.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
