package nz.lannerel.lockdown.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import nz.lannerel.lockdown.utils.PrefsManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private PrefsManager mPrefsManager;

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the registration token locally.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        mPrefsManager = new PrefsManager(MyFirebaseInstanceIDService.this);
        // save token to local
        mPrefsManager.saveGcmRegId(token);


    }
}
