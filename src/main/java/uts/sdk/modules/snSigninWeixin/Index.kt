/*
 * Bridges WeChat sign-in to native and JS callers through two shared globals. registerApp creates
 * and registers snWXApi, and wxLogin stores its callback in signInCallback and sends a SendAuth
 * request. WXEntryActivity later reads both globals to hand back the result. registerApp must run
 * first, and the ByJs functions only convert JSON arguments before delegating.
 */
package uts.sdk.modules.snSigninWeixin

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console

var snWXApi: IWXAPI? = null

var signInCallback:((WXApiSignInResult)->Unit)? = null

fun isWXAppInstalled():Boolean {
    if (snWXApi != null) {
        return snWXApi!!.isWXAppInstalled()
    }

    // With no registered instance, a fresh unregistered API is built only to ask whether WeChat is
    // installed.
    return WXAPIFactory.createWXAPI(UTSAndroid.getUniActivity(), "wx1234567890abcdef").isWXAppInstalled();
}


fun registerApp(regInfo: WXApiRegInfo) {

    console.log(WXEntryActivity().javaClass);
    // A later call with another appId keeps the first instance and only registers the new id on
    // it.
    if (snWXApi == null) {
        snWXApi = WXAPIFactory.createWXAPI(UTSAndroid.getUniActivity(), regInfo.appId)
    }

    snWXApi?.registerApp(regInfo.appId)
}


fun wxLogin(signInReq: WXApiSignInReq, callback:((WXApiSignInResult)->Unit)){
    // Only the latest callback is kept; if snWXApi is null the request is skipped and the callback
    // never fires.
    signInCallback = callback
    val req = SendAuth.Req()
    req.scope = signInReq.scope
    req.state = signInReq.state
    snWXApi?.sendReq(req)
}


fun isWXAppInstalledByJs() = isWXAppInstalled()


fun registerAppByJs(regInfo: WXApiRegInfoJSONObject) {
    registerApp(WXApiRegInfo(regInfo.appId, regInfo.universalLink))
}


fun wxLoginByJs(signInReq: WXApiSignInReqJSONObject, callback: UTSCallback) {
    val req = WXApiSignInReq(signInReq.state, signInReq.scope)

    // reuse the JS function wrapper cached on the callback, creating it on first use
    if (callback.fnJS == null) {
        callback.fnJS = fun(result: WXApiSignInResult) {
            callback.invoke(result)
        }
    }
    @Suppress("UNCHECKED_CAST")
    wxLogin(req, callback.fnJS as (WXApiSignInResult) -> Unit)
}


class WXApiRegInfo(val appId: String, val universalLink: String?)

class WXApiSignInReq(val state: String, val scope: String)

/**
 * What the JS callback receives; code comes only with a successful sign-in.
 */
data class WXApiSignInResult(val success: Boolean, val msg: String, val code: String? = null)
