/*
 * A contact form screen that checks the typed fields and posts them to the server, and that can
 * dial a fixed support number. onCreate binds the views in intialise and then wires the name
 * watcher, the submit, back and call listeners in addClickListner. Submit runs CheckAllFields,
 * which checks the fields in a fixed order and marks only the first one that fails, then calls
 * uploadContactInformation. The call text dials at once when CALL_PHONE is granted; otherwise it
 * asks for the permission and dials from the grant callback. The class also holds a school-status
 * request whose raw JSON reply parseAPIResponse turns into stored lockdown state and a choice of
 * next screen.
 */
package nz.lannerel.lockdown;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nz.lannerel.lockdown.basic.BaseActivity;
import nz.lannerel.lockdown.utils.ActivatedBy;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.RequestedBy;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoCheckLockDown;
import nz.lannerel.lockdown.web.pojos.PojoMessage;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class ContactsScreen extends BaseActivity implements View.OnClickListener,
        TextWatcher {
    public static final String REG_ID = "regId";
    private EditText etUserid, etUsername, etPhone, etComment, etSchool;
    private TransparentProgressDialog dialog;
    private LinearLayout llMain;
    private TextView tvContactUs, tvForgot, tvHelp;
    private TextView call_txt, buSubmit;
    private ImageView ivBack;
    private PrefsManager mPrefsManager;
    /**
     * Shared result of the most recent Is_Valid_Person_Name call: the field's text, or null after
     * a rejection. Each call overwrites it.
     */
    String valid_name = "";
    String str_started;
    CheckBox remember_checkbox;
    private TextView contact_help_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact);
        findViewById(R.id.svMain).setVerticalScrollBarEnabled(false);
        // Must run before addClickListner, which attaches listeners to the views found here.
        intialise();
        addClickListner();
    }

    private void addClickListner() {
        etUsername.addTextChangedListener(this);
        buSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        call_txt.setOnClickListener(this);
    }

    private void intialise() {
        mPrefsManager = new PrefsManager(ContactsScreen.this);
        dialog = new TransparentProgressDialog(ContactsScreen.this);
        etUserid = (EditText) findViewById(R.id.etUserId);
        contact_help_txt = (TextView) findViewById(R.id.contact_help_txt);
        call_txt = (TextView) findViewById(R.id.call_txt);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etSchool = (EditText) findViewById(R.id.etSchool);
        etComment = (EditText) findViewById(R.id.etComment);
        buSubmit = (TextView) findViewById(R.id.buSubmit);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    /* Function to check the value is empty or not of the whole page */
    public boolean CheckAllFields() {
        boolean allFieldsValid = false;
        if ((!etUsername.getText().toString().equalsIgnoreCase("")
                && !etUsername.getText().toString().equalsIgnoreCase(" "))
                && Is_Valid_Person_Name(etUsername) != null) {
            if ((!etUserid.getText().toString().equalsIgnoreCase(""))
                    && (!etUserid.getText().toString().equalsIgnoreCase(" "))
                    && isEmailValid(etUserid.getText().toString())) {
                // The phone is only required to be non-empty; any characters are accepted.
                if (etPhone.getText().toString().equalsIgnoreCase("")) {
                    etPhone.setError("Please enter phone number");
                } else if (!etSchool.getText().toString()
                        .equalsIgnoreCase("")
                        && !etSchool.getText().toString()
                        .equalsIgnoreCase(" ")) {
                    if (Is_Valid_Person_Name(etSchool) != null) {
                        if (etComment.getText().toString()
                                .equalsIgnoreCase("")) {
                            etComment.setError("Please give some comments");
                        } else {
                            allFieldsValid = true;
                        }
                    } else {
                        etSchool.setError("Please enter valid school name");
                    }
                } else {
                    etSchool.setError("Please enter valid school name");
                }
            } else {
                etUserid.setError("Invalid email address");
            }
        } else {
            etUsername.setError("Please enter valid name");
        }
        return allFieldsValid;
    }

    /**
     * Requires the whole string to match Android's EMAIL_ADDRESS pattern, so a trailing space
     * makes an address fail.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns the text when it holds only letters and spaces, or when it is empty; otherwise it
     * sets the "Accept Alphabets Only." error and returns null. "Ann Lee" comes back as is, "Ann2"
     * gives null, and "" gives "" rather than null.
     */
    public String Is_Valid_Person_Name(EditText edt)
            throws NumberFormatException {
        if (!edt.getText().toString().matches("[a-zA-Z ]+")
                && edt.getText().toString().length() > 0) {
            edt.setError("Accept Alphabets Only.");
            valid_name = null;
        } else {
            valid_name = edt.getText().toString();
        }
        return valid_name;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();

                break;
            case R.id.call_txt:
                // When the permission is missing, this only asks for it; the dialling then happens
                // in onRequestPermissionsResult if the user grants it.
                if (isPermissionForMAvailable()) {
                    callNumber();
                } else {

                    requestPermissions();
                }
                break;
            case R.id.buSubmit:

                boolean Valid = CheckAllFields();

                if (Valid) {
                    uploadContactInformation();
                }
                break;
        }

    }

    private Boolean isPermissionForMAvailable() {

        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {
            return false;

        }

    }

    private void requestPermissions() {

        ActivityCompat.requestPermissions(ContactsScreen.this, new String[]{Manifest.permission.CALL_PHONE}, 101);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:

                // A denial or an empty result does nothing, so the user must tap the call text
                // again to be asked again.
                if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    callNumber();

                }
                break;
        }

    }


    /**
     * ACTION_CALL dials at once and needs CALL_PHONE; a SecurityException, or the lack of a
     * dialler to handle the intent, is caught and only printed.
     */
    private void callNumber() {

        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + "640210000000"));
            startActivity(callIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Fields are sent exactly as typed, without trimming. The screen closes only when the server
     * reports success. On a failure flag or a network error it stays open with the user's input
     * intact, and a network error shows a toast.
     */
    private void uploadContactInformation() {
        // Uses the Utility network check; the private isNetworkAvailable below serves only
        // checkSchoolStatus.
        if (Utility.isNetworkAvailable(ContactsScreen.this)) {

            dialog.show();

            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("name", new TypedString(etUsername.getText().toString()));
            data.addPart("email", new TypedString(etUserid.getText().toString()));
            data.addPart("phone", new TypedString(etPhone.getText().toString()));
            data.addPart("school", new TypedString(etSchool.getText().toString()));
            data.addPart("comment", new TypedString(etComment.getText().toString()));

            RestClient.get().submitContactInfo(data, new retrofit.Callback<PojoMessage>() {
                @Override
                public void success(PojoMessage pojoMessage, Response response) {
                    dialog.dismiss();
                    Log.e("response coming is", "" + pojoMessage);
                    // When the flag is false, no message is shown and the form stays open with its
                    // contents.
                    if (pojoMessage.isSuccess()) {
                        try {
                            // Shows the server's own description text before the screen closes.
                            GeneralFunctions.showToastCenter(ContactsScreen.this, pojoMessage.getDescription());
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog.dismiss();
                    GeneralFunctions.showToastCenter(ContactsScreen.this, "Message not sent");
                }
            });
        } else {
            dialog.dismiss();
            GeneralFunctions.showToastCenter(ContactsScreen.this, "No Internet connection");
        }
    }

    /**
     * Returns false when there is no active network at all (getActiveNetworkInfo returns null),
     * and true only for a connected network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo
                .isConnected();
    }


    /**
     * Posts the stored school_id and login email. When user_status is "no", the raw reply goes to
     * parseAPIResponse; when it is "yes", all prefs are cleared and LoginActivity opens in place
     * of this screen. Any other user_status, or a false success flag, only hides the dialog.
     */
    private void checkSchoolStatus() {
        try {
            if (isNetworkAvailable()) {
                try {
                    dialog.show();

                    MultipartTypedOutput data = new MultipartTypedOutput();
                    data.addPart("school_id", new TypedString(mPrefsManager.getLoginData().getSchool_id()));
                    data.addPart("email", new TypedString(mPrefsManager.getLoginData().getLogin_email()));

                    RestClient.get().getSchoolCurrentStatus(data, new retrofit.Callback<PojoCheckLockDown>() {
                        @Override
                        public void success(PojoCheckLockDown mPojoCheckLockDown, Response response) {
                            dialog.dismiss();

                            if (mPojoCheckLockDown.isSuccess()) {
                                if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("no")) {
                                    String resp = null;
                                    try {
                                        // Reads the body text so that parseAPIResponse can take
                                        // lockdown_id, status, staff_data and warden_data straight
                                        // from the JSON. If the read fails, resp stays null, no
                                        // JSONObject is built and parseAPIResponse changes
                                        // nothing.
                                        resp = fromStream(response.getBody().in());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    parseAPIResponse(resp);
                                } else if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("yes")) {
                                    mPrefsManager.clearPrefs();
                                    startActivity(new Intent(ContactsScreen.this, LoginActivity.class));
                                    finish();
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            } else {
                GeneralFunctions.showToastCenter(ContactsScreen.this, "no internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is read in its own try, so a missing key leaves only that variable at its default
     * (null, or "" for staff_id) while the other keys are still read. A body that is not a JSON
     * object leaves every variable at its default, and no branch below runs.
     */
    protected void parseAPIResponse(String resp) {
        String staff_id = "";
        String lockdown_id = null;
        JSONObject jobj = null;
        JSONObject jobj1 = null;
        JSONObject jobj2 = null;
        String staff_name = null, staff_room = null, status = null;

        String warden_id = null, warden_name = null;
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


        // A released or cancelled lockdown clears the requester, the activator, the request flag
        // and the stored id. It then opens HoldActivityForWarden for a warden and HelpActivity for
        // any other user type.
        if ((status != null && (status.equalsIgnoreCase("lockdown_released"))) || (status != null && status.equalsIgnoreCase("lockdown_cancel"))) {
            mPrefsManager.removeRequestedBy();
            mPrefsManager.removeLockdownBy();
            mPrefsManager.setRequestedForLockDown(false);
            mPrefsManager.saveLockdownId("");
            //open normal page
            if (mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden")) {
                startActivity(new Intent(this, HoldActivityForWarden.class));
                finish();
            } else {
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                finish();
            }
        } else if ((status != null && staff_name != null && staff_id != null && staff_room != null && lockdown_id != null && status.equalsIgnoreCase("lockdown_requested")) || (status != null && status.equalsIgnoreCase("lockdown_pending"))) {
            mPrefsManager.setRequestedForLockDown(true);
            mPrefsManager.saveRequestedBy(new RequestedBy(staff_name, staff_room));
            mPrefsManager.saveLockdownId(lockdown_id);
            // The camera flag is set only for the staff member who made the request, matched by id
            // ignoring case, and only when that user's type is "staff".
            if (mPrefsManager.getLoginData().getId().equalsIgnoreCase(staff_id) && mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
                mPrefsManager.setOpenCamera(true);
            }
            if (mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden")) {

                startActivity(new Intent(this, HoldActivityForWarden.class));
                finish();
            } else {
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (status != null && warden_id != null && warden_name != null && lockdown_id != null && (status.equalsIgnoreCase("lockdown_response") || status.equalsIgnoreCase("lockdown_yes"))) {
            mPrefsManager.saveLockdownBy(new ActivatedBy(warden_id, warden_name));
            mPrefsManager.saveLockdownId(lockdown_id);
            startActivity(new Intent(this, LockDownActivity.class));
            finish();
        }
    }

    /**
     * Reads with the platform's default charset and puts "\r\n" after every line, the last one
     * included. For example, the body "{\n}" becomes "{\r\n}\r\n", which JSONObject still parses.
     */
    private String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line = "";
        while ((line = reader.readLine()) != null) {
            out.append(line).append("\r\n");
        }
        return out.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Because the returned value is ignored, the only effects are the update to valid_name and an
     * error shown on the field as soon as a non-letter is typed, before any submit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Only etUsername has this watcher, so the check runs only when the name text changes.
        Is_Valid_Person_Name(etUsername);

    }
}
