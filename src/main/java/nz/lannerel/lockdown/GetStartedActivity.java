/*
 * Start screen with two buttons. "Get started" goes to the permissions screen or straight to the
 * warning screen, depending on the platform check and the saved notification choice. "Watch again"
 * opens the help screen. Both close this screen.
 */
package nz.lannerel.lockdown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import nz.lannerel.lockdown.basic.BaseActivity;
import nz.lannerel.lockdown.utils.Permissions;
import nz.lannerel.lockdown.utils.Preferences;
import nz.lannerel.lockdown.utils.PrefsManager;

public class GetStartedActivity extends BaseActivity {
    Button btngetStarted,btnwatchAgain;
    private PrefsManager mPrefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        mPrefsManager = new PrefsManager(this);
        btngetStarted= (Button) findViewById(R.id.btn_getStarted);
        btnwatchAgain = (Button) findViewById(R.id.btn_watch_again);
        btngetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // On platforms where Permissions reports runtime permissions, the user goes to
                // PermissionsActivity until notifications are allowed ("yes"). On older platforms
                // "yes" is saved at once and the permission step is skipped.
                if (Permissions.getInstance().isMarshMallow()) {
                    if (!Preferences.getInstance(GetStartedActivity.this).getAllowNotifications().equalsIgnoreCase("yes")) {
                        Intent intent = new Intent(GetStartedActivity.this, PermissionsActivity.class);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(GetStartedActivity.this, WarningActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Preferences.getInstance(GetStartedActivity.this).saveAllowNotifications("yes");
                    Intent intent = new Intent(GetStartedActivity.this, WarningActivity.class);
                    startActivity(intent);

                }

                // Finishing removes the start screen from the back stack whichever screen follows.
                finish();
            }
        });
        btnwatchAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the help screen, which the button label marks as seen before.
                Intent intentWatch = new Intent(GetStartedActivity.this, HelpActivity.class);
                startActivity(intentWatch);
                finish();

            }
        });

    }

}
