/*
 * Builds a draggable floating panel. initUI creates the inner view chosen by viewType, a
 * MiddleBottomTxtView or a MyWebView, plus a delete icon in the top-left corner. refreshUI
 * forwards later settings to that inner view. Whoever adds the panel to a window must set
 * windowManager and windowLayoutParams and turn on responseTouchEvent; only then do touch moves
 * and setPositionOffset shift the window. Each touch reaches the children first and is then used
 * for dragging, and the corners are clipped to an 8-pixel radius from construction.
 */
package uts.sdk.modules.wrsUtsCustompicinpic

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toString

open class FloatView  : RelativeLayout {
    /**
     * Last raw screen position seen during a drag, updated on each down and move event.
     */
    var x: Int = 0;
    var y: Int = 0;
    var windowLayoutParams: WindowManager.LayoutParams? = null
    var windowManager: WindowManager? = null

    /**
     * Dragging and setPositionOffset do nothing until this is true.
     */
    var responseTouchEvent: Boolean = false

    var contentView:View? = null
    var deleteView:ImageView? = null

    /**
     * initUI builds the children once; later calls leave the layout unchanged.
     */
    var hasInitUI = false
    /**
     * Used when params carry no viewType; any value other than the two known types leaves
     * contentView null.
     */
    var viewType = "middle_bottom_txt"

    /**
     * Called with this panel when the delete icon is tapped; this class itself removes nothing.
     */
    var deleteCallback:((FloatView) -> Unit)? = null

    constructor(
        context: Context
    ) : super(context) {
        setBorderCorner(8F)
    }
    fun setBorderCorner(corner: Float){
        setClipToOutline(true)
        // Rounds the outline over the full view bounds; with clipping on, children drawn past the
        // rounded corners are cut off.
        outlineProvider = UTSViewOutlineProvider().apply {
            this.getOutlineCallback = { view,outline->
                if (view != null && outline != null) {
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        corner
                    )
                }
            }
        }
    }

    fun refreshUI(params : UTSJSONObject){
        // initUI runs first so the inner view exists before uiParams is forwarded to it.
        initUI(params);
        // deleteBtn and uiParams are both optional, but each must be a UTSJSONObject or its cast
        // throws.
        val deleteBtn = params["deleteBtn"];
        if (deleteBtn != null){
            refreshDeleteUI(deleteBtn as UTSJSONObject);
        }
        val uiParams = params["uiParams"];
        if (uiParams != null){
            val uiParams = uiParams as UTSJSONObject;
            if (this.contentView != null){
                if (viewType == "middle_bottom_txt"){
                    (this.contentView as MiddleBottomTxtView ).refreshUI(uiParams);
                }else if(viewType == "webView"){
                    (this.contentView as MyWebView ).refreshUI(uiParams);
                }
            }
        }
    }

    fun refreshDeleteUI(params : UTSJSONObject){
        if (this.deleteView != null){
            val visibility = params["visibility"];
            if (visibility != null){
                // A missing key leaves the icon as it is; GONE also frees its layout space.
                val visibility = visibility as Boolean;
                if (visibility) {
                    this.deleteView!!.setVisibility(View.VISIBLE);
                }else{
                    this.deleteView!!.setVisibility(View.GONE);
                }
            }
        }
    }

    fun getWebView():MyWebView?{
        if (this.contentView != null && this.contentView is MyWebView){
            return this.contentView as MyWebView;
        }
        return null;
    }
    fun initUI(params : UTSJSONObject){

        if (!hasInitUI){
            hasInitUI = true;
            // Only the first initUI call reads viewType, so changing it later has no effect.
            val viewTypeParams = params["viewType"];
            if (viewTypeParams != null){
                this.viewType = ""+viewTypeParams.toString(10);
            }

            if (this.viewType == "middle_bottom_txt"){
                this.contentView = MiddleBottomTxtView(context);
            }else if(this.viewType == "webView"){
                this.contentView = MyWebView(context);
            }

            if (this.contentView != null){
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                )
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                addView(this.contentView ,layoutParams )

            }

            this.deleteView = ImageView(context);
            // When this yields null the icon stays blank but is still added and clickable.
            val id = getIconId("drawable","picinpic_delete");
            if (id != null){
                deleteView!!.setImageResource(id);
            }
            val listener = UTSOnClickListener()
            // deleteCallback is read at click time, so it may be set after initUI.
            listener.callback = { _ ->
                if (deleteCallback != null){
                    deleteCallback!!(this@FloatView);
                }
            }
            deleteView!!.setOnClickListener(listener);


            // A fixed 100 by 50 pixel box, inset 5 pixels from the left and 10 from the top; it is
            // added after the inner view, so it draws on top of it.
            val deleteParams = RelativeLayout.LayoutParams(
                100,
                50,
            )
            deleteParams.leftMargin = 5;
            deleteParams.topMargin = 10;
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            addView(this.deleteView ,deleteParams )

        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // super runs first so children such as the web view and delete icon still get the event;
        // dragging never changes the returned result.
        val result = super.dispatchTouchEvent(ev)
        processTouchEvent(ev)
        return result
    }

    /**
     * Moves the window by a relative amount, for example an x of 40 with an offset of -15 becomes
     * 25, under the same guards as dragging.
     */
    fun setPositionOffset( offsetX: Int,  offsetY: Int) {
        if (this.windowLayoutParams != null && this.windowManager != null && responseTouchEvent){
            this.windowLayoutParams!!.x = this.windowLayoutParams!!.x + offsetX;
            this.windowLayoutParams!!.y = this.windowLayoutParams!!.y + offsetY;
            this.windowManager!!.updateViewLayout(this,this.windowLayoutParams)
        }
    }

    fun processTouchEvent(event: MotionEvent) {
        val action = event.action
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        if (this.windowLayoutParams != null && this.windowManager != null && responseTouchEvent){
            // Up and cancel events are ignored; x and y keep their values until the next down.
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    x = rawX;
                    y = rawY;
                }
                MotionEvent.ACTION_MOVE -> {
                    // Each delta is taken from the previous event, not from the drag start: raw x
                    // going 200, 230, 245 shifts the window by 30 and then by 15.
                    val currentMoveX = rawX - x;
                    val currentMoveY = rawY - y;
                    x = rawX;
                    y = rawY;
                    this.windowLayoutParams!!.x = this.windowLayoutParams!!.x + currentMoveX;
                    this.windowLayoutParams!!.y = this.windowLayoutParams!!.y + currentMoveY;
                    this.windowManager!!.updateViewLayout(this,this.windowLayoutParams)
                }
            }
        }
    }
}
