/*
 * Sets up and drives Android WebViews for the picture-in-picture module. webViewInit applies the
 * fixed settings once, and webViewSetUrl then applies the per-load options read from a
 * UTSJSONObject. webViewSendDataToJS runs script in a page and hands the result to a callback.
 * getIconId looks up an app resource id by its type and name.
 */
package uts.sdk.modules.wrsUtsCustompicinpic

import android.content.Context
import android.content.pm.ApplicationInfo
import android.webkit.WebSettings
import android.webkit.WebView

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
 * Call this before webViewSetUrl. It turns on JavaScript, DOM storage and databases and allows
 * file access, while the two settings below keep file URLs from reading other files or other
 * origins.
 */
fun webViewInit(webView:WebView, context:Context){
    webView.settings.javaScriptEnabled = true;
    webView.settings.setUseWideViewPort(true)
    webView.settings.setLoadWithOverviewMode(true);//设置加载的页面自适应手机屏幕
    webView.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)//支持通过JS打开新窗口
    webView.settings.setAllowContentAccess(true)
    // 允许WebView使用File协议
    webView.settings.setAllowFileAccess(true);
    // Together with the next line, a page loaded from a file URL cannot reach other file URLs or
    // any other origin.
    webView.settings.setAllowFileAccessFromFileURLs(false)
    webView.settings.setAllowUniversalAccessFromFileURLs(false)
    webView.settings.setBlockNetworkImage(false)
    // An https page loads no http resources.
    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    //开启 DOM 存储功能
    webView.settings.setDomStorageEnabled(true);
    webView.settings.setDatabaseEnabled(true);
    //设置定位的数据库路径
    webView.settings.setGeolocationEnabled(true);
    // getDir creates the directory when it is missing.
    webView.settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
    webView.settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath())
    //将图片调整到适合webView的大小
    webView.settings.setLoadWithOverviewMode(true)
    //禁止横向滚动
    webView.setHorizontalScrollBarEnabled(false)
    //禁止纵向滚动
    webView.setVerticalScrollBarEnabled(false)
    // Passing true also removes disk files, and the WebView cache is shared by the whole
    // application, so every WebView in the app loses its cache.
    webView.clearCache(true)
    // This flag is static and applies to every WebView in the process, so only debuggable builds set it.
    WebView.setWebContentsDebuggingEnabled(0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))//如果发现问题 可 chrome 浏览器调试
}

/**
 * Every key is optional, and a missing key skips its step. userAgent is applied before any load so
 * that the load sends it. If both url and html are given, both loads are issued, and the html load
 * comes last. Values must already be a String or UTSJSONObject, or the casts throw.
 */
fun webViewSetUrl(webView:WebView, params:UTSJSONObject){
    var userAgent = params["userAgent"];
    var url = params["url"];
    var html = params["html"];
    var header = params["headers"];
    var cookie = params["cookie"]
    if (userAgent != null){
        webView.settings.userAgentString = userAgent as String
    }
    //加载正常 URL
    if (url != null){
        var urlStr = url as String
        console.log("load URL:"+urlStr)
        if (header != null){
            // Each header value is cast to String, so a non-string value throws before anything
            // loads.
            var mapHeader: HashMap<String,String> = HashMap<String,String>()
            (header as UTSJSONObject).toMap().forEach { (key, value) -> 
                mapHeader[key] = value as String
            }
            webView.loadUrl(urlStr, mapHeader)
        }else{
            webView.loadUrl(urlStr)
        }
    }
    //加载 html
    if (html != null){
        // With a null base URL the document loads as about:blank, so relative links and resources
        // do not resolve.
        webView.loadDataWithBaseURL(null, html as String, "text/html", "utf-8", null)
    }
    var isScrollEnabled = params["isScrollEnabled"] as Boolean?
    if (isScrollEnabled != null){
        webView.isScrollContainer = isScrollEnabled
        console.log("isScrollEnabled:"+isScrollEnabled)
    }
}

/**
 * The script gets a "javascript:" prefix when it lacks one, so "foo()" becomes "javascript:foo()".
 * evaluateJavascript must run on the UI thread, which is why it is posted to the main dispatcher.
 * This method returns before the script runs, and the result reaches callback through the
 * UTSValueCallback.
 */
fun webViewSendDataToJS(webView:WebView, js:String, callback: (UTSJSONObject) -> Unit){
    var valueCallBack = UTSValueCallback()
    valueCallBack.setCallback(
        
        callback
    )
    var useJs = js
    if (!useJs.startsWith("javascript:")){
        useJs = "javascript:" + useJs
    }
    UTSAndroid.getDispatcher("main").async {
        webView.evaluateJavascript(useJs, valueCallBack)
    }
}

/**
 * getIdentifier returns 0 when no resource matches, so an unknown name gives 0. The result is null
 * only when there is no app context. For example, getIconId("drawable", "icon") looks up
 * R.drawable.icon in this package.
 */
fun getIconId(defType:String, name:String):Int? {
    var context = UTSAndroid.getAppContext()
    if(context != null){
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
    return null
}

// defType:String    支持的类型如：drawable,color,style
// name:String       名称
// return:Int?
