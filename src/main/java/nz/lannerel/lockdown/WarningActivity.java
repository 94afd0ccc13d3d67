/*
 * Shows a one-time warning that must be accepted before the app goes live, with wording swapped
 * for wardens. Tapping the accept area stores the acceptance in prefs, shows a green tick and
 * enables the Get Started button. Get Started opens the warden or staff hold screen by user type
 * and finishes this screen. Both the text choice and the routing read the saved login, so a login
 * must already be stored.
 */
package nz.lannerel.lockdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nz.lannerel.lockdown.utils.PrefsManager;

public class WarningActivity extends Activity {
    private LinearLayout btnAccept;
    private TextView btnGetStarted;
    private ImageView ivTick;
    private PrefsManager mPrefsManager;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        mPrefsManager = new PrefsManager(WarningActivity.this);
        btnAccept = (LinearLayout) findViewById(R.id.btnAccept);
        btnGetStarted = (TextView) findViewById(R.id.btnGetStarted);
        ivTick = (ImageView) findViewById(R.id.ivTick);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        // The user type is matched ignoring case here, so "Warden" also counts; tv3 is blanked so
        // only the warden text shows.
        if (mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden")) {
            tv1.setText("You're about to enter the Lockdown App\nas School Warden.");
            tv2.setText("From this point on the app is live and\n you will be able to activate a Live Lockdown\nwhich will notify all staff at your School. Please\nonly activate a Lockdown in the event\nof an emergency.");
            tv3.setText("");
        }
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved as the string "yes"; the same tap also enables btnGetStarted, so the user
                // cannot move on without having accepted.
                mPrefsManager.saveWarningAccepted("yes");
                ivTick.setImageResource(R.drawable.green_tick);
                btnGetStarted.setEnabled(true);
            }
        });
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user type is read again at tap time rather than cached, so it reflects the
                // login stored when the button is pressed.
                if (mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden"))
                    startActivity(new Intent(WarningActivity.this, HoldActivityForWarden.class));
                else
                    startActivity(new Intent(WarningActivity.this, HoldActivityForStaff.class));
                finish();
            }
        });
    }
}
