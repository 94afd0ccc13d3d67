/*
 * Drives the warden's rooms-status screen under Robolectric against the stub server.
 * wardenInLockdown logs in, has the server start lockdown 1 with two messages, and opens
 * LockDownActivity. roomsIntent taps the rooms button and returns the GetAllRoomStatusActivity
 * intent, which each test builds into a screen. The static helpers read the heading, group rows
 * and first child views of the expandable list. Whatever server state the test sets with
 * server.call before building the screen is what that screen's first fetch sees.
 */
package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nz.lannerel.lockdown.web.pojos.AllRoomInfo;
import nz.lannerel.lockdown.web.pojos.LockDownRecord;
import nz.lannerel.lockdown.web.pojos.MessageData;
import stubs.server.StubServer;

public class RoomsStatusTest extends AppTestBase {

    /** Wendy on this device; Walter's device puts the school in lockdown 1; Pat sends two messages. */
    private LockDownActivity wardenInLockdown() {
        loggedInAs("wendy@school.example", "token3");
        // The push that the lockdown call produces is delivered before anything else, so the
        // device knows of lockdown 1 before any message is sent or any screen is opened.
        server.call("/warden_put_school_lockdown", StubServer.parts("warden_id", "4"));
        deliverPushes();
        for (String m : new String[] {"first", "second"}) {
            // Both messages come from sender 2 into lockdown 1, so that sender's room later shows
            // "2 Messages" and the record's msg_count is 2.
            server.call("/send_message", StubServer.parts("sender_id", "2", "lockdown_id", "1", "message", m));
        }
        // setup() runs the activity through create, start and resume, so the screen is live when
        // it is returned.
        return Robolectric.buildActivity(LockDownActivity.class, new Intent(app, LockDownActivity.class)).setup().get();
    }

    /** Taps "Rooms status" and returns the intent it starts. */
    private Intent roomsIntent(LockDownActivity screen) throws Exception {
        screen.findViewById(R.id.btn_rooms_status).performClick();
        Intent rooms = nextStarted();
        // Checking the target class here makes a wrong screen fail at the tap, not in a later
        // lookup.
        assertEquals(GetAllRoomStatusActivity.class.getName(), rooms.getComponent().getClassName());
        return rooms;
    }

    private static ExpandableListAdapter list(GetAllRoomStatusActivity a) {
        // The adapter is looked up afresh on each call, so after a poll rebuilds the list this
        // returns the new adapter; the polling test compares adapters by identity.
        return ((ExpandableListView) a.findViewById(R.id.listview_rooms)).getExpandableListAdapter();
    }

    private static String row(GetAllRoomStatusActivity a, int group, int id) {
        // With no convertView or parent, getGroupView inflates a new row each time, so the text
        // read is the adapter's current state for that group.
        return ((TextView) list(a).getGroupView(group, false, null, null).findViewById(id)).getText().toString();
    }

    private static View child(GetAllRoomStatusActivity a, int group, int id) {
        // Only the group's first child is read; it holds the owner name, message count and call
        // link that the tests use.
        return list(a).getChildView(group, 0, true, null, null).findViewById(id);
    }

    private static String heading(GetAllRoomStatusActivity a) {
        return ((TextView) a.findViewById(R.id.rooms_secured_text)).getText().toString();
    }

