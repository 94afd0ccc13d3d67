/*
 * Shows the notification permission screen; tapping Allow stores the choice and moves on to
 * WarningActivity.
 */
package nz.lannerel.lockdown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nz.lannerel.lockdown.basic.BaseActivity;
import nz.lannerel.lockdown.utils.Preferences;

/**
 * Asks the user to allow the lockdown notifications, then goes on to the warning screen.
 */
public class PermissionsActivity extends BaseActivity {

    Button btnAllow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        btnAllow = (Button) findViewById(R.id.btn_allow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "yes" is stored before leaving. finish keeps this screen off the back stack, so
                // Back does not return to it.
                Preferences.getInstance(PermissionsActivity.this).saveAllowNotifications("yes");
                startActivity(new Intent(PermissionsActivity.this, WarningActivity.class));
                finish();
            }
        });
    }
}
