package uts.sdk.modules.wrsUtsCustompicinpic

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import io.dcloud.uts.UTSJSONObject

/**
 * The default content of a float window: one line of text at the bottom centre.
 */
open class MiddleBottomTxtView(context: Context) : TextView(context) {
    init {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        setSingleLine(true)
    }

    /**
     * Takes "text" and, where given, the colour strings "textColor" and "backgroundColor".
     */
    fun refreshUI(uiParams: UTSJSONObject) {
        val text = uiParams["text"]
        val textColor = uiParams["textColor"]
        val backgroundColor = uiParams["backgroundColor"]
        if (text != null) {
            setText(text as String)
        }
        if (textColor != null) {
            setTextColor(Color.parseColor(textColor as String))
        }
        if (backgroundColor != null) {
            setBackgroundColor(Color.parseColor(backgroundColor as String))
        }
    }
}
