package com.albezo.huichebang

import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import io.dcloud.uts.UTSJSONObject
import org.robolectric.Shadows.shadowOf

/** The options object that the uni-app runtime hands a module. */
fun obj(vararg fields: Pair<String, Any?>) = UTSJSONObject().apply { fields.forEach { (key, value) -> this[key] = value } }

/** Runs what was posted to the main looper, as Android would. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The views that are now windows of the window manager. */
fun windows(): List<View> = WindowManagerGlobal.getInstance().viewRootNames.map { WindowManagerGlobal.getInstance().getRootView(it) }
