/*
 * Shows a school's health and safety page in a WebView from a "healthData" bundle. A non-empty web
 * address loads directly; otherwise the PDF address is wrapped in a hosted document viewer
 * address. A progress dialog covers the load until the page finishes, and load errors show as a
 * toast plus an alert. Back steps through the WebView history before closing the screen. An inner
 * task can download a file into app storage and hand it to a PDF viewer.
 */
package nz.lannerel.lockdown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import nz.lannerel.lockdown.basic.BaseFragmentActivity;

public class HealthWebViewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "Main";

    private Bundle bundle;
    /**
     * Filled from the bundle; each value defaults to empty when its key is absent.
     */
    private String id, school_name, health_safety_weburl, health_safety_pdf;

    private ImageView ivBack;

    private WebView webview;
    private Intent intent;
    private ProgressDialog authDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_health_web_view);

        webview = (WebView) findViewById(R.id.webview);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        intent = getIntent();
        if(intent.getExtras() != null) {
            bundle = intent.getExtras().getBundle("healthData");
            id = bundle.getString("id","");
            school_name = bundle.getString("school_name","");
            health_safety_weburl = bundle.getString("health_safety_weburl","");
            health_safety_pdf = bundle.getString("health_safety_pdf","");

        }
        // JavaScript and plugins are turned on for the loaded pages.
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // One alert is reused for every error; each error resets its title, message and OK button.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog shown here is closed by onPageFinished through viewProgressGone.
        viewProgressVisible("Loading...");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                viewProgressGone();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                Toast.makeText(HealthWebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });
        // An empty web address selects the PDF path, and the PDF address is appended unencoded as
        // the viewer's url parameter.
        if(!health_safety_weburl.equalsIgnoreCase("")) {
            webview.loadUrl(health_safety_weburl);
        }else{
            final String pdf = "http://docs.google.com/gview?embedded=true&url="+health_safety_pdf;
            webview.loadUrl(pdf);
        }
    }
    /**
     * Setting the field to null after dismissing makes a second call do nothing.
     */
    public void viewProgressGone() {
        if (authDialog != null) {
            authDialog.dismiss();
            authDialog = null;
        }
    }

    /**
     * At most one dialog exists: an open one is dismissed before a new one is shown. The dialog is
     * indeterminate and cannot be cancelled.
     */
    public void viewProgressVisible(String message) {
        if(authDialog == null) {
            authDialog = ProgressDialog.show(HealthWebViewActivity.this, "", message, true,false);
        } else {
            authDialog.dismiss();
            authDialog = null;
            authDialog = ProgressDialog.show(HealthWebViewActivity.this, "", message, true,false);
        }

    }
    @Override
    public void onClick(View v) {
        // The dialog is closed before finishing so it does not outlive the screen.
        if (v.getId() == R.id.ivBack) {
            viewProgressGone();
            finish();
        }
    }

    /**
     * Returns 0 on success and 1 on failure, with the failure message kept in mError for
     * onPostExecute.
     */
    public class DownloadPDFTask extends AsyncTask<String, Void, Integer> {
        protected String mError;
        protected String mFileName;
        protected ProgressDialog mWorkingDialog;

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                byte[] dataBuffer = new byte[4096];
                // The saved name is the last path segment, so "a/b/report.pdf" becomes
                // "report.pdf". An address made only of slashes splits to nothing and gets the
                // fallback name.
                String[] strURLParts = urls[0].split("/");
                if (strURLParts.length > 0) {
                    mFileName = strURLParts[strURLParts.length - 1];
                } else {
                    mFileName = "REPORT.pdf";
                }

                URL urlReport = new URL(urls[0]);
                URLConnection urlConn = urlReport.openConnection();
                // Both streams are closed however the copy ends.
                try (InputStream streamInput = urlConn.getInputStream();
                     FileOutputStream outputStream = openFileOutput(mFileName, Context.MODE_WORLD_READABLE)) {
                    BufferedInputStream bufferedStreamInput = new BufferedInputStream(streamInput);

                    int nRead;

                    // read returns -1 at the end of the stream, which stops the copy; data moves
                    // in chunks of up to 4096 bytes.
                    while ((nRead = bufferedStreamInput.read(dataBuffer)) > 0) {
                        outputStream.write(dataBuffer, 0, nRead);
                    }
                }
            } catch (Exception e) {
                Log.e("myApp", e.getMessage());
                mError = e.getMessage();
                // Any failure, from a bad address to a write error, ends the task with result 1.
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // The page's dialog is closed first so only the download dialog shows.
            viewProgressGone();
            mWorkingDialog = ProgressDialog.show(HealthWebViewActivity.this,
                    "",
                    "Downloading PDF Document, Please Wait...",
                    true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mWorkingDialog != null) {
                mWorkingDialog.dismiss();
                mWorkingDialog = null;
            }
            switch (result) {
                case 0:
                    // getFileStreamPath resolves the same private file that openFileOutput wrote.
                    Uri uri = Uri.fromFile(getFileStreamPath(mFileName));
                    try {
                        Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                        intentUrl.setDataAndType(uri, "application/pdf");
                        // On success the screen closes after the viewer starts; with no viewer, a
                        // toast shows and the screen stays.
                        intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentUrl);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(HealthWebViewActivity.this, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    Toast.makeText(HealthWebViewActivity.this, mError, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and closes the screen only when no earlier
        // page exists.
        if(webview.canGoBack()){
            webview.goBack();
        }else{
            super.onBackPressed();
            finish();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key while history exists sends the key to the default handling only
        // when there is no page to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
