/*
 * Signs a user in to the lockdown app and sends an already signed-in user to the right screen. A
 * launcher start first asks the server for the current Android version. Other starts go straight
 * to furtherActivity, which picks a screen from stored login data and a saved screen name. Signing
 * in posts the credentials and the Firebase token, stores the user and school records in
 * PrefsManager, then fetches the school's current lockdown status. The raw JSON of that status
 * decides what lockdown state is saved and which screen opens next. One shared progress dialog is
 * shown while each request runs, and each callback dismisses it.
 */
package nz.lannerel.lockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nz.lannerel.lockdown.utils.ActivatedBy;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.Preferences;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.RequestedBy;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoCheckLockDown;
import nz.lannerel.lockdown.web.pojos.PojoSuccessMessage;
import nz.lannerel.lockdown.web.pojos.PojoUserDetails;
import nz.lannerel.lockdown.web.pojos.VersionData;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Implements View.OnClickListener so a single onClick method, switching on the view id, handles
 * every clickable view registered in addClickListner.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Shared by version, login, the reset dialog and checkSchoolStatus; each of their callbacks
     * dismisses it on both success and failure.
     */
    private TransparentProgressDialog dialog;

    private TextView buEnter;
    private TextView tvHelp;
    private TextView tvTermsOfService;
    private EditText etUserid;
    private EditText etAcctoken;
    private TextView tvContactUs;
    private LinearLayout llMain;
    private TextView tvForgot;

    private PrefsManager mPrefsManager;
    private int mLatestVersionCode;

    public static final String REG_ID = "regId";
    /**
     * Checked by default in intialise; after a successful login it decides whether the typed email
     * and token are kept in Preferences or all Preferences are cleared.
     */
    CheckBox remember_checkbox;
    String str_started;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // A notification extra of "lockdown message", in any letter case, skips the login form
        // entirely and opens MessageActivity, passing this class's name as class_name; finish
        // keeps this screen off the back stack.
        if (getIntent().hasExtra("notification_type")
                && getIntent().getStringExtra("notification_type").equalsIgnoreCase("lockdown message")) {
                Intent i=new Intent(LoginActivity.this,MessageActivity.class);
                i.putExtra("Entered zone","Entered");
                i.putExtra("class_name",getClass().getName());
                startActivity(i);
                finish();

        } else {


        findViewById(R.id.svMain).setVerticalScrollBarEnabled(false);
        // intialise must run before addClickListner and before version or furtherActivity, because
        // those use the views, mPrefsManager and dialog that it sets up.
        intialise();
        addClickListner();
        // Only an intent whose action is android.intent.action.MAIN checks the version first; any
        // other action, or no action at all, goes straight to routing.
        if (getIntent() != null) {
            if (getIntent().getAction() != null) {
                if (getIntent().getAction().equals("android.intent.action.MAIN")) {
                    version();
                } else {
                    furtherActivity();
                }
            } else {
                furtherActivity();
            }
        } else {
            furtherActivity();
        }
        // Pressing Done on the token keyboard validates and logs in like the Enter button, but
        // skips the push-token check; with no network it does nothing. furtherActivity later sets
        // this same listener again.
        etAcctoken.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validation()) {

                        if (isNetworkAvailable()) {
                            login();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("MainActivity", "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    private void addClickListner() {
        buEnter.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvTermsOfService.setOnClickListener(this);
        llMain.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);
    }

    private void intialise() {
        mPrefsManager = new PrefsManager(LoginActivity.this);
        dialog = new TransparentProgressDialog(LoginActivity.this);
        etUserid = (EditText) findViewById(R.id.etUserid);
        // Pre-fills both fields from Preferences, so credentials remembered by an earlier login
        // appear without typing.
        etUserid.setText(Preferences.getInstance(this).getUserName());
        etAcctoken = (EditText) findViewById(R.id.etAcctoken);
        etAcctoken.setText(Preferences.getInstance(this).getPassword());
        buEnter = (TextView) findViewById(R.id.buEnter);
        tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvTermsOfService = (TextView) findViewById(R.id.tvTermsOfService);
        tvForgot = (TextView) findViewById(R.id.tvForgot);
        tvContactUs = (TextView) findViewById(R.id.tvContactUs);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        remember_checkbox = (CheckBox) findViewById(R.id.remember_checkbox);
        remember_checkbox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A tap on the background layout hides the soft keyboard.
            case R.id.llMain:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(llMain.getWindowToken(), 0);
                break;
            case R.id.buEnter:

                if (validation()) {
                    if (isNetworkAvailable()) {
                        // If no push token is stored yet, the Firebase token is read first and
                        // saved before login. If it is still null, both fields are cleared and no
                        // login is attempted, so the user must enter the details again.
                        if (mPrefsManager.getGcmRegId().equalsIgnoreCase("")) {
                            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                            System.out.println("TOKEN = " + refreshedToken);
                            if (refreshedToken != null) {
                                mPrefsManager.saveGcmRegId(refreshedToken);
                                login();
                            } else {
                                etUserid.setText("");
                                etAcctoken.setText("");
                            }
                        } else {
                            login();
                        }
                    } else {
                        GeneralFunctions.showToastCenter(LoginActivity.this, "Please enable internet connection");
                    }
                }
                break;
            case R.id.tvHelp:
                // Opens the tutorial with type "start".
                startActivity(new Intent(LoginActivity.this, UserTutorialActivity.class).putExtra("type", "start"));
                break;
            case R.id.tvTermsOfService:
                startActivity(new Intent(LoginActivity.this, TermsOfServiceActivity.class));
                break;

            case R.id.tvForgot:
                showReset();
                break;
            // Last case, so no break is needed.
            case R.id.tvContactUs:
                startActivity(new Intent(LoginActivity.this,
                        ContactsScreen.class));
        }
    }

    private void version() {
        if (isNetworkAvailable()) {
            dialog.show();
            // The callback runs after the request completes; the outcome picks between the update
            // prompt and normal routing.
            RestClient.get().version(new retrofit.Callback<VersionData>() {
                @Override
                public void success(VersionData versionData, Response response) {
                    dialog.dismiss();
                    if (versionData.isSuccess()) {
                        try {

                            // Compares the server's android_version with the constant 12. For
                            // example, "13" gives 12 < 13, so the update prompt is shown; "12"
                            // goes on to furtherActivity.
                            if (12 <
                                    Integer.parseInt(versionData.getAndroid_version())) {
                                initAlertDialog("New version of app is available. Please download.");

                            } else {
                                furtherActivity();
                            }
                        } catch (Exception e) {
                            // A version string that is not a number lands here, and no routing
                            // follows, so the login form stays on screen.
                            e.printStackTrace();
                        }
                    } else {
                        // A reply flagged unsuccessful still routes normally.
                        furtherActivity();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A request failure only shows a toast; no routing happens.
                    GeneralFunctions.showToastCenter(LoginActivity.this, "Please enable internet connection");
                    dialog.dismiss();
                }
            });
        } else {
            GeneralFunctions.showToastCenter(LoginActivity.this, "Please enable internet connection");
        }
    }

    private void furtherActivity() {
        // Routing needs saved login data; without it the login form simply stays.
        if (mPrefsManager.getLoginData() != null) {
            System.out.println("loginprefScreen login " + mPrefsManager.getScreenName());
            // The screen name is checked before the user type. "safe" is cleared before
            // SafeActivity opens, so the next launch falls back to the user type. "lockdown" is
            // not cleared, so each later launch reopens LockDownActivity.
            if (mPrefsManager.getScreenName().equalsIgnoreCase("safe")) {
                mPrefsManager.saveScreenName("");
                Intent i = new Intent(LoginActivity.this, SafeActivity.class);
                startActivity(i);
                finish();
            } else if (mPrefsManager.getScreenName().equalsIgnoreCase("lockdown")) {
                Intent i = new Intent(LoginActivity.this, LockDownActivity.class);
                startActivity(i);
                finish();
            } else if (mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
                Intent i = new Intent(LoginActivity.this, HoldActivityForStaff.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(LoginActivity.this, HoldActivityForWarden.class);
                startActivity(i);
                finish();
            }
        }
        // Replaces the Done listener set in onCreate. This also runs on the routing paths that
        // have already called finish.
        etAcctoken.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validation()) {

                        if (isNetworkAvailable()) {
                            login();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }


    private void login() {
        if (isNetworkAvailable()) {
            dialog.show();
            // Sent as multipart form fields: email, password, the fixed device_type "Android", and
            // the stored push token as devicetoken.
            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("email", new TypedString(etUserid.getText().toString()));
            data.addPart("password", new TypedString(etAcctoken.getText().toString()));
            data.addPart("device_type", new TypedString("Android"));
            data.addPart("devicetoken", new TypedString(mPrefsManager.getGcmRegId()));
            RestClient.get().login(data, new retrofit.Callback<PojoUserDetails>() {
                @Override
                public void success(PojoUserDetails pojoUserDetails, Response response) {
                    dialog.dismiss();
                    if (pojoUserDetails.isSuccess()) {
                        // Only the first entry of the data and school_detail lists is used, so a
                        // successful reply must carry at least one of each.
                        mPrefsManager.saveLoginData(pojoUserDetails.getData().get(0));
                        mPrefsManager.saveSchoolData(pojoUserDetails.getSchool_detail().get(0));
                        try {
                            // The police phone number is saved on its own. Any exception here is
                            // ignored so the login can still finish.
                            mPrefsManager.saveAthorityNumber(pojoUserDetails.getSchool_detail().get(0).getPolice_phone());
                        } catch (Exception e) {

                        }
                        // Remembering stores the email and token as typed. Unchecking clears all
                        // of Preferences, not only these two values.
                        if (remember_checkbox.isChecked()) {
                            Preferences.getInstance(LoginActivity.this).saveUserName(etUserid.getText().toString());
                            Preferences.getInstance(LoginActivity.this).savePassword(etAcctoken.getText().toString());
                        } else {
                            Preferences.getInstance(LoginActivity.this).clearPreferences();
                        }
                        // The next screen is chosen only after the school status call; a
                        // successful login alone does not leave this screen.
                        checkSchoolStatus(pojoUserDetails.getData().get(0).getFirst_login());

                    } else {
                        // On a rejected login the server's description is shown as the message.
                        GeneralFunctions.showToastCenter(LoginActivity.this, pojoUserDetails.getDescription());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    GeneralFunctions.showToastCenter(LoginActivity.this, "Please enable internet connection");
                    dialog.dismiss();
                }
            });
        } else {
            GeneralFunctions.showToastCenter(LoginActivity.this, "Please enable internet connection");
        }
    }

    private boolean validation() {
        // Stays false unless both checks pass. The checks run in order and only the first failure
        // is toasted; for example, a valid email with a token of "   " trims to length 0 and
        // reports the empty field.
        boolean flag = false;
        if (!Utility.emailValidation(etUserid.getText().toString())) {
            GeneralFunctions.showToastCenter(this, "please fill valid email");
        } else if (etAcctoken.getText().toString().trim().length() == 0) {
            GeneralFunctions.showToastCenter(this, "Access token field is empty");
        } else {
            flag = true;
        }
        return flag;
    }

    public void registerGCM() {
        dialog.show();


    }


    private boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected; the server is not
        // contacted.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    private void showReset() {
        AlertDialog.Builder bu = new AlertDialog.Builder(LoginActivity.this);
        // The email field is built in code and set as the dialog's view.
        final EditText input = new EditText(LoginActivity.this);
        // Not cancelable, so the dialog closes only through Cancel or after a reset request
        // finishes.
        bu.setCancelable(false);
        bu.setMessage(
                "Give your email to reset your password");
        bu.setView(input);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        bu.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here dialog is the listener's parameter, the reset prompt itself, not
                        // the progress dialog field. The keyboard is hidden using the activity's
                        // decor view token.
                        dialog.cancel();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                LoginActivity.this.getWindow()
                                        .getDecorView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
        bu.setPositiveButton("Send",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        final AlertDialog alert = bu.create();
        alert.show();
        // Replaces the default handler so the dialog stays open on invalid input
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid email only shows a toast, and the prompt stays open for another try.
                if (!Utility.emailValidation(input.getText().toString())) {
                    GeneralFunctions.showToast(LoginActivity.this,
                            "invalid email");
                } else {
                    // Outside the DialogInterface listeners, dialog again refers to the activity's
                    // progress dialog.
                    dialog.show();
                    MultipartTypedOutput data = new MultipartTypedOutput();
                    data.addPart("email", new TypedString(input.getText()
                            .toString()));
                    RestClient.get().forgotPassword(data,
                            new Callback<PojoSuccessMessage>() {

                                @Override
                                public void success(PojoSuccessMessage pojoSuccessMessage,
                                                    Response response) {
                                    // Success shows the server's description and closes both
                                    // dialogs.
                                    GeneralFunctions.showToastCenter(
                                            LoginActivity.this, pojoSuccessMessage.getDescription());
                                    alert.dismiss();
                                    dialog.dismiss();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Failure closes both dialogs without any message.
                                    dialog.dismiss();
                                    alert.dismiss();
                                }
                            });
                }
            }
        });
    }

    private void checkSchoolStatus(final String first_login) {
        if (isNetworkAvailable()) {
            dialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            // Reads school_id and the login email from the login data that login() has just saved,
            // so this must run after saveLoginData.
            data.addPart("school_id",
                    new TypedString(mPrefsManager.getLoginData().getSchool_id()));
            data.addPart("email",
                    new TypedString(mPrefsManager.getLoginData().getLogin_email()));

            RestClient.get().getSchoolCurrentStatus(data,
                    new Callback<PojoCheckLockDown>() {
                        @Override
                        public void success(PojoCheckLockDown mPojoCheckLockDown,
                                            Response response) {
                            dialog.dismiss();

                            // If the status reply is not flagged successful, nothing follows and
                            // the user stays on the login form.
                            if (mPojoCheckLockDown.isSuccess()) {
                                String resp = null;
                                try {
                                    // The body is read again as text because parseAPIResponse
                                    // works on the raw JSON. If reading fails, resp stays null;
                                    // the parse then fails, status stays null, and the flow ends
                                    // on HelpActivity.
                                    resp = fromStream(response.getBody().in());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                parseAPIResponse(resp, first_login);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            GeneralFunctions.showToastCenter(LoginActivity.this, "no internet connection");
                            dialog.dismiss();
                        }
                    });
        } else {
            GeneralFunctions.showToastCenter(LoginActivity.this, "no internet connection");
        }
    }

    /**
     * Each field is read in its own try, so a missing key leaves only that variable at its start
     * value (staff_id stays "") while the other fields still load.
     */
    protected void parseAPIResponse(String resp, String first_login) {
        JSONObject jobj = null;
        JSONObject jobj1 = null;
        JSONObject jobj2 = null;
        String lockdown_id = null;
        String status = null;
        String staff_id = "";
        String staff_name = null;
        String staff_room = null;
        String warden_id = null;
        String warden_name = null;
        try {
            jobj = new JSONObject(resp);


        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jobj != null) {
            try {
                lockdown_id = jobj.getString("lockdown_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                status = jobj.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jobj1 = jobj.getJSONObject("staff_data");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jobj2 = jobj.getJSONObject("warden_data");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Staff details come from the nested staff_data object and warden details from
            // warden_data; a missing object leaves those fields unset.
            if (jobj1 != null) {
                try {
                    staff_id = jobj1.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    staff_name = jobj1.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    staff_room = jobj1.getString("room_number");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jobj2 != null) {
                try {
                    warden_id = jobj2.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    warden_name = jobj2.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("first_login", "first_login  " + first_login);
        // Released or cancelled clears the requester, the activator, the request flag and the
        // lockdown id. Requested or pending, with staff details and an id, marks the request and
        // stores the requester and id. Response or yes, with warden details and an id, opens
        // LockDownActivity. For example, status "lockdown_yes", warden_data {id "7", name "A"} and
        // lockdown_id "3" store ActivatedBy("7","A") and id "3".
        if (status != null && (status.equalsIgnoreCase("lockdown_released") || status.equalsIgnoreCase("lockdown_cancel"))) {
            mPrefsManager.removeRequestedBy();
            mPrefsManager.removeLockdownBy();
            mPrefsManager.setRequestedForLockDown(false);
            mPrefsManager.saveLockdownId("");
        } else if (status != null && (staff_name != null) && (staff_id != null) && (staff_room != null) && (lockdown_id != null) && (status.equalsIgnoreCase("lockdown_requested") || status.equalsIgnoreCase("lockdown_pending"))) {
            mPrefsManager.setRequestedForLockDown(true);
            mPrefsManager.saveRequestedBy(new RequestedBy(staff_name, staff_room));
            mPrefsManager.saveLockdownId(lockdown_id);
            // The open-camera flag is set only when the signed-in user is the requesting staff
            // member and has the staff type.
            if (mPrefsManager.getLoginData().getId().equalsIgnoreCase(staff_id) && mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
                mPrefsManager.setOpenCamera(true);
            }

        } else if (status != null && (warden_id != null) && (warden_name != null) && (lockdown_id != null) && (status.equalsIgnoreCase("lockdown_response") || status.equalsIgnoreCase("lockdown_yes"))) {
            // This is the only branch that returns early, so it skips HelpActivity.
            mPrefsManager.saveLockdownBy(new ActivatedBy(warden_id, warden_name));
            mPrefsManager.saveLockdownId(lockdown_id);
            startActivity(new Intent(this, LockDownActivity.class));
            finish();
            return;
        } else if (status != null && (status.equalsIgnoreCase("lockdown_no") || status.equalsIgnoreCase("lockdown_cancel"))) {
            // "lockdown_no" clears the requester, the activator and the request flag, but leaves
            // the stored lockdown id as it was.
            mPrefsManager.removeRequestedBy();
            mPrefsManager.removeLockdownBy();
            mPrefsManager.setRequestedForLockDown(false);
        }

        // Every outcome except a lockdown response or yes, including an unreadable or unknown
        // status, ends here.
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
        finish();


    }


    /**
     * Decodes with the platform default charset and appends CRLF after every line, the last one
     * included; for example "a\nb" becomes "a\r\nb\r\n". JSON parsing ignores this whitespace.
     */
    private String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\r\n");
        }
        return out.toString();
    }

    /**
     * Builds a non-cancelable prompt with Ok and Cancel each time it is called.
     */
    public void initAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setTitle("Lock Down");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Ok opens the app's store listing through a VIEW intent and finishes this
                    // screen.
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=nz.lannerel.lockdown&hl=en"));
                    startActivity(viewIntent);
                    finish();
                    dialog.dismiss();
                } catch (Exception e) {
                    // If no app can handle the link, the activity is not finished and a toast is
                    // shown instead.
                    Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // dialog here is the progress dialog field, since the parameter is named
                // dialogInterface. Declining the update closes this screen.
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog.show();
    }


}
