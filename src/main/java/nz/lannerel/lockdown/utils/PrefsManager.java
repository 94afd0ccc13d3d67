package nz.lannerel.lockdown.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import nz.lannerel.lockdown.web.pojos.Data;
import nz.lannerel.lockdown.web.pojos.SchoolData;

/**
 * Manages shared preferences for the app
 */
public class PrefsManager {

	/**
	 * Every key below lives in this one private preferences file, so clearPrefs and every getter
	 * and setter work on the same store.
	 */
	private static final String PREFS_NAME = "preferences";
	private static final String PREFERENCES_LOGIN_DATA = "data";
	private static final String PREFERENCES_SCHOOL_DATA = "school_data";
	private static final String PREFERENCES_LOCKDOWN_ID = "lockdown_id";
	private static final String PREFERENCES_REG_ID = "reg_id";
	private static final String PREFERENCES_ATHORITY_NUMBER = "athority_number";
	private static final String PREFERENCES_REQUESTED_BY = "requested_by";
	private static final String PREFERENCES_LOCKDOWN_BY = "lockdown_by";
	private static final String PREFERENCES_REQUESTED_FOR_LOCKDOWN = "requested_for_lockdown";
	private static final String PREFERENCES_OPEN_CAMERA = "open_camera";
	private static final String PREFERENCES_SCREEN_NAME = "screen_name";
	private static final String PREFERENCES_WARNING_ACCEPTED = "warning_accepted";

	private Context mContext;
	SharedPreferences mPreferences;
	SharedPreferences.Editor mEditor;

	public PrefsManager(Context context) {
		this.mContext = context;
		// MODE_PRIVATE keeps the file readable only by this app.
		mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// One editor is kept for the object's life and shared by every setter, so a put not yet
		// applied goes out with the next apply or commit.
		mEditor = mPreferences.edit();
	}

	// ------------------------------------------------------------------------
	// Method: clearPrefs
	/**
	 * Clear the value of the shared preference
	 * 
	 * */
	// ------------------------------------------------------------------------
	public void clearPrefs() {
		// Keys are overwritten with "" or false rather than removed, so the getters return the
		// same values they would on a fresh install. The registration id is not reset here and
		// survives this call.
		mEditor.putString(PREFERENCES_LOGIN_DATA, "");
		mEditor.putString(PREFERENCES_SCHOOL_DATA, "");
		mEditor.putString(PREFERENCES_LOCKDOWN_ID, "");
		mEditor.putString(PREFERENCES_ATHORITY_NUMBER, "");
		mEditor.putString(PREFERENCES_REQUESTED_BY, "");
		mEditor.putString(PREFERENCES_LOCKDOWN_BY, "");
		mEditor.putBoolean(PREFERENCES_REQUESTED_FOR_LOCKDOWN, false);
		mEditor.putString(PREFERENCES_SCREEN_NAME, "");
		mEditor.putBoolean(PREFERENCES_OPEN_CAMERA, false);
		mEditor.putString(PREFERENCES_WARNING_ACCEPTED, "");
		// apply writes to memory at once and to disk in the background. A read straight after
		// already sees the cleared values.
		mEditor.apply();
	}

	/**
	 * Get the Athority number
	 * 
	 * @return string athority_number
	 */
	public String getAthorityNumber() {
		return mPreferences.getString(PREFERENCES_ATHORITY_NUMBER, "");
	}

	/**
	 * Save the Athority number
	 * 
	 * @param athority_number
	 */
	public void saveAthorityNumber(String athority_number) {
		mEditor.putString(PREFERENCES_ATHORITY_NUMBER, athority_number);
		mEditor.apply();
	}

	/**
	 * Get the login data
	 * 
	 * @return
	 */
	public Data getLoginData() {
		Gson gson = new Gson();
		// Gson returns null for the "" default, so this is null before any save and after
		// clearPrefs. Callers must check for null.
		return gson.fromJson(mPreferences.getString(PREFERENCES_LOGIN_DATA, ""), Data.class);
	}

