/*
 * Shows a course's title in the header and its description as HTML in a web view, with a back
 * button that closes the screen. The course arrives as a parcelable intent extra. When the extra
 * is missing, only a toast appears and the web view is left unconfigured, so setupWebView runs
 * only when a course is present.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Course;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.MyCustomWebViewClient;
import com.telvivan.wizlearnapp.Utility.Utils;

public class InfoActivity extends Activity implements View.OnClickListener {

    private Button backBtn;
    private TextView infoTV;
    private WebView webView;
    
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);

        infoTV = (TextView) findViewById(R.id.info_header_logo);
        backBtn = (Button) findViewById(R.id.info_back_btn);
        backBtn.setOnClickListener(this);
        
        webView = (WebView) findViewById(R.id.info_webview);

        course = this.getIntent().getParcelableExtra("course");
        if (course == null) {
            Toast.makeText(InfoActivity.this, R.string.there_is_no_data, Toast.LENGTH_LONG).show();
        } else {
            infoTV.setText(course.getTitle());
            setupWebView();
        }
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true); // fit screen here
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Page loads go through MyCustomWebViewClient, which receives this activity.
        webView.setWebViewClient(new MyCustomWebViewClient(this));

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        
        webView.setWebChromeClient(new WebChromeClient() {
        
        });

        // A blank description gets a short placeholder page instead of an empty view.
        if(Utils.isBlank(course.getDescription())){
            webView.loadData("<p style=\"width:100%; height: 100%; align-text:center;\">No description !</p>", "text/html", "UTF-8");
        }else{
            // The charset in the MIME type lets non-ASCII description text render as UTF-8.
            webView.loadData(course.getDescription(), "text/html; charset=utf-8", "UTF-8");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.info_back_btn:
            finish();
            return;

        default:
            break;

        }

    }

}
