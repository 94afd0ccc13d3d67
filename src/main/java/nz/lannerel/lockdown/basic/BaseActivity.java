package nz.lannerel.lockdown.basic;

import android.support.v4.app.FragmentActivity;

/**
 * Base class of the app's screens.
 */
public class BaseActivity extends FragmentActivity {
}
