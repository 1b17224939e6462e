/*
 * Hosts one WebView that opens the URL passed as the "url" extra, with an optional title. It keeps
 * its own stack of visited URLs, so Back and the on-screen back icon step through pages before the
 * screen closes. Link taps go through shouldOverrideUrlLoading to onUrlOverride and loadUrl, which
 * either pushes the URL and loads it, or hands download and .apk links to another app. Network
 * images are blocked at the start of each load and unblocked in onPageFinished. The protected
 * hooks onImgSrcLoad and onWebViewJsAlert are called from the WebView clients but do nothing here.
 */
package cyberia.qm.recom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Stack;

public final class WebActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SCALE = "scale";
    public static final String EXTRA_URL_HISTORY_STACK = "url_history_stack";

    private boolean allowHistoryToStack;
    /**
     * The top entry is the page now shown. Entries are pushed only by loadUrl when
     * allowHistoryToStack is true.
     */
    private final Stack<String> urlHistory = new Stack<String>();
    private WebView webView;
    private static int defaultScale;

    private final static String mimeType = "text/html";
    private final static String encoding = "utf-8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.requestFocus();
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NORMAL);
        // A scale of 0 leaves the initial zoom to WebView's default.
        webView.setInitialScale(0);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // Defaults to true, so history is kept unless the caller turns it off.
        allowHistoryToStack = getIntent().getBooleanExtra(
                EXTRA_URL_HISTORY_STACK, true);

        urlHistory.clear();

        findViewById(R.id.icoBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onUrlBack();
            }
        });

        loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is intercepted. The key-down still reaches super, but the
        // key-up, where default back handling normally fires, never does, so the activity does not
        // also close on its own.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            onUrlBack();
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    private void onUrlBack() {
        if (allowHistoryToStack) {
            // Pops the current page and reloads the one beneath it. With [A, B], B is popped and A
            // is loaded and stays on top. webView.loadUrl is called directly, not loadUrl, so A is
            // not pushed a second time.
            if (!urlHistory.isEmpty()) {
                urlHistory.pop();
            }

            if (urlHistory.size() > 0) {
                String url = urlHistory.peek();
                webView.getSettings().setBlockNetworkImage(true);
                webView.loadUrl(url);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    protected final void setScale(float percent) {
        int scale = (int) (defaultScale * percent);
        webView.setInitialScale(scale);
    }

    protected final void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // downloads are handed off to an external app
            if (url.contains("download") || url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                if (allowHistoryToStack) {
                    urlHistory.add(url);
                }

                // Images stay blocked until onPageFinished, so the page text can render first.
                webView.getSettings().setBlockNetworkImage(true);
                webView.loadUrl(url);
            }
        }
    }

    protected final void loadHtmlContent(String strHtml) {
        webView.getSettings().setBlockNetworkImage(true);
        // Loaded with a null base URL and never pushed to history, so Back from this content
        // finishes, or returns to the last pushed URL.
        webView.loadDataWithBaseURL(null, strHtml, mimeType, encoding, null);
    }

    protected void onImgSrcLoad(String url) {
    }

    protected void onUrlOverride(String url) {
        loadUrl(url);
    }

    protected void onWebViewJsAlert(String content) {
    }

    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            onUrlOverride(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // The suffix match is case-sensitive and fails on URLs with a query string, so those
            // images never reach onImgSrcLoad.
            if (url.endsWith(".jpg") || url.endsWith(".png")) {
                onImgSrcLoad(url);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
        }

    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // Confirming at once and returning true closes the JS alert without WebView showing
            // its default dialog; only the message is passed on to onWebViewJsAlert.
            result.confirm();
            onWebViewJsAlert(message);
            return true;
        }

    };
}
