package nz.lannerel.lockdown.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import nz.lannerel.lockdown.LockDownApplication;
import nz.lannerel.lockdown.LoginActivity;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;

public class BaseFragmentActivity extends BaseActivity {

    public PrefsManager mPrefsManager;

    @Override
    protected void onResume() {
        super.onResume();
        LockDownApplication.activityVisible = true;
        // register receiver for user type change
        registerReceiver(userTypeReceiver, new IntentFilter(LockDownConstants.USER_TYPE_CHANGE));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefsManager = new PrefsManager(BaseFragmentActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LockDownApplication.activityVisible = false;
        // registered again by the next onResume, so only the screen in front logs out
        unregisterReceiver(userTypeReceiver);
    }

    BroadcastReceiver userTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /** if user type is changed logout user */
            try {
                // clear login data
                mPrefsManager.clearPrefs();
                // move to login screen
                startActivity(new Intent(BaseFragmentActivity.this, LoginActivity.class));
                finish();
            } catch (Exception e) {

            }
        }
    };
}
