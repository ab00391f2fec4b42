/*
 * Drives the WeWork bridge module under Robolectric against the stubbed WeWork SDK. Each test
 * calls a module method and reads the Intent the module started toward WeWork from the
 * application's shadow. It then fakes WeWork's answer as a broadcast on the registered schema. A
 * recording callback keeps every report, so tests compare whole report objects.
 */
package com.albezo.huichebang

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tools.wxwork.WxWorkModule
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WxWorkModuleTest {
    /**
     * setup() takes the activity through create, start and resume, so activities can be started
     * from it and the recorded starts read back.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The module reaches Android through this instance's context, so the instance has to be set
     * before register calls registerApp.
     */
    private val module = WxWorkModule().apply { mUniSDKInstance = UniSDKInstance(activity) }
    private val reports = ArrayList<Any?>()
    /**
     * Plain invoke reports are kept as text and keep-alive reports as parsed JSON, so the
     * assertions also show which of the two the module used.
     */
    private val callback = object : UniJSCallback {
        override fun invoke(data: Any?) {
            reports.add("invoke $data")
        }

        override fun invokeAndKeepAlive(data: Any?) {
            reports.add(JSON.parseObject(data.toString()))
        }
    }

    @Before
    fun register() {
        // Runs before each test, so every test begins with one registration report in reports and
        // a receiver listening for the action wwauth1.
        module.registerApp(JSONObject(mapOf("appId" to "ww1", "agentId" to "1000002", "schema" to "wwauth1")), callback)
    }

    /** What the module sent to WeWork. */
    private fun sent(): Intent = shadowOf(activity.application).nextStartedActivity

    /** WeWork's answer. */
    private fun answer(vararg extras: Pair<String, Any>) {
        val intent = Intent("wwauth1")
        // Int values go in as int extras, matching the int errCode of the answer; every other
        // value is cast to String.
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        activity.sendBroadcast(intent)
        idle()
    }

    @Test
    fun registerInstalledAndAuth() {
        // The registration report is taken off first, so later checks see only what auth reports.
        assertEquals(JSON.parseObject("""{"msg":"onSuccess","code":0,"eventType":"onSuccess","status":true}"""), reports.removeAt(0))
        assertFalse(module.isAppInstalled())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.wework" })
        assertTrue(module.isAppInstalled())
        module.auth(JSONObject(mapOf("state" to "s1")), callback)
        // auth reports onInit as soon as it is called, before WeWork has answered; nothing more
        // comes until the answer.
        assertEquals(JSON.parseObject("""{"msg":"onInitSdk","code":0,"eventType":"onInit","status":true}"""), reports.removeAt(0))
        val request = sent()
        assertEquals("com.tencent.wework", request.`package`)
        assertEquals(listOf("wwauth1", "ww1", "1000002", "s1"), listOf("sch", "appId", "agentId", "state").map { request.getStringExtra(it) })
        assertTrue(reports.isEmpty())
        answer("errCode" to 0, "code" to "C0DE", "state" to "s1")
        assertEquals(JSON.parseObject("""{"result":{"code":"C0DE","state":"s1"},"code":0,"eventType":"onSuccess","status":true}"""), reports.single())
    }

    @Test
    fun authFailsOnANonZeroErrCode() {
        module.auth(JSONObject(mapOf("state" to "s1")), callback)
        answer("errCode" to -1, "errMsg" to "denied")
        // last() is used because earlier reports, such as the registration one, are still in the
        // list.
        assertEquals(JSON.parseObject("""{"result":{},"msg":"denied","code":-1,"eventType":"onFailure","status":false}"""), reports.last())
    }

    @Test
    fun sharesGoToWeWork() {
        module.shareText(JSONObject(mapOf("content" to "Hello")), callback)
        assertEquals("Hello", sent().getStringExtra("text"))
        module.shareFile(JSONObject(mapOf("filename" to "a.pdf", "path" to "/f/a.pdf")), callback)
        assertEquals("/f/a.pdf", sent().getStringExtra("filePath"))
        module.shareImage(JSONObject(mapOf("filename" to "a.png", "path" to "/f/a.png")), callback)
        assertEquals("a.png", sent().getStringExtra("fileName"))
        module.shareVideo(JSONObject(mapOf("filename" to "a.mp4", "path" to "/f/a.mp4")), callback)
        // A video has no extra of its own to check, so it is identified by the action, which the
        // stubbed SDK sets to the message's class name.
        assertTrue(sent().action!!.endsWith("WWMediaVideo"))
        module.shareLink(JSONObject(mapOf("title" to "T", "desc" to "D", "url" to "https://example.com", "path" to "/f/i.png")), callback)
        val link = sent()
        assertEquals(listOf("T", "D", "https://example.com", "/f/i.png"), listOf("title", "description", "webpageUrl", "thumbUrl").map { link.getStringExtra(it) })
        val image = File(activity.cacheDir, "mini.png")
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        module.shareMiniProgram(JSONObject(mapOf("userName" to "gh", "title" to "T", "image" to image.path, "path" to "pages/a")), callback)
        val mini = sent()
        // The user name goes out with @app appended, and the schema is the one given at
        // registration.
        assertEquals(listOf("gh@app", "wwauth1", "pages/a"), listOf("username", "schema", "path").map { mini.getStringExtra(it) })
        assertTrue(mini.getByteArrayExtra("hdImageData")!!.isNotEmpty())
        // Earlier reports are cleared so that single() sees only the report for this answer. The
        // stubbed SDK keeps only the last waiting handler, so the answer reaches the mini-program
        // share.
        reports.clear()
        answer("errCode" to 0)
        assertEquals(JSON.parseObject("""{"code":0,"eventType":"onSuccess","status":true}"""), reports.single())
    }

    @Test
    fun miniProgramImageIsOptionalButMustOpen() {
        // An empty image path sends no hdImageData, while a path to no file makes the call throw.
        module.shareMiniProgram(JSONObject(mapOf("userName" to "gh", "image" to "")), callback)
        assertNull(sent().getByteArrayExtra("hdImageData"))
        assertThrows(RuntimeException::class.java) {
            module.shareMiniProgram(JSONObject(mapOf("userName" to "gh", "image" to "/no/such.png")), callback)
        }
    }
}
