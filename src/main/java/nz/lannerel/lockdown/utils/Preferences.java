/*
 * Wraps one private SharedPreferences file for login and notification settings behind a shared
 * instance. getInstance rebinds the static context, preferences and editor on every call and
 * returns the same object. It must therefore be called before any other method, which would
 * otherwise hit a null editor or preferences.
 */
package nz.lannerel.lockdown.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String SHARED_PREFRENCES = "login_cred";
    static Context mContext = null;
    static SharedPreferences prefrences;
    static SharedPreferences.Editor editor;

    private static final String PREFERENCES_ALLOW_NOTIFICATIONS = "allow_notifications";
    private static final String USER_NAME_PREF = "user_name_pref";
    private static final String USER_PASSWORD_PREF = "user_password_pref";
    private static final String REMEMBER_ME = "remember_me";

    private static Preferences userInstance = new Preferences();

    public static Preferences getInstance(Context context) {
        mContext = context;
        prefrences = mContext.getSharedPreferences(SHARED_PREFRENCES,
                Context.MODE_PRIVATE);
        editor = prefrences.edit();
        return userInstance;
    }

    protected Preferences() {
    }

    /**
     * Removes every key in the file, including the login fields and the notification setting.
     */
    public void clearPreferences() {
        editor.clear();
        editor.commit();
    }

    public String getAllowNotifications() {
        // Defaults to no when nothing has been saved.
        return prefrences.getString(PREFERENCES_ALLOW_NOTIFICATIONS, "no");
    }

    /**
     * Uses apply, which writes asynchronously, while the other setters use commit, which writes
     * synchronously.
     */
    public void saveAllowNotifications(String is_set) {
        editor.putString(PREFERENCES_ALLOW_NOTIFICATIONS, is_set);
        editor.apply();
    }

    public void saveUserName(String user_name) {
        editor.putString(USER_NAME_PREF, user_name);
        editor.commit();
    }

    public String getUserName() {
        return prefrences.getString(USER_NAME_PREF, "");
    }

    public void savePassword(String password) {
        editor.putString(USER_PASSWORD_PREF, password);
        editor.commit();
    }

    public void rememberMe(boolean remember_me) {
        editor.putBoolean(REMEMBER_ME, remember_me);
        editor.commit();
    }

    public String getPassword() {
        return prefrences.getString(USER_PASSWORD_PREF, "");
    }

}
