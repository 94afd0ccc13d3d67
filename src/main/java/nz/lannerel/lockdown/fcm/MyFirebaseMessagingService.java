/*
 * Receives Firebase Cloud Messaging pushes and, for a logged-in user, turns each lockdown-related
 * payload into saved state, an in-app broadcast and usually a system notification.
 * onMessageReceived acts only on messages that carry a notification part. It fills the shared
 * context, preferences and sound fields, then dispatches on the data field "notification_type" to
 * one handler per type. Each handler writes lockdown, requester or warden details through
 * PrefsManager, broadcasts a LockDownConstants action so open screens can react, and, when the
 * AllowNotifications preference is "yes", posts a notification through generateNotificationBuilder
 * or roomSecuredNotification.
 */
package nz.lannerel.lockdown.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import nz.lannerel.lockdown.GetAllRoomStatusActivity;
import nz.lannerel.lockdown.LoginActivity;
import nz.lannerel.lockdown.MessageActivity;
import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.utils.ActivatedBy;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.Preferences;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.RequestedBy;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * On Android O and later, generateNotificationBuilder gives the lock channel the bundled
     * motion sound and the message channel the default notification tone, but only when it is the
     * one that creates the channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID_LOCK = "10001";
    public static final String NOTIFICATION_CHANNEL_ID_MESSAGE = "10002";
    /**
     * context and mPrefsManager are per-message state that onMessageReceived overwrites on every
     * push; every handler and notification method reads them, so those methods must only run after
     * the dispatcher has assigned them.
     */
    Context context;
    PrefsManager mPrefsManager;
    // notification channel names and descriptions
    String channelNameLock = "lockdown_channel_lock";
    String channelDescLock = "lockdown_first_channel";
    String channelNameMsg = "lockdown_channel_msg";
    String channelDescMsg = "lockdown_second_channel";
    /**
     * Default notification tone, resolved again for each message; it serves the message channel
     * and the pre-O builder.
     */
    Uri defautSoundUri;
    Random random;
    String notification_type;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Resolved before the payload check because both notification paths read this field.
        defautSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // getString throws JSONException when a key is absent, and every such throw from a
            // handler lands in the catch below, so a payload missing a field stops partway,
            // possibly after some preferences were saved and a broadcast was sent.
            try {
                // notification body
                String message = remoteMessage.getNotification().getBody();
                // The string map of the data payload is wrapped so handlers can read fields with
                // getString instead of null checks.
                JSONObject data = new JSONObject(remoteMessage.getData());
                random = new Random();
                context = MyFirebaseMessagingService.this;
                // Nothing is dispatched unless login data is stored, so pushes that arrive while
                // the user is logged out are dropped without a notification.
                mPrefsManager = new PrefsManager(context);
                System.out.println("notification_type message " + message);
                System.out.println("notification_type data " + data);
                /*
                 * handle notification according to the notification type
                 * */
                if (mPrefsManager.getLoginData() != null) {
                    // check notification type
                    notification_type = data.getString("notification_type");
                    // The type checks below are separate ifs, but their keys all differ, so at
                    // most one handler runs. Matching ignores case, so for example "LOCKDOWN
                    // RELEASE" also reaches releaseLockDown.
                    System.out.println("notification_type  " + notification_type);
                /*
                 *
                 * receive notification for user lockdown request
                 *
                 * */
                    if (notification_type != null && notification_type.equalsIgnoreCase("lockdown resquest")) {
                        // A user asked for a lockdown; their name and room are stored and open
                        // screens are asked for a location.
                        lockDownRequest(data);
                    }
                /*
                 *
                 * receive notification for user activate lockdown
                 *
                 * */
                    if (notification_type != null && notification_type
                            .equalsIgnoreCase("lockdown response")) {
                        // A warden activated the lockdown; the warden is stored and screens switch
                        // to lockdown mode.
                        activateLockDown(data);
                    }
                /*
                 *
                 * receive notification for user release lockdown
                 *
                 * */
                    if (notification_type != null && notification_type.equalsIgnoreCase("lockdown release")) {
                        // The lockdown ended; all lockdown state is cleared before the
                        // notification is shown.
                        releaseLockDown(data);
                    }
                /*
                 *
                 * receive notification for user usertype update
                 *
                 * */
                    if (notification_type != null && notification_type
                            .equalsIgnoreCase("Usertype Updated.")) {
                        // A user type change and a user deletion (below) share one path: both log
                        // the user out through the broadcast.
                        changeUserType(data);
                    }
                /*
                 *
                 * receive notification for user delete from app
                 *
                 * */
                    if (notification_type != null && notification_type
                            .equalsIgnoreCase("delete_user")) {
                        // Same handling as a user type change.
                        changeUserType(data);
                    }
                /*
                 *
                 * receive notification for user lockdown message
                 *
                 * */
                    if (notification_type != null && notification_type.equalsIgnoreCase("lockdown message")) {
                        // A lockdown chat message; the requester is stored as with a request.
                        lockDownMessage(data);
                    }
                /*
                 *
                 * receive notification for user room secured message
                 *
                 * */
                    if (notification_type != null && notification_type.equalsIgnoreCase("room_secured")) {
                        // A room-secured report; its notification opens the room status screen
                        // instead of login or messages.
                        roomSecured(data);
                    }
                    /*
                 *
                 * receive notification for user cancel lockdown activation
                 *
                 * */
                    if (notification_type != null && notification_type.equalsIgnoreCase("lockdown cancel request")) {
                        // The requester cancelled; the requested flag is cleared but the lockdown
                        // id is kept.
                        lockDownCancel(data);
                    }

                }
            } catch (Exception e) {
                // The exception is only printed, so a failed message leaves no notification and is
                // not retried here.
                e.printStackTrace();
            }
        }

    }

    /**
     * BaseFragmentActivity's receiver answers this broadcast by clearing saved login data and
     * opening LoginActivity. It is registered only between onResume and onPause, so only a visible
     * screen acts on it.
     */
    private void changeUserType(JSONObject data) {
        // send broadcast to change user type
        context.sendBroadcast(new Intent(LockDownConstants.USER_TYPE_CHANGE));
    }

    /* This function handle the notification for lockdown release*/

    private void releaseLockDown(JSONObject data) throws JSONException {

        // An empty id marks that no lockdown is in progress; the warden and requester details are
        // removed with it.
        mPrefsManager.saveLockdownId("");
        mPrefsManager.removeLockdownBy();
        mPrefsManager.removeRequestedBy();
        System.out.println("loginprefScreen login notifictionn " + mPrefsManager.getScreenName());
        // clear screen name for login
        mPrefsManager.saveScreenName("safe");
        mPrefsManager.setRequestedForLockDown(false);
        mPrefsManager.setOpenCamera(false);
        // Sent after the preferences are cleared, so receivers that read them see the released
        // state.
        context.sendBroadcast(new Intent(LockDownConstants.INTENT_RELEASE_LOCKDOWN));
        // The notification is shown when "sound" is empty or anything other than "none" (case
        // ignored) and notifications are allowed. For example, sound "none" gives no notification
        // and sound "" gives one. A missing "sound" key throws, but only after the state above was
        // already cleared.
        if ((TextUtils.isEmpty(data.getString("sound")) || !data.getString("sound").equalsIgnoreCase("none")) && Preferences.getInstance(this).getAllowNotifications().equalsIgnoreCase("yes")) {
            // showMessage true also brings LoginActivity to the front at once; gotoMessage true
            // makes a tap open MessageActivity on the message channel.
            generateNotificationBuilder("Lockdown released", data.getString("body"), true, true);
        }
    }

    /* This function handle the notification for activate lockdown*/

    private void activateLockDown(JSONObject data) throws JSONException {
        // The warden's id and name are saved as the activator of the lockdown.
        mPrefsManager.saveLockdownId(data.getString("lockdownid"));
        mPrefsManager.saveLockdownBy(new ActivatedBy(data.getString("wardenId"), data.getString("warden_name")));
        // set screen name for login
        mPrefsManager.saveScreenName("lockdown");

        context.sendBroadcast(new Intent(LockDownConstants.INTENT_ACTIVATE_LOCKDOWN));
        // Same sound and permission test as a release.
        if ((TextUtils.isEmpty(data.getString("sound")) || !data.getString("sound").equalsIgnoreCase("none")) && Preferences.getInstance(this).getAllowNotifications().equalsIgnoreCase("yes")) {
            boolean gotoMessage = false;
            // gotoMessage becomes true only when the payload's staffId equals the logged-in user's
            // id. For example, staffId "7" with login id "7" sends the tap to MessageActivity on
            // the message channel; any other id, or no staffId, uses LoginActivity and the lock
            // channel.
            if (data.has("staffId")) {
                gotoMessage = data.getString("staffId").equals(mPrefsManager.getLoginData().getId());
            }
            generateNotificationBuilder("Lockdown activated", data.getString("body"), false, gotoMessage);
        }
    }

    /* This function handle the notification for lockdown message */
    private void lockDownMessage(JSONObject data) throws JSONException {
        // Stores the same lockdown and requester fields as a request, so a message can arrive
        // before any request has been seen.
        mPrefsManager.saveLockdownId(data.getString("lockdownid"));
        mPrefsManager.saveRequestedBy(new RequestedBy(data.getString("username"), data.getString("room_number")));
        mPrefsManager.setRequestedForLockDown(true);
        // The in-app broadcast carries fixed text, while the notification below shows the payload
        // body.
        context.sendBroadcast(new Intent(LockDownConstants.INTENT_MESSAGE_RECEIVED)
                .putExtra("username", data.getString("username"))
                .putExtra("chat_message", "You have received a new message"));
        // Unlike release and activation, the "sound" field is not consulted; only the global
        // setting gates the notification.
        if (Preferences.getInstance(this).getAllowNotifications().equalsIgnoreCase("yes")) {
            generateNotificationBuilder("Lockdown Message", data.getString("body"), false, true);
        }
    }

    /* This function handle the notification for room secured */
    private void roomSecured(JSONObject data) throws JSONException {
        mPrefsManager.saveLockdownId(data.getString("lockdownid"));
        mPrefsManager.saveRequestedBy(new RequestedBy(data.getString("username"), data.getString("room_number")));
        mPrefsManager.setRequestedForLockDown(true);
        // display_msg supplies both the in-app chat text and the notification text.
        context.sendBroadcast(new Intent(LockDownConstants.INTENT_MESSAGE_RECEIVED)
                .putExtra("username", data.getString("username"))
                .putExtra("chat_message", data.getString("display_msg")));
        if (Preferences.getInstance(this).getAllowNotifications().equalsIgnoreCase("yes")) {
            // Posted under id 1 by a separate builder, so it does not replace the id 101
            // notifications from generateNotificationBuilder.
            roomSecuredNotification("Room secured", data.getString("display_msg"));
        }
    }

    /* This function handle the notification for lockdown cancel */
    private void lockDownCancel(JSONObject data) throws JSONException {
        mPrefsManager.saveLockdownId(data.getString("lockdownid"));
        mPrefsManager.saveRequestedBy(new RequestedBy(data.getString("username"), data.getString("room_number")));
        // Only the requested flag is cleared; the lockdown id and requester are rewritten from the
        // payload.
        mPrefsManager.setRequestedForLockDown(false);
        context.sendBroadcast(new Intent(LockDownConstants.INTENT_CANCEL_LOCKDOWN));
        if (Preferences.getInstance(this).getAllowNotifications().equalsIgnoreCase("yes")) {
            // generateNotificationBuilder matches this exact title, ignoring case, to choose the
            // message channel and the default tone, so changing the text changes which channel is
            // used.
            generateNotificationBuilder("Lockdown Cancel", data.getString("body"), false, false);
        }
    }

