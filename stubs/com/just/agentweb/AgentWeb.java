// Stand-in for the AgentWeb library, which no registry here serves: a small working replacement
// with only what WindowFloatManger calls. Every step of the chain is this one object.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    private final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;
    private FrameLayout webParentLayout;
    private WebView webView;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    /** No progress indicator is shown. */
    public AgentWeb closeIndicator() {
        return this;
    }

    /** A web parent layout, added to the parent, holding a WebView with JavaScript on. */
    public AgentWeb createAgentWeb() {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webParentLayout = new FrameLayout(activity);
        webParentLayout.addView(webView);
        parent.addView(webParentLayout, layoutParams);
        return this;
    }

    public AgentWeb get() {
        return this;
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public FrameLayout getWebParentLayout() {
        return webParentLayout;
    }

    public WebView getWebView() {
        return webView;
    }
}
