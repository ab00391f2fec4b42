/*
 * Drives the app's modules in one Robolectric run by playing each host: the uni-app runtime
 * calling the picture-in-picture, WeChat sign-in and WeWork modules and the floating-window
 * manager, Android delivering touches, clicks, broadcasts and lifecycle changes, and the other
 * apps and web pages answering. Nothing is asserted; each step prints a line through say, labelled
 * with a step number. run registers the activity with the UTS runtime, then runs the five groups
 * in order against that one activity, whose started intents later steps read back.
 */
package com.albezo.huichebang

import android.app.Activity
import android.app.NotificationManager
import android.app.job.JobInfo
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.work.`Constraints$Builder$$ExternalSyntheticApiModelOutline0` as Outline
import androidx.work.impl.foreground.SystemForegroundService
import com.albezo.huichebang.wxapi.WXEntryActivity
import com.albezo.huichebang.wxapi.WXPayEntryActivity
import com.alibaba.fastjson.JSONObject
import com.lzf.easyfloat.WindowFloatManger
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tools.wxwork.WxWorkModule
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import uts.sdk.modules.snSigninWeixin.WXApiRegInfoJSONObject
import uts.sdk.modules.snSigninWeixin.WXApiSignInReqJSONObject
import uts.sdk.modules.snSigninWeixin.isWXAppInstalledByJs
import uts.sdk.modules.snSigninWeixin.registerAppByJs
import uts.sdk.modules.snSigninWeixin.wxLoginByJs
import uts.sdk.modules.wrsUtsCustompicinpic.MiddleBottomTxtView
import uts.sdk.modules.wrsUtsCustompicinpic.MyWebView
import uts.sdk.modules.wrsUtsCustompicinpic.UTSCustomPicInPic
import java.io.File
import uts.sdk.modules.snSigninWeixin.WXEntryActivity as SignInEntryActivity

