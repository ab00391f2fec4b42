/*
 * Tests the picture-in-picture module on a Robolectric activity registered with the UTS runtime
 * before each test, with a handle set through onCallback. handled collects what reaches that
 * handle (onShow, onDelete, onMessage) and called every per-call callback result, both as printed
 * strings. show posts a window, runs the main looper and returns the last entry of floatViewArray;
 * frame reads x, y, width and height from a window's layout params.
 */
package com.albezo.huichebang

import android.app.Activity
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import uts.sdk.modules.wrsUtsCustompicinpic.FloatView
import uts.sdk.modules.wrsUtsCustompicinpic.MiddleBottomTxtView
import uts.sdk.modules.wrsUtsCustompicinpic.MyWebView
import uts.sdk.modules.wrsUtsCustompicinpic.UTSCustomPicInPic
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PicInPicTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val pip = UTSCustomPicInPic()
    private val handled = ArrayList<String>()
    private val called = ArrayList<String>()
    private val callback: (UTSJSONObject) -> Unit = { called.add(it.toString()) }

    @Before
    fun host() {
        UTSAndroid.setUniActivity(activity)
        pip.onCallback { handled.add(it.toString()) }
    }

    private fun show(vararg fields: Pair<String, Any?>): FloatView {
        pip.showPicInPic(obj(*fields), callback)
        idle()
        return pip.floatViewArray.last()
    }

    private fun frame(view: View) = (view.layoutParams as WindowManager.LayoutParams).run { listOf(x, y, width, height) }

    @Test
    fun showsAWindowWithItsTagFrameAndAnimation() {
        // y is a Double here and x an Int; both land in the frame as the same whole numbers.
        val view = show("viewType" to "webView", "tag" to 2, "x" to 40, "y" to 300.0, "width" to 600, "height" to 400,
            "animation" to obj("rotation" to 90, "duration" to 300))
        // Runs the looper a second ahead so work delayed during the show has run before handled is
        // read.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("{opt=onShow, tag=2, msg=null}"), handled)
        // The show's own callback gets an empty object; onShow goes to the handle instead, with
        // the tag.
        assertEquals(listOf("{}"), called)
        assertEquals(listOf(40, 300, 600, 400), frame(view))
        assertTrue(view.isAttachedToWindow && view.contentView is MyWebView)
        assertEquals(90f, view.rotation)
    }

    @Test
    fun missingFrameFieldsTakeTheDefaults() {
        val view = show("tag" to 1)
        // Defaults: x 10, y 60, width half the screen width and height half that width, so a
        // 1080-wide screen gives 540 × 270.
        val width = UTSCustomPicInPic.getScreenWidth() / 2
        assertEquals(listOf(10, 60, width, width / 2), frame(view))
        assertTrue(view.contentView is MiddleBottomTxtView)
    }

    @Test
    fun updateFrameMovesAndResizesOnlyTheTaggedWindow() {
        val view = show("tag" to 1, "x" to 0, "y" to 0, "width" to 100, "height" to 50)
        // Only the given fields change: (0, 0, 100, 50) with x 5 and height 80 becomes (5, 0, 100,
        // 80); tag 9 matches no window yet still gets its callback, hence three "{}" counting the
        // show's.
        pip.updateFrame(obj("tag" to 1, "x" to 5, "height" to 80), callback)
        pip.updateFrame(obj("tag" to 9, "x" to 70), callback)
        idle()
        assertEquals(listOf(5, 0, 100, 80), frame(view))
        assertEquals(listOf("{}", "{}", "{}"), called)
    }

    @Test
    fun dragMovesByTheDeltaFromTheLastEvent() {
        val view = show("tag" to 1, "x" to 100, "y" to 100)
        // Each move adds its change from the previous event: (150, 130) minus (140, 140) is (10,
        // −10), then (155, 150) minus (150, 130) is (5, 20), so (100, 100) ends at (115, 110).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140f, 140f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150f, 130f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 155f, 150f, 0))
        assertEquals(listOf(115, 110), frame(view).take(2))
    }

    @Test
    fun refreshSetsTheContentAndTheDeleteButton() {
        val text = show("tag" to 1)
        val web = show("tag" to 2, "viewType" to "webView")
        pip.refreshPicInPic(obj("tag" to 1, "uiParams" to obj("text" to "Live", "textColor" to "#FF0000"), "deleteBtn" to obj("visibility" to false)), callback)
        pip.refreshPicInPic(obj("tag" to 2, "uiParams" to obj("url" to "https://example.com/a", "headers" to obj("X-Token" to "t"), "userAgent" to "UA")), callback)
        idle()
        val label = text.contentView as MiddleBottomTxtView
        assertEquals("Live", label.text.toString())
        // "#FF0000" gives no alpha, so the colour is opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), label.currentTextColor)
        // visibility false hides the delete button as GONE; a later refresh with true shows it
        // again.
        assertEquals(View.GONE, text.deleteView!!.visibility)
        val webView = web.getWebView()!!
        assertEquals("https://example.com/a", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-Token" to "t"), shadowOf(webView).lastAdditionalHttpHeaders)
        assertEquals("UA", webView.settings.userAgentString)
        pip.refreshPicInPic(obj("tag" to 1, "deleteBtn" to obj("visibility" to true)), callback)
        idle()
        assertEquals(View.VISIBLE, text.deleteView!!.visibility)
    }

    @Test
    fun deletesByTagAndByTheDeleteButton() {
        val first = show("tag" to 1)
        val second = show("tag" to 2)
        pip.deletePicInPic(1, callback)
        // Tag 7 matches nothing yet is called back: four calls in all, two shows and two deletes.
        // The button click reports onDelete with its tag to the handle instead.
        pip.deletePicInPic(7, callback)
        idle()
        second.deleteView!!.performClick()
        idle()
        assertFalse(first.isAttachedToWindow || second.isAttachedToWindow)
        assertTrue(pip.floatViewArray.isEmpty())
        assertEquals("{opt=onDelete, tag=2}", handled.last())
        assertEquals(4, called.size)
    }

    @Test
    fun callJsRunsTheScriptAndTheWebWindowReportsThePage() {
        val webView = show("tag" to 3, "viewType" to "webView").getWebView()!!
        pip.callJS(obj("tag" to 3.0, "js" to "document.title"), callback)
        pip.callJS(obj("tag" to 4, "js" to "document.title"), callback)
        idle()
        // Only two entries after the show and two callJS calls, so one of them has not called back
        // yet; the page's value comes through the stored callback below.
        assertEquals(listOf("{}", "{}"), called)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        // The script is evaluated with a javascript: prefix, and the web view never allows mixed
        // content.
        assertEquals("javascript:document.title", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"Live\"")
        assertEquals("{data=\"Live\"}", called.last())
        (shadowOf(webView).getJavascriptInterface("picInPic") as MyWebView).postMessage("hi")
        assertEquals("{opt=onMessage, data=hi}", handled.last())
    }

    @Test
    fun screenAndOverlaySettings() {
        assertEquals(activity.resources.displayMetrics.widthPixels, UTSCustomPicInPic.getScreenWidth())
        assertEquals(activity.resources.displayMetrics.heightPixels, UTSCustomPicInPic.getScreenHeight())
        // False until ShadowSettings grants the overlay permission; the settings intent carries
        // the overlay action and a package: URI for this app.
        assertFalse(UTSCustomPicInPic.canDrawOverlays())
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(UTSCustomPicInPic.canDrawOverlays())
        UTSCustomPicInPic.goToOpenOverlaysSetting()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", intent.action)
        assertEquals(Uri.parse("package:" + activity.packageName), intent.data)
    }
}
