/*
 * Displays the terms-of-service web page in a WebView with JavaScript enabled and hides the
 * progress bar once a page has finished loading. The back arrow closes the activity.
 */
package nz.lannerel.lockdown;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class TermsOfServiceActivity extends Activity {
    private final String TERMS_URL = "http://app-maker.example/index.php/terms-of-service/";
    WebView webView;
    ProgressBar progressBar;
    ImageView ivBack;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        webView = (WebView) findViewById(R.id.webView);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        initWebView();

    }

    private void initWebView() {
        webView.getSettings().getLoadsImagesAutomatically();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(TERMS_URL);
        webView.setWebViewClient(new TermsWebViewClient());
        // Setting BackArrow OnClickListener
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class TermsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load clicked links itself instead of handing them
            // to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // The bar is hidden after the first finished page and is never shown again for later
            // pages.
            progressBar.setVisibility(View.GONE);
        }
    }
}
