/*
 * Help screen with two choices: open the tutorial, or skip ahead toward the permission or warning
 * screens. Both buttons finish this activity after starting the next one, so it does not stay on
 * the back stack.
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

public class HelpActivity extends BaseActivity {

    Button buttonTutorial, btnSkip;
    private PrefsManager mPrefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        buttonTutorial = (Button) findViewById(R.id.btn_startTutorial);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        mPrefsManager = new PrefsManager(HelpActivity.this);
        buttonTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, TutorialActivity.class);
                startActivity(intent);
                // The tutorial replaces this screen instead of stacking on top of it.
                finish();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Permissions reports isMarshMallow, the stored allow-notifications value
                // decides the route: anything but "yes" (in any case) opens PermissionsActivity,
                // and "yes" opens WarningActivity. Otherwise the value is saved as "yes" without
                // asking, and WarningActivity opens.
                if (Permissions.getInstance().isMarshMallow()) {
                    String flag = Preferences.getInstance(HelpActivity.this).getAllowNotifications();
                    if (!flag.equalsIgnoreCase("yes")) {
                        Intent intent = new Intent(HelpActivity.this, PermissionsActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HelpActivity.this, WarningActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Preferences.getInstance(HelpActivity.this).saveAllowNotifications("yes");
                    Intent intent = new Intent(HelpActivity.this, WarningActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
