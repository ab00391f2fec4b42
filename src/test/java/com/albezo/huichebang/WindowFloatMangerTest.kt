/*
 * Tests the floating web-window manager under xhdpi, one manager per test on a resumed activity.
 * After each test both EasyFloat windows, the default one and the one tagged "onepx", are
 * dismissed so the next test starts with none shown. shown reads the layout params of the web
 * view's parent, the view held as the window.
 */
package com.albezo.huichebang

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.WindowFloatManger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class WindowFloatMangerTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup()
    private val manager = WindowFloatManger(host.get())

    @After
    fun dismissAll() {
        EasyFloat.dismiss()
        EasyFloat.dismiss("onepx")
    }

    private fun shown() = (manager.webView.parent as View).layoutParams as WindowManager.LayoutParams

    @Test
    fun createsConfiguresShowsAndDismissesTheWebWindow() {
        manager.loadUrl("https://example.com/float.html")
        manager.setFixedWidthHeight(true, 600, 400)
        // Match-parent width overrides the fixed 600 while height keeps 400.
        manager.setMatchParent(true, false)
        manager.setLocation(30, 40)
        manager.hasEditText(true)
        manager.setImmersionStatusBar(true)
        manager.setShowPattern(0)
        manager.createAndShow()
        idle()
        assertEquals("https://example.com/float.html", shadowOf(manager.webView).lastLoadedUrl)
        assertTrue(manager.isShow)
        val params = shown()
        assertEquals(listOf(30, 40, WindowManager.LayoutParams.MATCH_PARENT, 400), listOf(params.x, params.y, params.width, params.height))
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params.type)
        // Of the two flags checked, LAYOUT_NO_LIMITS is set and NOT_FOCUSABLE clear.
        assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, params.flags and (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE))
        manager.hide()
        assertFalse(manager.isShow)
        manager.show()
        assertTrue(manager.isShow)
        // Arguments are x, y, width and height, applied once idle has run.
        manager.updateWindow(5, 6, 70, 80)
        idle()
        assertEquals(listOf(5, 6, 70, 80), shown().run { listOf(x, y, width, height) })
        manager.dismiss()
        assertFalse(manager.isShow)
        // dismiss detaches the web view, so it has no parent afterwards.
        assertNull(manager.webView.parent)
    }

    @Test
    fun gridIndexGivesTheShownGravity() {
        // Indices 0 to 8 walk the grid row by row from top left to bottom right; index 9 gives
        // CENTER like 4. The two other arguments become the x and y offsets.
        val grid = listOf(Gravity.LEFT or Gravity.TOP, Gravity.TOP or Gravity.CENTER_HORIZONTAL, Gravity.RIGHT or Gravity.TOP,
            Gravity.LEFT or Gravity.CENTER_VERTICAL, Gravity.CENTER, Gravity.RIGHT or Gravity.CENTER_VERTICAL,
            Gravity.LEFT or Gravity.BOTTOM, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, Gravity.RIGHT or Gravity.BOTTOM, Gravity.CENTER)
        for ((index, gravity) in grid.withIndex()) {
            manager.setGravity(index, 10, 20)
            // createAndShow is called again each round on the same manager and shows the new
            // gravity.
            manager.createAndShow()
            idle()
            assertEquals(listOf(gravity, 10, 20), shown().run { listOf(this.gravity, x, y) })
        }
    }

    @Test
    fun jsBridgeBothWays() {
        val received = ArrayList<String>()
        manager.setOnDataFormWebListener { type, param -> received.add("$type $param") }
        (shadowOf(manager.webView).getJavascriptInterface("uniapp") as WindowFloatManger.WebAppInterface).sendDataToUni(1, "x")
        // A call from the page on the uniapp interface reaches the listener as type and param.
        assertEquals(listOf("1 x"), received)
        manager.execJsMethod(2, "a\"b")
        // execJsMethod writes dataFromUniapp(type,"param") with inner quotes escaped, so a"b
        // arrives as "a\"b".
        assertEquals("dataFromUniapp(2,\"a\\\"b\")", shadowOf(manager.webView).lastEvaluatedJavascript)
    }

    @Test
    fun onePxWindowShowsAndHides() {
        manager.showOnePxWindow(Color.RED)
        idle()
        // Exactly one window is 2 × 2, and its first child's background has the colour passed.
        val onePx = windows().single { it.layoutParams.width == 2 }
        assertEquals(2, onePx.layoutParams.height)
        assertEquals(Color.RED, ((onePx as android.view.ViewGroup).getChildAt(0).background as ColorDrawable).color)
        manager.hideOnePxWindow()
        idle()
        assertTrue(windows().none { it.layoutParams.width == 2 })
    }

    @Test
    fun permissionAndPxConversion() {
        val results = ArrayList<Boolean>()
        manager.setOnPermisionResult { results.add(it) }
        assertFalse(manager.checkPermission())
        manager.requestPermission(host.get())
        // Without the permission, a request opens the overlay settings and reports nothing yet.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(host.get()).nextStartedActivity.action)
        assertTrue(results.isEmpty())
        ShadowSettings.setCanDrawOverlays(true)
        // Once granted, resuming the host reports true, and a second request opens nothing and
        // reports true at once.
        host.pause().resume()
        manager.requestPermission(host.get())
        assertNull(shadowOf(host.get()).nextStartedActivity)
        assertEquals(listOf(true, true), results)
        // At xhdpi, html px are doubled into android px and android px halved back: 100 gives 200,
        // and 100 gives 50.
        assertEquals(200, manager.convertHtmlPxToAndroidPx(100))
        assertEquals(50, manager.convertAndroidPxToHtmlPx(100))
    }
}
