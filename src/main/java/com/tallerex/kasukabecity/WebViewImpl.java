/*
 * Shows a web page in an Android WebView laid over the libGDX game, posting view creation,
 * visibility changes and teardown to the UI thread through the stage's environment. The
 * constructor builds a full-frame container and the WebView inside such a posted task, so webView
 * stays null until it runs. The other methods check for null to cover both that window and the
 * time after remove. A WebViewClient filters links: file URLs are blocked, URLs HttpUtil accepts
 * stay in the view, and all others are handed to the system to open.
 */
package com.tallerex.kasukabecity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.HttpUtil;

public class WebViewImpl implements Environment.WebView {
    private final RootStage rootStage;
    private final AndroidLauncher context;
    WebView webView;
    RelativeLayout layout;

    public WebViewImpl(RootStage rootStage, final AndroidLauncher context, final String url, final RelativeLayout.LayoutParams layoutParams) {
        this.rootStage = rootStage;
        this.context = context;
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                // The container fills the launcher's frame, while the WebView's own size and
                // position inside it come from the caller's layoutParams.
                layout = new RelativeLayout(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                context.getFrame().addView(layout, params);
                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, android.webkit.WebResourceRequest) called.");
                        Uri uri = request.getUrl();
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        String path = uri.getPath();
                        // File URLs are stopped and returning true keeps the WebView from handling
                        // the request.
                        if ("file".equals(scheme)) {
                            view.stopLoading();
                            return true;
                        }
                        // Returning false lets the WebView load the link itself; anything HttpUtil
                        // rejects is handed to Gdx.net.openURI and consumed by returning true.
                        if (HttpUtil.isValidUrl(scheme, host, path)) {
                            return false;
                        }
                        Gdx.net.openURI(uri.toString());
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, String) called.");
                        if (url.startsWith("file://")) {
                            view.stopLoading();
                            return true;
                        }
                        if (HttpUtil.isValidUrl(url)) {
                            return false;
                        }
                        Gdx.net.openURI(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView webview, String url) {
                        super.onPageFinished(webview, url);
                    }
                };
                webView = new WebView(context);
                webView.setWebViewClient(webViewClient);
                WebSettings webSettings = webView.getSettings();
                // Wide viewport plus overview mode lays the page out at its declared viewport
                // width and zooms out so it fits the view's width.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setJavaScriptEnabled(true);
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.setBackgroundColor(0xffe8f0cf);
                layout.addView(webView, layoutParams);
                // Clearing the cache, disk files included, before the first load makes the page
                // come from the network rather than from an earlier copy.
                webView.clearCache(true);
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                int v = visible ? View.VISIBLE : View.GONE;
                // The frame's visibility changes even when the WebView does not exist yet, so
                // hiding also hides anything else the frame holds.
                context.getFrame().setVisibility(v);
                if(webView == null) {
                    return;
                }
                webView.setVisibility(v);
            }
        });
    }

    @Override
    public void remove() {
        rootStage.environment.runUiThread(new Runnable() {
            @Override
            public void run() {
                if(webView == null) {
                    return;
                }
                // Loading is stopped and child views are detached before destroy. The field is
                // then nulled so later calls become no-ops, and finally the container is taken out
                // of the frame and the frame is hidden.
                webView.setVisibility(View.INVISIBLE);
                webView.stopLoading();
                layout.removeAllViews();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
                context.getFrame().removeView(layout);
                context.getFrame().setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void goBack() {
        // A null view means it is not built yet or was already removed; either way there is no
        // history to move through.
        if(webView == null) {
            return;
        }
        webView.goBack();
    }
    @Override
    public void goForward(){
        if(webView == null){
            return;
        }
        webView.goForward();
    }
    @Override
    public boolean canGoBack() {
        if(webView == null) {
            return false;
        }
        return webView.canGoBack();
    }
    @Override
    public boolean canGoForward() {
        if(webView == null) {
            return false;
        }
        return webView.canGoForward();
    }
}
