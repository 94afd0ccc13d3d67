/*
 * Shows the wardens of the logged-in user's school as a list and colours the screen according to
 * an intent extra. onCreate binds views through init, picks colours and header text from the
 * "Entered zone" extra, asks for CALL_PHONE if it is missing, then starts the list request. The
 * request callback refills alWardens and attaches a new WardenListAdapter. The progress dialog
 * field is shared by the request callbacks and the cancel button, which sets it to null when it
 * closes the screen. The back key is ignored, so the screen closes through the cancel button.
 */
package nz.lannerel.lockdown;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import nz.lannerel.lockdown.adapters.WardenListAdapter;
import nz.lannerel.lockdown.basic.BaseActivity;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoGetWardenList;
import nz.lannerel.lockdown.web.pojos.WardenData;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class CallWardenActivity extends BaseActivity {

    ListView listview_wardens;

    Button buttonSend;
    EditText editTextSendMessage;

    TextView textViewHeader;
        ImageButton imageButtonCancel;

    WardenListAdapter mWardenListAdapter;
    private TransparentProgressDialog dialog;
    PrefsManager mprefsManager;
    /**
     * Holds the "Entered zone" extra: "Entered" gives pink with dark red, "Black Zone" gives black
     * with nero and string_heading, and any other value gives green with string_message_warden; a
     * missing key (null) also falls into the green case.
     */
    String str_checkStatus;
    String str_wMessage;
    Handler getWardenHandler;
    Runnable getWardenRunnable;

    RelativeLayout relativeLayoutParent, relativeLayoutHeader;

    /**
     * The one list the adapter is built on; it is cleared before each refill so repeated loads do
     * not add duplicates.
     */
    ArrayList<WardenData> alWardens = new ArrayList<WardenData>();

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_warden);

        // Must run first, because the colour branches below and the list request use the views and
        // the dialog that init assigns.
        init();


        // With no extras at all, no branch runs and the layout keeps its own colours and header
        // text; the "Entered" branch also leaves the header text unchanged.
        if (getIntent().getExtras() != null) {
            str_checkStatus = getIntent().getExtras().getString("Entered zone");

            Log.e("str_checkStatus", "" + str_checkStatus);
            if (str_checkStatus != null && str_checkStatus.equals("Entered")) {

                relativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.pink));
                relativeLayoutHeader.setBackgroundColor(getResources().getColor(R.color.color_dark_red));


            }else if(str_checkStatus != null && str_checkStatus.equals("Black Zone")){

                relativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.black));
                relativeLayoutHeader.setBackgroundColor(getResources().getColor(R.color.color_nero));
                textViewHeader.setText(getResources().getString(R.string.string_heading));
            } else {

                relativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.green));
                relativeLayoutHeader.setBackgroundColor(getResources().getColor(R.color.forest_green));
                textViewHeader.setText(getResources().getString(R.string.string_message_warden));

            }

        }

        // The permission prompt is asynchronous, so the list request below starts without waiting
        // for the user's answer.
        if (!checkPermission()) {
            requestPermission();
        }
        getWardensListApiCall();

        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_up);
                finish();

            }
        });

    }

    private void init(){
        mprefsManager = new PrefsManager(CallWardenActivity.this);
        imageButtonCancel = (ImageButton) findViewById(R.id.img_btnCancel);
        listview_wardens = (ListView) findViewById(R.id.listview_wardens);
        buttonSend = (Button) findViewById(R.id.button_send_message);
        editTextSendMessage = (EditText) findViewById(R.id.edt_type_message);
        relativeLayoutParent = (RelativeLayout) findViewById(R.id.relative_parent);
        relativeLayoutHeader = (RelativeLayout) findViewById(R.id.relative_header);
        textViewHeader = (TextView) findViewById(R.id.text_title);

        dialog = new TransparentProgressDialog(CallWardenActivity.this);

    }

    /**
     * Posts the school_id from the stored login data as a multipart form and fills the list from
     * the reply; offline, it shows a toast and sends nothing.
     */
    private void getWardensListApiCall() {

        if (Utility.isNetworkAvailable(this)) {
            dialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));

            RestClient.get().getWardenList(data, new retrofit.Callback<PojoGetWardenList>() {
                @Override
                public void success(PojoGetWardenList mPojoGetWardenList, Response response) {
                    Log.e("response coming is", "" + mPojoGetWardenList);
                    // The cancel button may have closed the screen, and dropped the dialog, meanwhile.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // When the server reports no success, the list and the adapter stay as they
                    // were.
                    if (mPojoGetWardenList.isSuccess()) {
                        try {
                            alWardens.clear();

                            alWardens.addAll(mPojoGetWardenList.getData());
                            // Shows the wardens in reverse of the server's order: a reply of [A,
                            // B, C] is listed as C, B, A.
                            Collections.reverse(alWardens);

                                mWardenListAdapter = new WardenListAdapter(CallWardenActivity.this, alWardens);
                                listview_wardens.setAdapter(mWardenListAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            dialog.dismiss();
            GeneralFunctions.showToastCenter(CallWardenActivity.this, "no internet connection");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {
        // Back button does nothing on this screen
    }


    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

    }

    public void requestPermission(){


        // Uses request code 101; onRequestPermissionsResult handles every code the same way.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial shows a toast and asks again at once, unless the user chose not to be asked
        // again. An empty result array does nothing. Any request code is handled the same way.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "You denied permission! \n Please allow for calling", Toast.LENGTH_SHORT).show();
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                requestPermission();
            }
        }

    }
}
