/*
 * Shows a WebView created through AgentWeb as an EasyFloat floating window and passes data both
 * ways between the native host and the page's script. The constructor hands init to the UI thread.
 * init builds the WebView, detaches it from AgentWeb's layout, registers the "uniapp" script
 * interface and gives the view to a shared EasyFloat builder. The setters then configure that
 * builder before createAndShow displays it. Calls that touch views go through runOnUiThread, but
 * the builder setters run on the caller's thread. If the constructor is called off the UI thread,
 * builder and webView stay null until the posted init has run.
 */
package com.lzf.easyfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;

import org.json.JSONObject;

public class WindowFloatManger {

    Activity context;
    /**
     * Created in init and shared by every setter, so settings only take effect if they are made
     * before createAndShow calls show on it.
     */
    EasyFloat.Builder builder;
    protected AgentWeb mAgentWeb;
    WebView webView;
    OnPermisionResult onPermisionResult;
    OnDataFormWebListener onDataFormWebListener;
    private boolean haveCreate = false;

    public void setOnPermisionResult(OnPermisionResult onPermisionResult) {
        this.onPermisionResult = onPermisionResult;
    }

    public boolean checkPermission() {
        return PermissionUtils.checkPermission(context);
    }

    public void requestPermission(Activity activity) {
        // The platform answer is passed on only when a listener was set with setOnPermisionResult;
        // otherwise it is dropped.
        PermissionUtils.requestPermission(activity, new OnPermissionResult() {
            @Override
            public void permissionResult(boolean b) {
                if (onPermisionResult != null){
                    onPermisionResult.onPermisionResult(b);
                }
            }
        });
    }

    //与Uniapp通信
    public interface OnDataFormWebListener {
        void onDataFromWeb(int type, String param);
    }

    public interface OnPermisionResult {
        void onPermisionResult(boolean has);
    }

    public void setOnDataFormWebListener(OnDataFormWebListener onDataFormWebListener) {
        this.onDataFormWebListener = onDataFormWebListener;
    }

