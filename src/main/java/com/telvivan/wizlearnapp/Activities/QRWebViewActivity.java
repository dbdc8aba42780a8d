/*
 * Shows a web page in a WebView and lets the user replace it by scanning a QR code. The starting
 * address comes from the "web_url" extra and is kept in currentUrl, which link clicks and accepted
 * scans overwrite. showWeb configures the view and loads currentUrl each time the activity starts.
 * The scan button launches the ZXing scanner, and onActivityResult loads the scanned text only
 * when it passes Utils.isValidURL.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRWebViewActivity extends Activity implements View.OnClickListener {

    public static final int SCAN_CODE = 8912;
    private WebView webView;
    private ProgressBar loadingBar;
    private String html;
    /**
     * Last address shown. It is updated on every in-page navigation and every accepted scan, and
     * showWeb reloads it.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_webview_layout);

        loadingBar = (ProgressBar) findViewById(R.id.qrweb_progressbar);

        webView = (WebView) findViewById(R.id.qr_wv);

        findViewById(R.id.qrweb_back_btn).setOnClickListener(this);
        findViewById(R.id.qrweb_qr_btn).setOnClickListener(this);

        html = getIntent().getStringExtra("html");
        currentUrl = getIntent().getStringExtra("web_url");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called from onStart rather than onCreate, so each return to the screen re-applies the
        // settings and reloads currentUrl.
        showWeb();
    }

    private void showWeb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // File URLs may be opened, but pages loaded from them may not read other files or
        // cross-origin content.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.getSettings().setSupportZoom(true);// 设置可缩放
        webView.getSettings().setBuiltInZoomControls(true);// 设置内置的缩放控件


        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView; returning true tells it the app has
                // handled the load itself.
                view.loadUrl(url);
                currentUrl = url;
                return true;
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The reset and then the increment set the bar to the current percentage, so 40
                // shows as 40. At 100 the bar is emptied again.
                loadingBar.setProgress(0);
                // The window progress scale runs from 0 to 10000, so the percentage is times 100.
                QRWebViewActivity.this.setProgress(100 * progress);
                loadingBar.incrementProgressBy(progress);
                if (progress == 100) {
                    loadingBar.setProgress(0);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        // A URL takes priority over HTML; with neither, nothing is loaded and no message is shown.
        if (!Utils.isBlank(currentUrl)) {
            webView.loadUrl(currentUrl);
        } else if (!Utils.isBlank(html)) {
            Toast.makeText(this, R.string.hyperlink_is_not_invalid_,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrweb_back_btn:
                finish();
                break;
            case R.id.qrweb_qr_btn:
                IntentIntegrator integrator = new IntentIntegrator(QRWebViewActivity.this);
                integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns null for results that do not come from the scanner request, and those are
        // ignored.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {
            String contents = scanResult.getContents();
            // Blank contents, as when the scan is cancelled, get the failure message, and text
            // that is not a URL gets a separate one.
            if (!Utils.isBlank(contents)) {
                if (Utils.isValidURL(contents)) {
                    currentUrl = contents;
                    webView.loadUrl(currentUrl);
                } else {
                    Toast.makeText(QRWebViewActivity.this, R.string.invalid_url, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(QRWebViewActivity.this, getString(R.string.result_failed_why),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
