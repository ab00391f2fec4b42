/*
 * Checks under Robolectric that the app's packaged parts resolve: the two WeChat callback
 * activities as the manifest declares them, the Outline.m overloads as builders of a content
 * trigger, a notification channel, a notification and a foreground start, and resource ids for the
 * app's string, drawable and themes and for a layout of the floating-window library. The tests
 * only read state or build throwaway objects, so they run in any order.
 */
package com.albezo.huichebang

import android.app.NotificationManager
import android.app.job.JobInfo
import android.content.ComponentName
import android.content.pm.ServiceInfo
import android.net.Uri
import android.view.View
import org.robolectric.RuntimeEnvironment
import androidx.work.`Constraints$Builder$$ExternalSyntheticApiModelOutline0` as Outline
import androidx.work.impl.foreground.SystemForegroundService
import com.albezo.huichebang.wxapi.WXEntryActivity
import com.albezo.huichebang.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPartsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun weChatCallbackActivitiesOpenFromTheManifest() {
        for (page in listOf(WXEntryActivity::class.java, WXPayEntryActivity::class.java)) {
            val info = context.packageManager.getActivityInfo(ComponentName(context, page), 0)
            // Each is exported so another app can start it and uses the translucent theme, and
            // setup() takes it through create, start and resume without it finishing itself.
            assertTrue(info.exported)
            assertEquals(R.style.DCloudTranslucentTheme, info.theme)
            assertFalse(Robolectric.buildActivity(page).setup().get().isFinishing)
        }
    }

    @Test
    fun outlineCallsBuildWhatTheyName() {
        val trigger = Outline.m(Uri.parse("content://media"), JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS)
        assertEquals(Uri.parse("content://media"), trigger.uri)
        assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, trigger.flags)
        val channel = Outline.m("work", "Work", NotificationManager.IMPORTANCE_LOW)
        assertEquals("Work", channel.name)
        val notification = Outline.m(context, channel.id).setSmallIcon(R.drawable.icon).build()
        assertEquals("work", notification.channelId)
        val service = Robolectric.buildService(SystemForegroundService::class.java).get()
        // Puts the service in the foreground with id 7; Robolectric's shadow records the
        // notification, and the service keeps the type passed.
        Outline.m(service, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        assertEquals(notification, shadowOf(service).lastForegroundNotification)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.foregroundServiceType)
    }

    @Test
    fun rIdsResolveToTheirResources() {
        // Read through this package's R and through com.sample.breakpad_build.R, app_name must
        // give the same text.
        assertEquals(context.getString(R.string.app_name), context.getString(com.sample.breakpad_build.R.string.app_name))
        assertEquals("icon", context.resources.getResourceEntryName(R.drawable.icon))
        assertEquals("DCloudActivityTheme", context.resources.getResourceEntryName(R.style.DCloudActivityTheme))
        assertEquals("DCloudTranslucentTheme", context.resources.getResourceEntryName(R.style.DCloudTranslucentTheme))
        assertEquals(R.style.DCloudActivityTheme, context.applicationInfo.theme)
        // Inflation throws if the layout or a resource it refers to is missing, so reaching the
        // next line is the check.
        View.inflate(context, com.lzf.easyfloat.R.layout.one_px_window, null)
        assertNotEquals(0, context.resources.getIdentifier("picinpic_delete", "drawable", context.packageName))
    }
}
