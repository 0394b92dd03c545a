/*
 * Shows a titled web page whose title and address arrive as "title" and "url" extras on the
 * launching Intent. initVariables reads the extras, and initListeners then applies the title,
 * configures the WebView and starts loading, so the extras must be read before initListeners runs.
 * A progress bar stays up until a page finishes, when a private WebViewClient swaps it for the web
 * view.
 */
package com.sellalia.main.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 说明
 */
public class ExplainActivity extends BaseActivity {

    private TextView backView;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Both stay null if the launching Intent lacks the matching extra.
     */
    private String title;
    private String url;

    @Override
    protected void initData(Bundle savedInstanceState) {

        setContentView(R.layout.ql_activity_web);

    }

    @Override
    protected void initViews() {

        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.ql_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    @Override
    protected void initListeners() {

        titleView.setText(title);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and script-opened windows are on, while file-scheme pages may not reach other
        // files or origins wherever the platform offers those switches.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        // The two file-URL settings exist only from Jelly Bean, so older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSavePassword(false);
        // 低于API 17时移除系统内置的JS接口
        if(Build.VERSION.SDK_INT<17){
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        
        webView.loadUrl(url);
        // The client is set right after the load starts, and its onPageFinished callback is what
        // hides the progress bar.
        webView.setWebViewClient(new ExplainWebClient());

    }

    @Override
    protected void initEvents() {

        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initVariables() {

        // Called by the base class; the values read here are used later by initListeners.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page reloads every time the activity pauses, so coming back shows a fresh load
        // rather than the earlier scroll state.
        webView.reload();

    }

    /**
     * onPageFinished fires for every finished load, including the reloads from onPause, and each
     * time it shows the web view and hides the spinner.
     */
    private class ExplainWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }


}