	/**
	 * Save the login data
	 * 
	 * @param data
	 */
	public void saveLoginData(Data data) {
		Gson gson = new Gson();
		// A null argument is written as the text "null", which reads back as null.
		String jsonStr = gson.toJson(data);
		try {
			mEditor.putString(PREFERENCES_LOGIN_DATA, jsonStr);
			mEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save the school information
	 * 
	 * @param data
	 */
	public void saveSchoolData(SchoolData data) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(data);
		try {
			mEditor.putString(PREFERENCES_SCHOOL_DATA, jsonStr);
			mEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the school information
	 * 
	 * @return
	 */
	public SchoolData getSchoolData() {
		Gson gson = new Gson();
		return gson.fromJson(mPreferences.getString(PREFERENCES_SCHOOL_DATA, ""), SchoolData.class);
	}

	/**
	 * Get the people who requested lock down
	 * 
	 * @return
	 */
	public RequestedBy getRequestedBy() {
		Gson gson = new Gson();
		// Reads "" as null, the same as getLoginData, once removeRequestedBy or clearPrefs has
		// run.
		return gson.fromJson(mPreferences.getString(PREFERENCES_REQUESTED_BY, ""), RequestedBy.class);
	}

	/**
	 * Save the people who requested lock down
	 * 
	 * @param data
	 */
	public void saveRequestedBy(RequestedBy data) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(data);
		try {
			mEditor.putString(PREFERENCES_REQUESTED_BY, jsonStr);
			mEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove the requested by information
	 */
	public void removeRequestedBy() {
		mEditor.putString(PREFERENCES_REQUESTED_BY, "");
		// Unlike the apply calls in the other setters, commit writes to disk before returning. Its
		// success flag is ignored.
		mEditor.commit();
	}

	/**
	 * Get the people who activated lock down
	 * 
	 * @return
	 */
	public ActivatedBy getLockdownBy() {
		Gson gson = new Gson();
		return gson.fromJson(mPreferences.getString(PREFERENCES_LOCKDOWN_BY, ""), ActivatedBy.class);
	}

	/**
	 * Save the people who activated lock down
	 * 
	 * @param data
	 */
	public void saveLockdownBy(ActivatedBy data) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(data);
		try {
			mEditor.putString(PREFERENCES_LOCKDOWN_BY, jsonStr);
			mEditor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove the lockdown by information
	 */
	public void removeLockdownBy() {
		mEditor.putString(PREFERENCES_LOCKDOWN_BY, "");
		// Synchronous like removeRequestedBy, and its result is likewise ignored.
		mEditor.commit();
	}

	/**
	 * Get gcm registration id
	 * 
	 * @return string reg id
	 */
	public String getGcmRegId() {
		return mPreferences.getString(PREFERENCES_REG_ID, "");
	}

	/**
	 * Save the gcm registration id
	 * 
	 * @param regId
	 */
	public void saveGcmRegId(String regId) {
		mEditor.putString(PREFERENCES_REG_ID, regId);
		mEditor.apply();
	}

	/**
	 * Get the lockdown id
	 * 
	 * @return string lockdown id
	 */
	public String getLockdownId() {
		return mPreferences.getString(PREFERENCES_LOCKDOWN_ID, "");
	}

	/**
	 * Save the lockdown id
	 * 
	 * @param id
	 */
	public void saveLockdownId(String id) {
		mEditor.putString(PREFERENCES_LOCKDOWN_ID, id);
		mEditor.apply();
	}

	/**
	 * Check whether we have already requested for lock down
	 * 
	 * @return
	 */
	public boolean getRequestedForLockDown() {
		// Defaults to false when the key has never been written.
		return mPreferences.getBoolean(PREFERENCES_REQUESTED_FOR_LOCKDOWN, false);
	}

	/**
	 * When we requested for lock down set true
	 * 
	 * @param value
	 */
	public void setRequestedForLockDown(boolean value) {
		mEditor.putBoolean(PREFERENCES_REQUESTED_FOR_LOCKDOWN, value);
		mEditor.apply();
	}

	/**
	 * Check whether we need to open camera activity
	 * 
	 * @return
	 */
	public boolean getOpenCamera() {
		return mPreferences.getBoolean(PREFERENCES_OPEN_CAMERA, false);
	}

	/**
	 * To check whether we  need to open camera or not
	 * 
	 * @param value
	 */
	public void setOpenCamera(boolean value) {
		mEditor.putBoolean(PREFERENCES_OPEN_CAMERA, value);
		mEditor.apply();
	}

	/**
	 * Save the screen name
	 * 
	 * @param name
	 */
	public void saveScreenName(String name) {
		mEditor.putString(PREFERENCES_SCREEN_NAME, name);
		mEditor.apply();
	}

	/**
	 * Get the screen name
	 * 
	 * @return screen name
	 */
	public String getScreenName() {
		return mPreferences.getString(PREFERENCES_SCREEN_NAME, "");
	}

	/**
	 * Get the warning accepted value
	 * 
	 * @return warning accepted value
	 */
	public String getWarningAccepted() {
		return mPreferences.getString(PREFERENCES_WARNING_ACCEPTED, "");
	}
	
	/**
	 * Save the warning accepted value
	 * 
	 * @param name
	 */
	public void saveWarningAccepted(String name) {
		mEditor.putString(PREFERENCES_WARNING_ACCEPTED, name);
		mEditor.apply();
	}
}
