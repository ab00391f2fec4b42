/*
 * Receives WeChat results. The activity hands each launching or re-delivered intent to the shared
 * snWXApi, which calls back onResp. onResp turns the error code into a WXApiSignInResult for the
 * stored signInCallback and then closes the activity.
 */
package uts.sdk.modules.snSigninWeixin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If registerApp never ran, snWXApi is null, the intent is ignored and no callback fires.
        snWXApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Keeps getIntent() on the newest intent when this activity instance is reused.
        setIntent(intent)
        snWXApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // The cast expects every successful response to be a SendAuth response; any other
                // kind of response would throw here.
                val authResp = resp as SendAuth.Resp
                signInCallback?.invoke(WXApiSignInResult(true, "success", authResp.code))
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                /*鉴权被拒绝*/ 
                signInCallback?.invoke(WXApiSignInResult(false, "denied"))
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                /*用户取消*/ 
                signInCallback?.invoke(WXApiSignInResult(false, "user cancel"))
            }
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
                /*不支持*/ 
                signInCallback?.invoke(WXApiSignInResult(false, "unsupport"))
            }
            else -> {
                /*其他错误*/ 
                signInCallback?.invoke(WXApiSignInResult(false, "error"))
            }
        }

        // Closes the activity after every response, whatever the error code.
        finish()
    }

}