    /**
     * Builds a separate 2-by-2 float, shown at all times and tagged "onepx". hideOnePxWindow
     * removes it by that tag without touching the web float.
     */
    public void showOnePxWindow(int color) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View layout = View.inflate(context, R.layout.one_px_window, null);
                layout.setBackgroundColor(color);
                EasyFloat.with(context).setLayout(layout).setWidthHeight(true, 2, 2).setShowPattern(ShowPattern.ALL_TIME).setTag("onepx").show();
            }
        });
    }

    public void hideOnePxWindow() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.dismiss("onepx");
            }
        });
    }

    /**
     * Page script reaches this object as window.uniapp, registered in init. Methods marked
     * JavascriptInterface run on a WebView background thread, so onDataFormWebListener is called
     * off the UI thread.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendDataToUni(int type, String param) {
            if (onDataFormWebListener != null) {
                onDataFormWebListener.onDataFromWeb(type, param);
            }
        }

        @JavascriptInterface
        public void onError(String message) {
            Log.e("WebViewError", "JavaScript错误: " + message);
        }
    }

    public WindowFloatManger(Activity activity) {
        this.context = activity;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(activity);
            }
        });
    }

    /**
     * Runs on the UI thread because it creates views. It must finish before any builder setter,
     * loadUrl or execJsMethod uses builder or webView.
     */
    void init(Activity mContext) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        mAgentWeb = AgentWeb.with(mContext)
                .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .get();
        // AgentWeb needs a parent to build into, so the linear layout is only scaffolding; its
        // frame is made transparent and emptied below.
        FrameLayout agentWebView = mAgentWeb.getWebCreator().getWebParentLayout();
        agentWebView.setBackgroundColor(Color.TRANSPARENT);
        WebView web = mAgentWeb.getWebCreator().getWebView();
        // The later setBackgroundColor on webView replaces this black with transparent, so the
        // float shows only the page's own pixels.
        web.setBackgroundColor(Color.BLACK);
        // Empties AgentWeb's frame so the WebView, if it sits there, has no parent when it becomes
        // the EasyFloat layout; Android throws when a view that already has a parent is added to
        // another one.
        agentWebView.removeAllViews();
        agentWebView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder = EasyFloat.with(mContext);
        webView = web;
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The name "uniapp" is what page script must use, for example uniapp.sendDataToUni(1,
        // "x").
        webView.addJavascriptInterface(new WebAppInterface(mContext), "uniapp");
        builder.setLayout(web);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    public void setFixedWidthHeight(boolean isFixed, int width, int height) {
        this.builder.setWidthHeight(isFixed, width, height);
    }

    /**
     * Calls the page's global dataFromUniapp. For type 2 and param a"b, the script run is
     * dataFromUniapp(2,"a\"b"). A null param becomes the string "null", not a JS null.
     */
    public void execJsMethod(int type, String param) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // param is passed as an escaped JS string literal
                webView.evaluateJavascript("dataFromUniapp(" + type + "," + JSONObject.quote(String.valueOf(param)) + ")", null);
            }
        });
    }

    /**
     * Maps a grid index to Gravity flags with getGr; for example, 5 gives right edge, vertically
     * centred.
     */
    public void setGravity(int gravity) {
        int gr = getGr(gravity);
        this.builder.setGravity(gr);
    }

    public void setGravity(int gravity, int offsetX, int offsetY) {
        int gr = getGr(gravity);
        this.builder.setGravity(gr, offsetX, offsetY);
    }

    //设置拖动事件
    public void setDragEnable(boolean enable) {
        this.builder.setDragEnable(enable);
    }

    public void setBorder(int left, int top, int right, int bottom) {
        this.builder.setBorder(left, top, right, bottom);
    }

    //创建并显示，效果等同于（new+show）
    public void createAndShow() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    public void hasEditText(boolean hasEditText) {
        this.builder.hasEditText(hasEditText);
    }

    /**
     * Static call with no tag or builder; it only affects a float that already exists.
     */
    public void show() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.show();
            }
        });
    }

    /**
     * Indices 0 to 14 follow the case order; any other value keeps DEFAULT.
     */
    public void setSidePattern(int index) {
        SidePattern sidePattern = SidePattern.DEFAULT;
        switch (index) {
            case 0:
                sidePattern = SidePattern.DEFAULT;
                break;
            case 1:
                sidePattern = SidePattern.LEFT;
                break;
            case 2:
                sidePattern = SidePattern.RIGHT;
                break;
            case 3:
                sidePattern = SidePattern.TOP;
                break;
            case 4:
                sidePattern = SidePattern.BOTTOM;
                break;
            case 5:
                sidePattern = SidePattern.AUTO_HORIZONTAL;
                break;
            case 6:
                sidePattern = SidePattern.AUTO_VERTICAL;
                break;
            case 7:
                sidePattern = SidePattern.AUTO_SIDE;
                break;
            case 8:
                sidePattern = SidePattern.RESULT_LEFT;
                break;
            case 9:
                sidePattern = SidePattern.RESULT_RIGHT;
                break;
            case 10:
                sidePattern = SidePattern.RESULT_TOP;
                break;
            case 11:
                sidePattern = SidePattern.RESULT_BOTTOM;
                break;
            case 12:
                sidePattern = SidePattern.RESULT_HORIZONTAL;
                break;
            case 13:
                sidePattern = SidePattern.RESULT_VERTICAL;
                break;
            case 14:
                sidePattern = SidePattern.RESULT_SIDE;
                break;
        }
        this.builder.setSidePattern(sidePattern);
    }

    /**
     * Index 0 is CURRENT_ACTIVITY, not the fallback. Any value outside 0 to 3 falls back to
     * ALL_TIME.
     */
    public void setShowPattern(int index) {
        ShowPattern showPattern = ShowPattern.ALL_TIME;
        switch (index) {
            case 0:
                showPattern = ShowPattern.CURRENT_ACTIVITY;
                break;
            case 1:
                showPattern = ShowPattern.FOREGROUND;
                break;
            case 2:
                showPattern = ShowPattern.BACKGROUND;
                break;
            case 3:
                showPattern = ShowPattern.ALL_TIME;
                break;
        }
        this.builder.setShowPattern(showPattern);
    }

    /**
     * After dismissing, it empties whatever parent now holds the WebView so it is detached. Note
     * that removeAllViews also removes any sibling views in that parent.
     */
    public void dismiss() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.dismiss();
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
        });
    }

    public void setLocation(int x, int y) {
        this.builder.setLocation(x, y);
    }

    public void setImmersionStatusBar(boolean enable) {
        this.builder.setImmersionStatusBar(enable);
    }

    public void hide() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.hide();
            }
        });
    }

    public boolean isShow() {
        return EasyFloat.isShow();
    }

    public void updateWindow() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.updateFloat();
            }
        });
    }

    /**
     * Targets the float tagged "default"; the builder here never sets a tag of its own.
     */
    public void updateWindow(int x, int y, int width, int height) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat.updateFloat("default", x, y, width, height);
            }
        });
    }

    public void setMatchParent(boolean widthMatch, boolean heightMatch) {
        this.builder.setMatchParent(widthMatch, heightMatch);
    }

    //px 转换成 px
    public int convertHtmlPxToAndroidPx(int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px * density);
    }

    //px 转换成 px
    public int convertAndroidPxToHtmlPx(int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density);
    }

    /**
     * Indices 0 to 8 walk a 3-by-3 grid row by row from top-left to bottom-right; any other value
     * gives CENTER.
     */
    private int getGr(int gravity) {
        int gr = Gravity.CENTER;
        switch (gravity) {
            case 0:
                gr = Gravity.LEFT | Gravity.TOP;
                break;
            case 1:
                gr = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gr = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                gr = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 4:
                gr = Gravity.CENTER;
                break;
            case 5:
                gr = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 6:
                gr = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 7:
                gr = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 8:
                gr = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        return gr;
    }

}
