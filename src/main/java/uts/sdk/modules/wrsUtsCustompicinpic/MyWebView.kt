package uts.sdk.modules.wrsUtsCustompicinpic

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * The "webView" content of a float window. The page reports to the handle through the JavaScript
 * interface picInPic: picInPic.postMessage(data) gives {opt: "onMessage", data}.
 */
open class MyWebView(context: Context) : WebView(context) {
    private var handle: ((UTSJSONObject) -> Unit)? = null

    init {
        webViewInit(this, context)
        addJavascriptInterface(this, "picInPic")
    }

    fun onCallback(handle: ((UTSJSONObject) -> Unit)?) {
        this.handle = handle
    }

    @JavascriptInterface
    fun postMessage(data: String?) {
        val obj = _uO()
        obj["opt"] = "onMessage"
        obj["data"] = data
        handle?.invoke(obj)
    }

    fun refreshUI(uiParams: UTSJSONObject) {
        webViewSetUrl(this, uiParams)
    }

    fun callJS(js: String, callback: (UTSJSONObject) -> Unit) {
        webViewSendDataToJS(this, js, callback)
    }
}
