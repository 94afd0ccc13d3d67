/*
 * Checks, under Robolectric, that the login screen started with a launcher intent refuses an email
 * with no dotted domain. A toast names the problem, no login data is stored and the activity stays
 * open.
 */
package nz.lannerel.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * test types into them.
     */
    private LoginActivity launch() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return controller.setup().get();
    }

    @Test
    public void invalidEmailIsRefusedAndNothingIsSent() throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.etUserid)).setText("sam@school");
        ((EditText) login.findViewById(R.id.etAcctoken)).setText("token1");
        login.findViewById(R.id.buEnter).performClick();
        assertEquals("please fill valid email", latestToast());
        assertTrue(prefs.getLoginData() == null);
        assertFalse(login.isFinishing());
    }
}