/**
 * The start: does the hosts' part for every job of the app (the uni-app runtime calling the
 * modules, Android running the activities, WeChat, WeWork and the web pages answering) and prints
 * what each job gives back. Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class HostExample {
    /**
     * Built through resume, this one activity is what every group works on; the controller is kept
     * so floatWindow can pause and resume it.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = host.get()

    private fun say(job: String, what: Any?) = println("[$job] $what")

    /**
     * Gives a module callback that prints whatever object the module hands back, under the job's
     * label.
     */
    private fun back(job: String): (UTSJSONObject) -> Unit = { say(job, "callback $it") }

    @Test
    fun run() {
        // Done before any group, so every module call below runs with this activity registered.
        UTSAndroid.setUniActivity(activity)
        picInPic()
        weChat()
        weWork()
        floatWindow()
        appParts()
    }

    private fun picInPic() {
        val pip = UTSCustomPicInPic()
        pip.onCallback { say("pic-in-pic handle", it) }
        // Tag 1 has no viewType and so gets the text content; tag 2 asks for a web page with its
        // own frame and a 90-degree rotation with duration 300.
        pip.showPicInPic(obj("tag" to 1, "uiParams" to obj("text" to "Hello")), back("1 showPicInPic text"))
        pip.showPicInPic(obj("viewType" to "webView", "tag" to 2, "x" to 40, "y" to 300, "width" to 600, "height" to 400,
            "animation" to obj("rotation" to 90, "duration" to 300)), back("1 showPicInPic webView"))
        // Shows post their work to the main looper; idle runs it, so the windows exist only from
        // here.
        idle()
        val text = pip.getFloatView(1)!!
        val web = pip.getFloatView(2)!!
        say("1 windows", "text ${frame(text)}, web ${frame(web)}; content ${text.contentView?.javaClass?.simpleName} and ${web.contentView?.javaClass?.simpleName}")

        // Changes only window 1: to (50, 200), 300 × 150, turned to 45 degrees.
        pip.updateFrame(obj("tag" to 1, "x" to 50, "y" to 200, "width" to 300, "height" to 150, "animation" to obj("rotation" to 45)), back("2 updateFrame"))
        idle()
        say("2 updateFrame", "text window now ${frame(text)}")
        // A drag moves the window by the change between touch events: from the down at (100, 100)
        // to the move at (130, 160) is (30, 60), so window 1 goes from (50, 200) to (80, 260).
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130f, 160f, 0))
        say("2 drag by (30, 60)", "text window now ${frame(text)}")

        // Text and colours for the text window; for the web window a URL with a header, a user
        // agent, scrolling off and the delete button hidden.
        pip.refreshPicInPic(obj("tag" to 1, "uiParams" to obj("text" to "Goodbye", "textColor" to "#FFFFFF", "backgroundColor" to "#000000")), back("3 refreshPicInPic text"))
        pip.refreshPicInPic(obj("tag" to 2, "deleteBtn" to obj("visibility" to false), "uiParams" to obj("url" to "https://example.com/live",
            "headers" to obj("Authorization" to "Bearer t"), "userAgent" to "HostExample", "isScrollEnabled" to false)), back("3 refreshPicInPic webView"))
        idle()
        val webView = web.getWebView()!!
        say("3 refreshed", "text '${(text.contentView as MiddleBottomTxtView).text}'; web ${shadowOf(webView).lastLoadedUrl} " +
            "${shadowOf(webView).lastAdditionalHttpHeaders} as ${webView.settings.userAgentString}; delete button visible: ${web.deleteView!!.visibility == View.VISIBLE}")

        // The tag picks window 2; PicInPicTest shows the page receives the script with a
        // javascript: prefix.
        pip.callJS(obj("tag" to 2, "js" to "document.title"), back("5 callJS"))
        idle()
        say("5 the page runs", shadowOf(webView).lastEvaluatedJavascript)
        // Plays the page: the shadow's stored callback gets the script's value, which reaches the
        // step-5 callback under "data"; then the page posts through the picInPic interface,
        // reaching the handle as opt onMessage.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"Live\"")
        (shadowOf(webView).getJavascriptInterface("picInPic") as MyWebView).postMessage("{\"played\":true}")

        // Removes window 1 by tag and window 2 by a click on its delete button; PicInPicTest
        // checks the same two removals leave floatViewArray empty.
        pip.deletePicInPic(1, back("4 deletePicInPic 1"))
        idle()
        web.deleteView!!.performClick()
        idle()
        say("4 windows left", pip.floatViewArray.size)

        say("6 screen", "density ${UTSCustomPicInPic.getScreenDensity()}, ${UTSCustomPicInPic.getScreenWidth()} x ${UTSCustomPicInPic.getScreenHeight()}")
        // False until ShadowSettings grants the overlay permission; goToOpenOverlaysSetting then
        // starts the overlay-permission settings screen for this package, which opened prints.
        say("6 canDrawOverlays", UTSCustomPicInPic.canDrawOverlays())
        UTSCustomPicInPic.goToOpenOverlaysSetting()
        say("6 goToOpenOverlaysSetting opened", opened())
    }

    private fun frame(view: View) = (view.layoutParams as WindowManager.LayoutParams).run {
        "at ($x, $y) $width x $height, gravity 0x${Integer.toHexString(gravity)}, window type $type, flags 0x${Integer.toHexString(flags)}"
    }

    /**
     * Robolectric hands out each started intent once, so every call reads the next one not yet
     * read.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity.run { "$action $data" }

    private fun weChat() {
        // Asked before registration; then the app id is registered and a login started, whose
        // result comes only when the callback activity below gets WeChat's answer.
        say("7 isWXAppInstalledByJs", isWXAppInstalledByJs())
        registerAppByJs(WXApiRegInfoJSONObject().apply { appId = "wx0123456789abcdef" })
        wxLoginByJs(WXApiSignInReqJSONObject().apply { scope = "snsapi_userinfo"; state = "host" }, UTSCallback { say("7 wxLoginByJs", it) })
        // WeChat answers through the module's callback activity.
        val entry = Robolectric.buildActivity(SignInEntryActivity::class.java).setup().get()
        // errCode 0 with a code is the success case: SignInWeixinTest shows the login callback
        // gets a success result with the code and the activity finishes.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "CODE-FROM-WECHAT"; state = "host" })
        say("7 callback activity finishing", entry.isFinishing)
    }

    private fun weWork() {
        val callback = object : UniJSCallback {
            override fun invoke(data: Any?) = say("8-9 WeWork callback", data)
            override fun invokeAndKeepAlive(data: Any?) = say("8-9 WeWork callback", data)
        }
        val module = WxWorkModule().apply { mUniSDKInstance = UniSDKInstance(activity) }
        // The schema given here is the action of WeWork's answers broadcast later.
        module.registerApp(JSONObject(mapOf("appId" to "ww0123456789", "agentId" to "1000002", "schema" to "wwauth0123456789")), callback)
        // Asked before and after a package named com.tencent.wework is added to the shadow package
        // manager, so both answers print.
        say("8 isAppInstalled", module.isAppInstalled())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.wework" })
        say("8 isAppInstalled after installing WeWork", module.isAppInstalled())
        module.auth(JSONObject(mapOf("state" to "s1")), callback)
        sent("8 auth")
        wework(Intent("wwauth0123456789").putExtra("errCode", 0).putExtra("code", "CODE-FROM-WEWORK").putExtra("state", "s1"))

        module.shareText(JSONObject(mapOf("content" to "Hello")), callback)
        sent("9 shareText")
        module.shareFile(JSONObject(mapOf("filename" to "a.pdf", "path" to "/sdcard/a.pdf")), callback)
        sent("9 shareFile")
        module.shareImage(JSONObject(mapOf("filename" to "a.png", "path" to "/sdcard/a.png")), callback)
        sent("9 shareImage")
        module.shareVideo(JSONObject(mapOf("filename" to "a.mp4", "path" to "/sdcard/a.mp4")), callback)
        sent("9 shareVideo")
        module.shareLink(JSONObject(mapOf("title" to "T", "desc" to "D", "url" to "https://example.com", "path" to "/sdcard/i.png")), callback)
        sent("9 shareLink")
        val image = File(activity.cacheDir, "mini.png")
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        module.shareMiniProgram(JSONObject(mapOf("userName" to "gh_demo", "desc" to "D", "title" to "T", "image" to image.path, "path" to "pages/index")), callback)
        sent("9 shareMiniProgram")
        wework(Intent("wwauth0123456789").putExtra("errCode", 0))
    }

    private fun sent(job: String) {
        val intent = shadowOf(activity.application).nextStartedActivity
        // Extras are printed sorted by key so the line reads the same each run; an intent with no
        // extras stops the run at !!.
        say(job, "sent to ${intent.`package`}: ${intent.action} ${intent.extras!!.keySet().sorted().associateWith { intent.extras!!.get(it) }}")
    }

    /** WeWork's answer to the app. */
    private fun wework(answer: Intent) {
        // The broadcast is delivered through the main looper, so idle delivers it before the next
        // step.
        activity.sendBroadcast(answer)
        idle()
    }

    private fun floatWindow() {
        val manager = WindowFloatManger(activity)
        manager.setOnDataFormWebListener { type, param -> say("11 from the page", "type $type, param $param") }
        manager.setOnPermisionResult { say("13 permission result", it) }
        manager.loadUrl("https://example.com/float.html")
        manager.setFixedWidthHeight(true, 600, 400)
        // Index 8 places the window at the bottom right, offset by 10 and 20, as
        // WindowFloatMangerTest's grid shows.
        manager.setGravity(8, 10, 20)
        manager.setSidePattern(7)
        manager.setShowPattern(3)
        manager.setDragEnable(true)
        manager.setBorder(0, 0, 1080, 1920)
        manager.hasEditText(true)
        manager.setImmersionStatusBar(true)
        manager.createAndShow()
        idle()
        val webView = manager.webView
        // The web view's parent is the view added as a window, so frame reads that parent.
        say("10 shown", "${manager.isShow}; ${shadowOf(webView).lastLoadedUrl}; ${frame(webView.parent as View)}")
        // Arguments are x, y, width and height: the window goes to (100, 200) at 500 × 300.
        manager.updateWindow(100, 200, 500, 300)
        idle()
        say("10 updateWindow", frame(webView.parent as View))
        manager.hide()
        say("10 hide", manager.isShow)
        manager.show()
        say("10 show", manager.isShow)

        (shadowOf(webView).getJavascriptInterface("uniapp") as WindowFloatManger.WebAppInterface).sendDataToUni(1, "x")
        // The page's side came first, sending type 1 and "x" to the listener; execJsMethod goes
        // the other way, the page evaluating dataFromUniapp(2,"a\"b") with the quote escaped.
        manager.execJsMethod(2, "a\"b")
        say("11 execJsMethod gave the page", shadowOf(webView).lastEvaluatedJavascript)

        // Dismissing takes the web view out of its window, so its parent is null again.
        manager.dismiss()
        say("10 dismiss", "${manager.isShow}; web view free again: ${webView.parent == null}")

        // The one-pixel window is found among the window manager's windows by a layout width of 2.
        manager.showOnePxWindow(Color.RED)
        idle()
        say("12 showOnePxWindow", windows().filter { it.layoutParams.width == 2 }.map { frame(it) })
        manager.hideOnePxWindow()
        idle()
        say("12 hideOnePxWindow", "one-pixel windows left: ${windows().count { it.layoutParams.width == 2 }}")

        // Without the permission, checkPermission gives false and requestPermission opens the
        // settings screen; granting it and resuming the host lets the manager report true to the
        // permission listener.
        say("13 checkPermission", manager.checkPermission())
        manager.requestPermission(activity)
        say("13 requestPermission opened", opened())
        ShadowSettings.setCanDrawOverlays(true)
        host.pause().resume()
        // Under xhdpi WindowFloatMangerTest gets 200 for 100 html px and 50 for 100 android px.
        say("13 px", "100 html px = ${manager.convertHtmlPxToAndroidPx(100)} android px; 300 android px = ${manager.convertAndroidPxToHtmlPx(300)} html px")
    }

    private fun appParts() {
        for (page in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val opened = Robolectric.buildActivity(page).setup().get()
            say("14 opened", "${opened.componentName.className}, theme ${activity.resources.getResourceEntryName(activity.packageManager.getActivityInfo(opened.componentName, 0).theme)}")
        }
        val channel = Outline.m("work", "Work", NotificationManager.IMPORTANCE_LOW)
        val notification = Outline.m(activity, channel.id).setSmallIcon(R.drawable.icon).build()
        val service = Robolectric.buildService(SystemForegroundService::class.java).get()
        Outline.m(service, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        val trigger = Outline.m(Uri.parse("content://media"), JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS)
        say("15 outline", "trigger ${trigger.uri} flags ${trigger.flags}; channel ${channel.id} '${channel.name}'; notification on ${notification.channelId}; " +
            "foreground ${shadowOf(service).lastForegroundNotificationId} type ${service.foregroundServiceType}")
        // Resolves each resource AppPartsTest checks; picinpic_delete prints whether that drawable
        // exists in this package.
        say("16 resources", "app_name '${activity.getString(R.string.app_name)}', icon ${activity.getDrawable(R.drawable.icon)}, themes " +
            "${activity.resources.getResourceEntryName(R.style.DCloudActivityTheme)} and ${activity.resources.getResourceEntryName(R.style.DCloudTranslucentTheme)}, " +
            "one_px_window ${activity.resources.getResourceEntryName(com.lzf.easyfloat.R.layout.one_px_window)}, picinpic_delete " +
            "${activity.resources.getIdentifier("picinpic_delete", "drawable", activity.packageName) != 0}")
    }
}
