/*
 * Central table of string keys shared across the app: broadcast intent actions and extras, request
 * parameter names, stored user fields, and camera file naming parts. Values must match exactly
 * what senders and receivers use, since both sides look entries up by these strings.
 */
package nz.lannerel.lockdown.utils;

public class LockDownConstants {

    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";

    /**
     * These and the other non-final String fields can be reassigned at run time by any code; the
     * final ones cannot.
     */
    public static String INTENT_GET_LOCATION = "location";
    public static String INTENT_ACTIVATE_LOCKDOWN = "activate_lockdown";
    public static String INTENT_RELEASE_LOCKDOWN = "release_lockdown";
    public static String INTENT_MESSAGE_RECEIVED = "message_received";
    public static String INTENT_CANCEL_LOCKDOWN = "lockdown_cancel";
    public static String INTENT_ROOM_SECURED = "room_secured";
    public static String USER_TYPE_CHANGE = "usertype_change";

    /**
     * INTENT_EXTRA_NAME, KEY_NAME and USER_NAME all hold name, so they address the same entry when
     * used on one Bundle or map.
     */
    public static String INTENT_EXTRA_NAME = "name";
    public static String INTENT_EXTRA_ROOM = "from_room";
    public static final String INTENT_GET_CANCEL = "cancel_alarm";

    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_TOKEN = "devicetoken";

    public static final String KEY_ROOM = "room_number";
    /**
     * KEY_MESSAGE and KEY_LOCKDOWN_MESSAGE both map to message.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SENDER_ID = "sender_id";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_TIMEZONE = "zone";
    public static final String KEY_STATUS = "status";
    public static final String KEY_COUNTRY_CODE = "country_code";
    public static final String KEY_AREA_CODE = "area_code";
    /**
     * The phone key is phonenumber here but phone in USER_PHONE, and user type is user_type here
     * but usertype in USER_TYPE, so the two groups are not interchangeable.
     */
    public static final String KEY_PHONE = "phonenumber";
    public static final String KEY_LANDLINE = "landline";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_OTHER_EMAIL = "other_email";
    public static final String KEY_UPLOAD_FILE = "upload_file";
    public static final String KEY_SCHOOL_ID = "school_id";
    public static final String KEY_REQUESTED_USER_ID = "requested_user_id";
    public static final String KEY_RESPONSE_USER_ID = "response_user_id";
    public static final String KEY_REG_ID = "reg_id";
    public static final String KEY_LOCKDOWN_ID = "lockdown_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_LOCKDOWN_MESSAGE = "message";
    public static final String KEY_LOCKDOWN_STATUS = "lockdown_status";
    public static final String KEY_POSITION = "position";
    public static final String KEY_PICTURE = "pic";
    public static final String PASSWORD = "password";

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "name";
    public static final String USER_EMAIL = "email";
    public static final String USER_PHONE = "phone";
    public static final String USER_TYPE = "usertype";
    public static final String STAFF_ID = "staff_id";
    public static final String USER_SCHOOL = "school";
    public static final String USER_COMMENT = "comment";
    /**
     * Contains a space, unlike every other value in this class.
     */
    public static final String CLEAR_MESSAGE = "clear messages";
    public static String CAMERA_DIR = "/dcim/";

    public static String JPEG_FILE_PREFIX = "IMG_";

    public static String JPEG_FILE_SUFFIX = ".jpg";

}
