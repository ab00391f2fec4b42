/*
 * Adapts three Android callback interfaces to Kotlin function values, so behaviour is set by
 * assigning a lambda; each does nothing while its function is null.
 */
package uts.sdk.modules.wrsUtsCustompicinpic

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.webkit.ValueCallback

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

/**
 * Hands the result of evaluateJavascript to the callback under "data".
 */
open class UTSValueCallback : ValueCallback<String> {
    private var callback: ((UTSJSONObject) -> Unit)? = null

    fun setCallback(callback: (UTSJSONObject) -> Unit) {
        this.callback = callback
    }

    /**
     * Every result, null included, reaches the callback as the raw string under "data" of a new
     * object, so a page value "\"Live\"" arrives as {data="Live"}.
     */
    override fun onReceiveValue(value: String?) {
        val obj = _uO()
        obj["data"] = value
        callback?.invoke(obj)
    }
}

open class UTSOnClickListener : View.OnClickListener {
    var callback: ((View?) -> Unit)? = null

    override fun onClick(v: View?) {
        callback?.invoke(v)
    }
}

open class UTSViewOutlineProvider : ViewOutlineProvider() {
    var getOutlineCallback: ((View?, Outline?) -> Unit)? = null

    override fun getOutline(view: View?, outline: Outline?) {
        getOutlineCallback?.invoke(view, outline)
    }
}
