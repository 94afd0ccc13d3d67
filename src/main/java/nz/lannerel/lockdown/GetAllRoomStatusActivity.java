/*
 * Shows the rooms of the current lockdown and whether each is secured, and refreshes them from the
 * server while the screen is visible. onCreate fills the list and heading from the launching
 * intent's extras, then getAllRoomStatus posts the school and lockdown ids and, on success,
 * replaces the list, the lockdown record and the heading. The adapter is rebuilt only when a reply
 * differs from allRoomInfoPrev. onResume starts a handler loop that repeats the request and
 * registers a receiver for incoming chat messages, and onPause stops both. The lockdown record's
 * phone number drives the call button, which asks for CALL_PHONE at runtime when it is not yet
 * granted.
 */
package nz.lannerel.lockdown;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import nz.lannerel.lockdown.adapters.RoomsExpandableListAdapter;
import nz.lannerel.lockdown.basic.BaseFragmentActivity;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.AllRoomInfo;
import nz.lannerel.lockdown.web.pojos.LockDownRecord;
import nz.lannerel.lockdown.web.pojos.PojoAllRoomStatus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class GetAllRoomStatusActivity extends BaseFragmentActivity implements View.OnClickListener, RoomsExpandableListAdapter.MessageDialogListener {
    PrefsManager mprefsManager;
    /**
     * List shown by the adapter; replaced by the extras in onCreate and by each successful reply.
     */
    private ArrayList<AllRoomInfo> roomsList = new ArrayList<>();
    private RoomsExpandableListAdapter roomsListAdapter;
    private ExpandableListView rooms;
    private TextView heading, call_owner;
    /**
     * Counts kept as text; "0" is the value that switches the heading to the all-secured wording.
     */
    private String not_secure_count = "", secure_count = "";
    private ImageView img_close;
    private Intent intent;
    private TransparentProgressDialog dialog;
    private TextView messages_count, roomOwner;
    /**
     * Record whose phone number the call button dials; null when the last reply carried no usable
     * record.
     */
    private LockDownRecord downRecord;
    /**
     * Last list the adapter was built from, compared with each reply so an unchanged reply does
     * not rebuild it.
     */
    private ArrayList<AllRoomInfo> allRoomInfoPrev = new ArrayList<>();
    /**
     * Created on the main thread in onCreate, so the polling runnable and the view updates it
     * triggers run there.
     */
    Handler getUpdatedRoomHandler;
    Runnable getUpdatedRoomRunnable;
    private LinearLayout room_screen_bottom_layout;
    /**
     * Shows a popup with the sender and text from the broadcast extras; OK opens MessageActivity
     * with a slide-up animation. It is registered only between onResume and onPause.
     */
    BroadcastReceiver newMessageReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GeneralFunctions.dialogPopup(context, intent.getStringExtra("username"),
                    intent.getStringExtra("chat_message"), new GeneralFunctions.ClickHandler() {
                        @Override
                        public void onOkClick() {
                            Intent msg_intent = new Intent(GetAllRoomStatusActivity.this, MessageActivity.class);
                            msg_intent.putExtra("Entered zone", "Entered");
                            startActivity(msg_intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockdown_room_status);
        initialises();
        setListeners();

        intent = getIntent();
        if (intent.getExtras() != null) {
            // The launching screen passes the list, both counts and the record; a missing count
            // becomes "0".
            roomsList = intent.getExtras().getParcelableArrayList("roomsList");
            not_secure_count = String.valueOf(intent.getExtras().getInt("not_secure_count", 0));
            secure_count = String.valueOf(intent.getExtras().getInt("secure_count", 0));
            downRecord = intent.getExtras().getParcelable("lockdown_record");
        }


        roomsListAdapter = new RoomsExpandableListAdapter(GetAllRoomStatusActivity.this, roomsList);
        rooms.setAdapter(roomsListAdapter);

        // Example: a not-secured count of 3 gives "3 Rooms not yet secured". With no extras the
        // count stays empty, which is not "0", so the not-secured wording shows until a reply
        // arrives.
        if (!not_secure_count.equalsIgnoreCase("0")) {
            heading.setText(not_secure_count + " Rooms not yet secured");
        } else {
            heading.setText("All Rooms are secured");
        }
        // The first refresh runs right away. The handler made next is the one onResume's polling
        // loop uses, and onResume always follows onCreate, so it is set by then.
        getAllRoomStatus();
        getUpdatedRoomHandler = new Handler();
    }

    protected void getAllRoomStatus() {
        if (Utility.isNetworkAvailable(this)) {
            // The progress dialog shows on every call, including each poll, and both callbacks
            // dismiss it.
            dialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
            data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));

            // Retrofit delivers these callbacks on the main thread, so the views are updated
            // directly inside them.
            RestClient.get().getAllRoomsStatus(data, new Callback<PojoAllRoomStatus>() {

                @Override
                public void success(PojoAllRoomStatus pojoAllRoomStatus, Response response) {
                    dialog.dismiss();

                    LockDownRecord lockDownRecord = new LockDownRecord();
                    // When the server reports no success, nothing changes: the list, the record
                    // and the heading keep their last values.
                    if (pojoAllRoomStatus.isSuccess()) {

                        roomsList = pojoAllRoomStatus.getData();
                        // The record arrives untyped. Gson turns a JSON object in an Object field
                        // into a LinkedTreeMap and its numbers into Double, hence the map reads
                        // and the Double cast below.
                        Object recordValue = pojoAllRoomStatus.getLockdown_record();

                        if (recordValue != null) {
                            if (recordValue instanceof LinkedTreeMap) {
                                LinkedTreeMap map = (LinkedTreeMap) recordValue;

                                // A non-empty map becomes the callable record. An empty map, a
                                // value that is not a map, or no value all clear the record in the
                                // branches below.
                                if (map.size() != 0) {
                                    lockDownRecord.setName((String) map.get("name"));
                                    lockDownRecord.setPhonenumber((String) map.get("phonenumber"));
                                    lockDownRecord.setLockdown_id((String) map.get("lockdown_id"));
                                    lockDownRecord.setMsg_count((Double) map.get("msg_count"));

                                    // The secure count is updated only when a record is present.
                                    secure_count = String.valueOf(pojoAllRoomStatus.getSecure_count());

                                    downRecord = lockDownRecord;

                                    if (allRoomInfoPrev != null) {
                                        // The adapter is rebuilt only when the size or any room's
                                        // staff message count or status differs from the last shown
                                        // list, so a poll with no changes leaves the list alone.
                                        if (!equalLists(roomsList, allRoomInfoPrev)) {

                                            roomsListAdapter = new RoomsExpandableListAdapter(GetAllRoomStatusActivity.this, roomsList);
                                            rooms.setAdapter(roomsListAdapter);
                                            // The previous list is refilled with the reply's
                                            // items, not made to point at the reply list.
                                            allRoomInfoPrev.clear();
                                            allRoomInfoPrev.addAll(roomsList);

                                        }
                                    }

                                    if (!String.valueOf(pojoAllRoomStatus.getNot_secure_count()).equalsIgnoreCase("0")) {
                                        heading.setText(pojoAllRoomStatus.getNot_secure_count() + " Rooms not yet secured");
                                    } else {
                                        heading.setText("All Rooms are secured");
                                    }
                                } else {
                                    // Unlike the branch above, these branches compare with
                                    // List.equals and then make allRoomInfoPrev point at the reply
                                    // list itself.
                                    downRecord = null;

                                    if (allRoomInfoPrev != null) {
                                        if (!roomsList.equals(allRoomInfoPrev)) {
                                            roomsListAdapter = new RoomsExpandableListAdapter(GetAllRoomStatusActivity.this, roomsList);
                                            rooms.setAdapter(roomsListAdapter);
                                            allRoomInfoPrev = roomsList;
                                        }
                                    }

                                    if (!String.valueOf(pojoAllRoomStatus.getNot_secure_count()).equalsIgnoreCase("0")) {
                                        heading.setText(pojoAllRoomStatus.getNot_secure_count() + " Rooms not yet secured");
                                    } else {
                                        heading.setText("All Rooms are secured");
                                    }
                                }
                            } else {
                                // A record that is not a JSON object is treated like an empty one.
                                downRecord = null;
                                if (allRoomInfoPrev != null) {
                                    if (!roomsList.equals(allRoomInfoPrev)) {
                                        roomsListAdapter = new RoomsExpandableListAdapter(GetAllRoomStatusActivity.this, roomsList);
                                        rooms.setAdapter(roomsListAdapter);
                                        allRoomInfoPrev = roomsList;
                                    }
                                }
                                if (!String.valueOf(pojoAllRoomStatus.getNot_secure_count()).equalsIgnoreCase("0")) {
                                    heading.setText(pojoAllRoomStatus.getNot_secure_count() + " Rooms not yet secured");
                                } else {
                                    heading.setText("All Rooms are secured");
                                }
                            }
                        } else {
                            // With no record at all, the call button does nothing until a later
                            // reply brings one.
                            downRecord = null;
                            if (allRoomInfoPrev != null) {
                                if (!roomsList.equals(allRoomInfoPrev)) {
                                    roomsListAdapter = new RoomsExpandableListAdapter(GetAllRoomStatusActivity.this, roomsList);
                                    rooms.setAdapter(roomsListAdapter);
                                    allRoomInfoPrev = roomsList;
                                }
                            }
                            if (!String.valueOf(pojoAllRoomStatus.getNot_secure_count()).equalsIgnoreCase("0")) {
                                heading.setText(pojoAllRoomStatus.getNot_secure_count() + " Rooms not yet secured");
                            } else {
                                heading.setText("All Rooms are secured");
                            }
                        }
                    }
                }


                @Override
                public void failure(RetrofitError error) {
                    // A failed request only hides the progress dialog; the shown list stays, and
                    // the next poll tries again.
                    dialog.dismiss();
                }
            });
        } else {
            // Offline, a toast appears instead, and while polling it repeats every ten seconds.
            GeneralFunctions.showToastCenter(this, "No internet connection");
        }
    }

    private void setListeners() {

        call_owner.setOnClickListener(this);
        img_close.setOnClickListener(this);

    }

    /**
     * Must run before the extras are read and before getAllRoomStatus, since both use these views,
     * the dialog and the preferences.
     */
    private void initialises() {
        mprefsManager = new PrefsManager(this);
        dialog = new TransparentProgressDialog(this);
        heading = findViewById(R.id.rooms_secured_text);
        rooms = findViewById(R.id.listview_rooms);
        roomOwner = findViewById(R.id.roomOwner);
        messages_count = findViewById(R.id.count_message_text);
        call_owner = findViewById(R.id.call_owner_text);
        img_close = findViewById(R.id.img_close);
        room_screen_bottom_layout = findViewById(R.id.room_screen_bottom_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // Saves "lockdown" as the screen name, then opens LoginActivity and closes this
                // screen.
                mPrefsManager.saveScreenName("lockdown");
                Intent intent = new Intent(GetAllRoomStatusActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.call_owner_text:

                // With no lockdown record (none in the extras or the last reply) there is no one
                // to call.
                if (downRecord == null) {
                    break;
                }
                // ACTION_CALL needs CALL_PHONE granted at runtime; without it, a permission
                // request is made instead of a call, and the number is kept for the grant.
                if (isPermissionForMAvailable()) {
                    System.out.println("requestpermission if");
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + downRecord.getPhonenumber()));
                    startActivity(callIntent);
                } else {
                    System.out.println("requestpermission else");
                    // The number goes into the adapter's static field, which
                    // onRequestPermissionsResult reads once the user answers.
                    RoomsExpandableListAdapter.ContactNumber = downRecord.getPhonenumber();
                    requestPermissions();
                }
                break;
        }
    }

    /**
     * True only when CALL_PHONE is already granted; it is checked on every press.
     */
    private Boolean isPermissionForMAvailable() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void requestPermissions() {
        // Request code 101 ties this request to the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                try {
                    // The call is placed only if the single requested permission was granted. A
                    // denial, or an empty result when the dialog is cancelled, places no call.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + RoomsExpandableListAdapter.ContactNumber));
                        startActivity(intent);
                    }

                } catch (Exception ex) {
                    // Any failure to start the call is printed and otherwise ignored.
                    ex.printStackTrace();
                }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new runnable is made on each resume. It refreshes and then reposts itself through the
        // field, so it first runs after 5 seconds and then every 10 seconds.
        getUpdatedRoomRunnable = new Runnable() {
            public void run() {
                getAllRoomStatus();
                getUpdatedRoomHandler.postDelayed(getUpdatedRoomRunnable, 10000);
            }
        };

        getUpdatedRoomHandler.postDelayed(getUpdatedRoomRunnable, 5000);
        registerReceiver(newMessageReceived, new IntentFilter(LockDownConstants.INTENT_MESSAGE_RECEIVED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getUpdatedRoomHandler != null) {
            // Removing the callbacks and dropping the runnable stops the loop; a request already
            // sent still completes and updates the views.
            getUpdatedRoomHandler.removeCallbacks(getUpdatedRoomRunnable);
            getUpdatedRoomRunnable = null;
        }
        // Like the polling, message popups only come while the screen is shown; onResume
        // registers the receiver again.
        unregisterReceiver(newMessageReceived);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stop in case the loop is still posted when the screen is destroyed.
        if (getUpdatedRoomHandler != null) {
            getUpdatedRoomHandler.removeCallbacks(getUpdatedRoomRunnable);
            getUpdatedRoomRunnable = null;
        }
    }

    @Override
    public void onMessageDialogOpened() {

    }

    @Override
    public void onMessageDialogClosed() {

    }

    // Lists count as equal when they have the same size and the same staff message count and room status at every position
    public boolean equalLists(List<AllRoomInfo> one, List<AllRoomInfo> two) {
        // Two null lists count as equal; a single null or a size mismatch counts as unequal. The
        // counts and statuses are compared as text, ignoring case.
        boolean flag = true;
        if (one == null && two == null) {
            return true;
        }

        if ((one == null && two != null)
                || one != null && two == null
                || one.size() != two.size()) {
            return false;
        }
        one = new ArrayList<AllRoomInfo>(one);
        two = new ArrayList<AllRoomInfo>(two);
        if (one.size() == two.size()) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag) {
            // Every position is checked without stopping early, so one mismatch makes the result
            // false. Counts "2" and "3" at position 0 give false, while statuses that differ only
            // in case still count as equal.
            for (int i = 0; i < one.size(); i++) {
                if (!one.get(i).getStaff_message_count().equalsIgnoreCase(two.get(i).getStaff_message_count())
                        || !one.get(i).getRoom_status().equalsIgnoreCase(two.get(i).getRoom_status())) {
                    flag = false;
                }
            }
        }

        return flag;
    }
}