/* This function handle the notification for lockdown request*/
    private void lockDownRequest(JSONObject data) throws JSONException {
        mPrefsManager.saveLockdownId(data.getString("lockdownid"));
        mPrefsManager.saveRequestedBy(new RequestedBy(data.getString("username"), data.getString("room_number")));
        mPrefsManager.setRequestedForLockDown(true);
        // Asks open screens to fetch the device location for the request.
        context.sendBroadcast(new Intent(LockDownConstants.INTENT_GET_LOCATION));
        if (Preferences.getInstance(this).getAllowNotifications().equalsIgnoreCase("yes")) {
            generateNotificationBuilder("Lockdown Request", data.getString("body"), false, false);
        }
    }

    /**
     * This function handle notification creation
     */
    @SuppressWarnings("deprecation")
    public void generateNotificationBuilder(String title, String message, boolean showMessage, boolean gotoMessage) {
        Intent resultIntent;
        // gotoMessage decides where a tap leads: MessageActivity with two extras, otherwise
        // LoginActivity.
        if (gotoMessage) {
            resultIntent = new Intent(context, MessageActivity.class);
            // class_name passes this service's class name so MessageActivity can tell it was
            // opened from a notification.
            resultIntent.putExtra("Entered zone", "Entered");
            resultIntent.putExtra("class_name", this.getClass().getName());
        } else {
            resultIntent = new Intent(context, LoginActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity instead of
        // stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification that targets the same
        // activity updates the extras of the earlier pending intent rather than creating a second
        // one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            // The message channel serves message-bound notifications and cancellations; every
            // other title goes to the lock channel.
            if (gotoMessage || title.equalsIgnoreCase("Lockdown Cancel")) {
                NotificationChannel mChannel = notifManager.getNotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID_MESSAGE);
                // The channel is configured only when it does not exist yet. Once created, its
                // sound and vibration cannot be changed by the app, so edits here take effect only
                // on a fresh install or after the channel is deleted.
                if (mChannel == null) {
                    mChannel = new NotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID_MESSAGE, channelNameMsg, importance);
                    mChannel.setDescription(channelDescMsg);
                    mChannel.enableVibration(true);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    mChannel.setSound(defautSoundUri, audioAttributes);
                }
                // Creating a channel that already exists is allowed and leaves its sound
                // unchanged.
                notifManager.createNotificationChannel(mChannel);
                NotificationCompat.Builder notificationBuilderOreo = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_MESSAGE);
                notificationBuilderOreo.setContentTitle(title)
                        .setSmallIcon(getNotificationIcon())  //a resource for your custom small icon
                        .setContentText(message)
                        .setAutoCancel(true) //dismisses the notification on click
                        .setContentIntent(resultPendingIntent);
                Notification notificationOreo = notificationBuilderOreo.build();
                // The fixed id 101 makes each new notification from this method replace the
                // previous one rather than stack.
                notifManager.notify(101, notificationOreo);
            } else {
                NotificationChannel mChannel = notifManager.getNotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID_LOCK);
                if (mChannel == null) {
                    mChannel = new NotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID_LOCK, channelNameLock, importance);
                    mChannel.setDescription(channelDescLock);
                    mChannel.enableVibration(true);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    // The bundled motion sound distinguishes lockdown alerts from message alerts.
                    mChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.motion), audioAttributes);
                }
                notifManager.createNotificationChannel(mChannel);
                NotificationCompat.Builder notificationBuilderOreo = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_LOCK);
                notificationBuilderOreo.setContentTitle(title)
                        .setSmallIcon(getNotificationIcon())  //a resource for your custom small icon
                        .setContentText(message)
                        .setAutoCancel(true) //dismisses the notification on click
                        .setContentIntent(resultPendingIntent);
                Notification notificationOreo = notificationBuilderOreo.build();
                notifManager.notify(101, notificationOreo);
            }
        } else {
            // Before O there are no channels, so the sound is set on each notification.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle(title).setContentText(message).setSound(defautSoundUri).
                    setAutoCancel(true).
                    setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon_130)).getBitmap()).
                            setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Replaces the sound set above with the same choice the channels make: default tone
            // for message-bound or cancel notifications, motion sound otherwise.
            mBuilder.setSound(gotoMessage || title.equalsIgnoreCase("Lockdown Cancel") ? defautSoundUri : Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.motion));
            mNotificationManager.notify(101, mBuilder.build());
        }

        if (showMessage) {
            // startActivity from a Service needs FLAG_ACTIVITY_NEW_TASK; a failure is only
            // printed, after the notification was already posted.
            try {
                Intent login_intent = new Intent(context, LoginActivity.class);
                login_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login_intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This function finds out the compatible notification version. If it is greater than or
     * equal to android 5(Api level 21) then it uses the white transparent icon to show in notification.
     */
    private int getNotificationIcon() {
        // From Lollipop on, the transparent icon is returned; older versions get the regular icon.
        boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useWhiteIcon ? R.drawable.noti_icon_tp : R.drawable.noti_icon;
    }

    /**
     * This function handle notification creation
     */
    @SuppressWarnings("deprecation")
    public void roomSecuredNotification(String title, String message) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creates the lock channel only if it is absent and sets no sound, so whichever of this
        // method and generateNotificationBuilder creates the channel first fixes its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_LOCK) == null) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_LOCK, channelNameLock, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(channelDescLock);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Before O the channel id is ignored and the sound set below applies; on O and later the
        // channel's sound is used instead.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_LOCK)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true).
                        setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon_130)).getBitmap());
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.motion));
        // Creates an explicit intent for an Activity in your app

        Intent resultIntent = new Intent(context, GetAllRoomStatusActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is again 0, but the target component differs from those in
        // generateNotificationBuilder, so this is a distinct pending intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A tap opens the room status screen.
        mBuilder.setContentIntent(resultPendingIntent);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Builds a basic notification from a message body that opens LoginActivity.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "0")
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later a notification needs an existing channel, so channel "0" is created
        // before notify; repeating the call for an existing channel does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("0",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 does not collide with ids 1 and 101, so this notification replaces none of the
        // others.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
