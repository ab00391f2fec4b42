/*
 * Tests the WeChat sign-in module. Before each test the shared snWXApi is cleared, a new activity
 * is registered with the UTS runtime, the app id is registered and a login is started whose
 * callback appends each result to results; each test then answers through the module's callback
 * activity.
 */
package com.albezo.huichebang

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uts.sdk.modules.snSigninWeixin.WXApiRegInfoJSONObject
import uts.sdk.modules.snSigninWeixin.WXApiSignInReqJSONObject
import uts.sdk.modules.snSigninWeixin.WXApiSignInResult
import uts.sdk.modules.snSigninWeixin.WXEntryActivity
import uts.sdk.modules.snSigninWeixin.isWXAppInstalled
import uts.sdk.modules.snSigninWeixin.registerAppByJs
import uts.sdk.modules.snSigninWeixin.snWXApi
import uts.sdk.modules.snSigninWeixin.wxLoginByJs

@RunWith(RobolectricTestRunner::class)
class SignInWeixinTest {
    private val results = ArrayList<Any?>()

    @Before
    fun register() {
        snWXApi = null
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        registerAppByJs(WXApiRegInfoJSONObject().apply { appId = "wx0123456789abcdef" })
        wxLoginByJs(WXApiSignInReqJSONObject().apply { scope = "snsapi_userinfo"; state = "s" }, UTSCallback { results.add(it) })
    }

    /** WeChat's answer, as WeChat hands it to the callback activity. */
    private fun answer(resp: BaseResp): WXEntryActivity {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(resp)
        return entry
    }

    @Test
    fun loginReachesTheCallbackWithTheCode() {
        val entry = answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "C0DE" })
        // ERR_OK with a code gives success, message "success" and that code, and the callback
        // activity finishes itself.
        assertEquals(listOf(WXApiSignInResult(true, "success", "C0DE")), results)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun otherAnswersReportFailureWithoutCode() {
        val answers = mapOf(BaseResp.ErrCode.ERR_AUTH_DENIED to "denied", BaseResp.ErrCode.ERR_USER_CANCEL to "user cancel",
            BaseResp.ErrCode.ERR_UNSUPPORT to "unsupport", BaseResp.ErrCode.ERR_SENT_FAILED to "error")
        for ((errCode, msg) in answers) {
            // Each answer adds one result in the map's order: failure, the code's own message, and
            // no code even though one is sent.
            answer(SendAuth.Resp().apply { this.errCode = errCode; code = "ignored" })
        }
        assertEquals(answers.values.map { WXApiSignInResult(false, it) }, results)
    }

    @Test
    fun registeredApiAnswersWhetherWeChatIsInstalled() {
        assertNotNull(snWXApi)
        // The API exists after registration, but Robolectric's package manager has no WeChat
        // installed.
        assertFalse(isWXAppInstalled())
    }
}