    // The warden's rooms view: count, rooms, a room's owner and messages (or the alert at 0), close
    @Test
    public void wardenSeesRoomsStatus() throws Exception {
        LockDownActivity screen = wardenInLockdown();
        // User 1 secures their room before the screen opens. The first fetch then sees one secured
        // and one unsecured room: heading "1 Rooms not yet secured", Rm 12 secured, Rm 14 not.
        server.call("/StaffUpdateRoomStatus", StubServer.parts("user_id", "1", "lockdown_id", "1"));
        GetAllRoomStatusActivity rooms = Robolectric.buildActivity(GetAllRoomStatusActivity.class, roomsIntent(screen)).setup().get();
        assertEquals("1 Rooms not yet secured", heading(rooms));
        assertEquals(2, list(rooms).getGroupCount());
        assertEquals("Rm 12", row(rooms, 0, R.id.room_text));
        assertEquals("Secured", row(rooms, 0, R.id.room_secure_info_text));
        assertEquals("Rm 14", row(rooms, 1, R.id.room_text));
        assertEquals("Not yet secure", row(rooms, 1, R.id.room_secure_info_text));
        assertEquals("Pat Teacher", ((TextView) child(rooms, 1, R.id.expandablechild_roomOwner)).getText().toString());

        View patsMessages = child(rooms, 1, R.id.expandablechild_count_message_text);
        assertEquals("2 Messages", ((TextView) patsMessages).getText().toString());
        patsMessages.performClick();
        // The dialog appears after the click returns, so the test polls until a dialog holding the
        // message list exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview_messages) != null);
        ListView shown = ShadowDialog.getLatestDialog().findViewById(R.id.listview_messages);
        assertEquals(2, shown.getAdapter().getCount());
        assertEquals("first", ((MessageData) shown.getAdapter().getItem(0)).getMessage());

        // The room in group 0 has no messages, so its dialog shows the textMessage text instead of
        // a list.
        child(rooms, 0, R.id.expandablechild_count_message_text).performClick(); // Sam: "0 Messages"
        assertEquals("No messages from this staff",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString());

        rooms.findViewById(R.id.img_close).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Setting up LoginActivity with the stored login still present forwards straight back to
        // LockDownActivity.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals(LockDownActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Polling (equalLists): a newly secured room updates the count and its row; a changed
    // message count rebuilds the list too
    @Test
    public void pollRebuildsListWhenStatusOrMessageCountChanges() throws Exception {
        Intent intent = roomsIntent(wardenInLockdown());
        // User 2 secures first, so the fetch on create leaves one room unsecured; securing user
        // 1's room afterwards changes a status the next poll must notice.
        server.call("/StaffUpdateRoomStatus", StubServer.parts("user_id", "2", "lockdown_id", "1"));
        GetAllRoomStatusActivity rooms = Robolectric.buildActivity(GetAllRoomStatusActivity.class, intent).setup().get();
        waitFor(() -> heading(rooms).equals("1 Rooms not yet secured")); // the fetch on create
        ExpandableListAdapter fetched = list(rooms);
        server.call("/StaffUpdateRoomStatus", StubServer.parts("user_id", "1", "lockdown_id", "1"));
        // Advancing 5000 ms lets the scheduled poll run and fetch the new statuses.
        advance(5000);
        waitFor(() -> heading(rooms).equals("All Rooms are secured"));
        ExpandableListAdapter secured = list(rooms);
        // A new adapter object shows the list was rebuilt rather than left as it was.
        assertTrue(secured != fetched);
        assertEquals("Secured", row(rooms, 0, R.id.room_secure_info_text));

        // Only the message count of group 0 changes here, with every status unchanged. The later
        // rebuild therefore comes from the count alone.
        server.call("/send_message", StubServer.parts("sender_id", "1", "lockdown_id", "1", "message", "third"));
        advance(10000);
        waitFor(() -> list(rooms) != secured);
        assertEquals("1 Messages", ((TextView) child(rooms, 0, R.id.expandablechild_count_message_text)).getText().toString());
    }

    // After CALL_PHONE is granted, the call to the room's owner, or to the lockdown's owner,
    // is placed
    @Test
    public void callAfterGrantIsPlaced() throws Exception {
        Intent intent = roomsIntent(wardenInLockdown());
        GetAllRoomStatusActivity rooms = Robolectric.buildActivity(GetAllRoomStatusActivity.class, intent).setup().get();
        child(rooms, 1, R.id.expandablechild_call_owner_text).performClick();
        // Without CALL_PHONE, the tap asks for the permission with request code 101 and starts no
        // call.
        assertEquals(101, shadowOf(rooms).getLastRequestedPermission().requestCode);
        assertTrue(nextStarted().getAction().endsWith("REQUEST_PERMISSIONS")); // no call yet
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is made on the shadow first, so the permission check inside the result handler
        // passes. The result is then passed in directly.
        rooms.onRequestPermissionsResult(101, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0217654321", call.getDataString());
        // Denying again makes the fresh screen ask once more. Its top-level call link dials the
        // lockdown's owner, a different number from the room owner's.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        GetAllRoomStatusActivity again = Robolectric.buildActivity(GetAllRoomStatusActivity.class, intent).setup().get();
        again.findViewById(R.id.call_owner_text).performClick();
        assertTrue(nextStarted().getAction().endsWith("REQUEST_PERMISSIONS"));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        again.onRequestPermissionsResult(101, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:0223334444", nextStarted().getDataString());
    }

    // After the screen was paused and resumed, a message push pops up on it once
    @Test
    public void messagePopupOnceAfterResumes() throws Exception {
        Intent intent = roomsIntent(wardenInLockdown());
        // Draining the two message pushes now leaves only the third to be counted after the
        // resumes.
        deliverPushes(); // Pat's first two messages, before the rooms screen opens
        Robolectric.buildActivity(GetAllRoomStatusActivity.class, intent).setup().pause().resume();
        long before = popups();
        server.call("/send_message", StubServer.parts("sender_id", "2", "lockdown_id", "1", "message", "third"));
        assertEquals(1, deliverPushes());
        // Idling the main looper lets posted dialogs show before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, popups() - before); // one on the lockdown screen behind, one on this one
    }

    private static long popups() {
        // Popups are told apart from other dialogs by having a textHead view.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.textHead) != null).count();
    }

    // lockdown_record shapes: an object becomes the record (its number is the screen's call link); an
    // empty object, an empty array or null give no record, and the rooms still show
    @Test
    public void lockdownRecordShapes() throws Exception {
        LockDownActivity screen = wardenInLockdown();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent intent = roomsIntent(screen);
        // The record travels as a parcelable extra; msg_count comes back as a Double.
        LockDownRecord record = intent.getParcelableExtra("lockdown_record");
        assertEquals("Walter Guard", record.getName());
        assertEquals("1", record.getLockdown_id());
        assertEquals(Double.valueOf(2), record.getMsg_count());
        GetAllRoomStatusActivity rooms = Robolectric.buildActivity(GetAllRoomStatusActivity.class, intent).setup().get();
        rooms.findViewById(R.id.call_owner_text).performClick();
        assertEquals("tel:0223334444", nextStarted().getDataString());

        prefs.saveLockdownId("9"); // not the school's lockdown: the server answers "lockdown_record": {}
        Intent noRecord = roomsIntent(screen);
        // When lockdown_record is an empty object, the intent carries no record at all.
        assertNull(noRecord.getParcelableExtra("lockdown_record"));
        GetAllRoomStatusActivity none = Robolectric.buildActivity(GetAllRoomStatusActivity.class, noRecord).setup().get();
        none.findViewById(R.id.call_owner_text).performClick(); // no one to call
        // With no record, tapping the call link starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        for (String shape : new String[] {"[]", "null"}) {
            int[] calls = {0};
            // The %d takes a counter that rises with each request, so successive answers report 1,
            // 2, … unsecured rooms. The heading shows which answer the screen displayed.
            String reply = ("{\"success\":true,\"not_secure_count\":%d,\"secure_count\":0,\"lockdown_record\":" + shape
                    + ",\"data\":[{\"id\":\"2\",\"name\":\"Pat Teacher\",\"room_number\":\"14\",\"room_status\":\"not_secured\","
                    + "\"staff_message_count\":\"0\"}]}");
            // each answer counts one more unsecured room
            HttpServer other = answering(() -> String.format(reply, ++calls[0]));
            try {
                Intent canned = roomsIntent(screen);
                assertNull(canned.getParcelableExtra("lockdown_record"));
                GetAllRoomStatusActivity shown = Robolectric.buildActivity(GetAllRoomStatusActivity.class, canned).setup().get();
                // Waiting for "2" means the screen shows an answer later than the first, and the
                // rooms still list with no record.
                waitFor(() -> heading(shown).equals("2 Rooms not yet secured"));
                assertEquals("Rm 14", row(shown, 0, R.id.room_text));
            } finally {
                // Stopping in finally frees the canned server even when an assertion fails, before
                // the next shape starts its own.
                other.stop(0);
            }
        }
    }

    // equalLists: equal when both null, or same size with the same message count and status at every position
    @Test
    public void equalListsComparesSizesMessageCountsAndStatuses() {
        // Built with a plain constructor, with no lifecycle or views: equalLists only compares the
        // two lists.
        GetAllRoomStatusActivity a = new GetAllRoomStatusActivity();
        List<AllRoomInfo> one = rooms("0", "2"), same = rooms("0", "2");
        assertTrue(a.equalLists(null, null));
        assertFalse(a.equalLists(one, null));
        assertFalse(a.equalLists(null, one));
        assertTrue(a.equalLists(one, same));
        // The lists differ in size (2 against 1), so they are unequal.
        assertFalse(a.equalLists(one, rooms("0")));
        assertFalse(a.equalLists(one, rooms("0", "3")));
        // Each list holds the same counts but in swapped order; positions are compared, so this is
        // unequal.
        assertFalse(a.equalLists(one, rooms("2", "0")));
        List<AllRoomInfo> unsecured = new ArrayList<>(same);
        // Same message count "2" as position 1 of one, but not_secured, so only the status
        // differs.
        unsecured.set(1, new Gson().fromJson("{\"room_status\":\"not_secured\",\"staff_message_count\":\"2\"}", AllRoomInfo.class));
        assertFalse(a.equalLists(one, unsecured));
        // Two empty lists are equal, unlike a null list against a non-null one.
        assertTrue(a.equalLists(new ArrayList<>(), new ArrayList<>()));
    }

    private static List<AllRoomInfo> rooms(String... counts) {
        List<AllRoomInfo> list = new ArrayList<>();
        for (String c : counts) {
            // Gson fills the fields as parsed JSON would, giving a secured room with the given
            // message count string.
            list.add(new Gson().fromJson("{\"room_status\":\"secured\",\"staff_message_count\":\"" + c + "\"}", AllRoomInfo.class));
        }
        return list;
    }
}
