/*
 * Manages floating overlay windows, each a FloatView added to the system WindowManager and found
 * again by a numeric tag. showPicInPic builds the window layout params from the JSON params,
 * stores the view in floatViewArray and adds it to the screen. updateFrame, refreshPicInPic,
 * callJS and deletePicInPic look the view up through getFloatView and act on it. Window work runs
 * in blocks posted to the main dispatcher, and those blocks share floatViewArray. Show and delete
 * events go to the handle set by onCallback, so onCallback should come before showPicInPic.
 */
package uts.sdk.modules.wrsUtsCustompicinpic

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.toString
import io.dcloud.uts.toString_number_nullable

open class UTSCustomPicInPic {
    companion object {
        /**
         * This is the system display scale factor, the number of pixels per density-independent
         * pixel. The window sizes in this class are used as raw pixels and are not multiplied by
         * it.
         */
        fun getScreenDensity():Float{
            return Resources.getSystem().displayMetrics.density
        }
        /**
         * Reads the size of the default display in pixels, and returns 0 when there is no app
         * context. getScreenHeight below does the same for the height.
         */
        fun getScreenWidth():Int{
            var context = UTSAndroid.getAppContext()
            if (context != null){
                var point = Point()
                var wManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wManager.defaultDisplay.getSize(point)
                return point.x;
            }else{
                return 0
            }
        }
        fun getScreenHeight():Int{
            var context = UTSAndroid.getAppContext()
            if (context != null){
                var point = Point()
                var wManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wManager.defaultDisplay.getSize(point)
                return point.y;
            }else{
                return 0
            }
        }
        /**
         * Returns true when there is no app context, so callers go on as if the permission were
         * granted.
         */
        fun canDrawOverlays():Boolean{
            var context = UTSAndroid.getAppContext()
            if (context != null){
                return Settings.canDrawOverlays(context)
            }else{
                return true;
            }
        }
        /**
         * Opens the system overlay-permission page for this package. It uses the activity, because
         * starting an activity from a non-activity context would need FLAG_ACTIVITY_NEW_TASK.
         */
        fun goToOpenOverlaysSetting(){
            var context = UTSAndroid.getUniActivity()
            if (context != null){
                var uri = Uri.parse("package:" + context.packageName)
                var intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                context.startActivity(intent)
            }
        }
    } 
    /**
     * Holds every overlay shown and not yet deleted, in the order shown. getFloatView searches it
     * in that order.
     */
    open var floatViewArray: ArrayList<FloatView> = ArrayList()
    /**
     * Receives the onShow and onDelete event objects. Each view's web view gets the value this
     * field holds at the moment that view is shown.
     */
    open var handle: ((UTSJSONObject) -> Unit)? = null
    /**
     * Views already shown keep the handler they were given, so a new callback only reaches views
     * shown after this call.
     */
    open fun onCallback(callback: (UTSJSONObject) -> Unit){
        handle = callback
    }
    /**
     * Default size: width is half the screen width and height is half of that, so a
     * 1080-pixel-wide screen gives 540 by 270. Default position is (10, 60). Any given x, y, width
     * or height replaces its default and is read as an integer.
     */
    open fun showPicInPic(params:UTSJSONObject, callback: (UTSJSONObject) -> Unit){
        UTSAndroid.getDispatcher("main").async {
            var errStr:String? = null;
            var context = UTSAndroid.getAppContext()
            if (context != null){
                var wManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                var wmParams = WindowManager.LayoutParams()
                var width = UTSCustomPicInPic.getScreenWidth() / 2;
                var height = width / 2
                var widthParam = params["width"]
                var heightParam = params["height"]
                var x = params["x"]
                var y = params["y"]
                // 未传入位置时使用的默认位置
                var xfloor = 10
                var yfloor = 60
                if (x != null){
                    xfloor = ("" + x.toString_number_nullable(10)).toInt()
                }
                if (y != null){
                    yfloor = ("" + y.toString_number_nullable(10)).toInt()
                }
                if (widthParam != null){
                    width = ("" + widthParam.toString_number_nullable(10)).toInt()
                }
                if (heightParam != null){
                    height = ("" + heightParam.toString_number_nullable(10)).toInt()
                }
                wmParams.width = width
                wmParams.height = height;
                // 窗口的位置以左上角为原点
                wmParams.x = xfloor
                wmParams.y = yfloor
                // Overlay windows on Android 8.0 and later must use TYPE_APPLICATION_OVERLAY.
                // Older versions use TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // android8.0 起悬浮窗须使用 TYPE_APPLICATION_OVERLAY
                    wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    wmParams.type = WindowManager.LayoutParams.TYPE_PHONE
                }
                wmParams.format = PixelFormat.RGBA_8888 // 设置图片格式，效果为背景透明
                // 设置Window flag  
                wmParams.gravity = Gravity.LEFT or Gravity.TOP
                // FLAG_LAYOUT_IN_SCREEN places x and y against the whole screen. The other two
                // flags let touches outside the window, and key input, go to the app behind it.
                wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or  //不影响后面的事件
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不可聚焦
                var floatView = FloatView(context)
                floatView.tag = params["tag"];
                // When the view asks to be removed, it is deleted like in deletePicInPic, and an
                // onDelete event carrying its tag goes to handle.
                floatView.deleteCallback = { view ->
                    deleteFloatView(view) { _ ->
                        var obj = _uO();
                        obj["opt"] = "onDelete";
                        obj["tag"] = view.tag;
                        handle?.invoke(obj);
                    }
                    
                };
                // The window params and the manager are kept on the view so that updateFrame can
                // change and re-apply them later.
                floatViewArray.add(floatView)
                floatView.windowLayoutParams = wmParams
                floatView.windowManager = wManager
                floatView.responseTouchEvent = true
                floatView.refreshUI(params)
                floatView.getWebView()?.onCallback(handle);
                // Adding an overlay window needs the overlay permission, which canDrawOverlays
                // checks and goToOpenOverlaysSetting requests.
                wManager.addView(floatView, wmParams)
                var animationObj = params["animation"]
                if (animationObj != null){
                    var animation = animationObj as UTSJSONObject
                    // Rotation is in degrees and duration in milliseconds. A missing duration uses
                    // the animator's default.
                    var animateFunc = floatView.animate()
                    if(animation["rotation"] != null){
                        animateFunc.rotation(("" + animation["rotation"].toString_number_nullable(10)).toFloat())
                    }
                    if(animation["duration"] != null){
                        animateFunc.setDuration(("" + animation["duration"].toString_number_nullable(10)).toLong())
                    }
                    animateFunc.start()
                }
            }else{
                errStr = "UTSAndroid.getAppContext() is null";
            }
            // onShow is sent even on failure, with msg holding the error. msg is null on success.
            // The callback always gets an empty object.
            var obj = _uO();
            obj["opt"] = "onShow";
            obj["tag"] = params["tag"];
            obj["msg"] = errStr;
            handle?.invoke(obj);
            callback.invoke(_uO())
        }

    }
    
    /**
     * Only the keys that are present change. The others keep their current values. If the tag is
     * missing or unknown, nothing changes, but the callback is still invoked.
     */
    open fun updateFrame(params:UTSJSONObject, callback: (UTSJSONObject) -> Unit){
        UTSAndroid.getDispatcher("main").async {
            var tag = params["tag"];
            if (tag != null){
                var floatView = getFloatView(("" + tag.toString_number_nullable(10)).toInt());
                if (floatView != null){
                    var windowLayoutParams = floatView.windowLayoutParams
                    var wManager = floatView.windowManager
                    if (windowLayoutParams != null && wManager != null){
                        var x = params["x"]
                        var y = params["y"]
                        var widthParam = params["width"]
                        var heightParam = params["height"]
                        if(x != null){
                            windowLayoutParams.x = ("" + x.toString_number_nullable(10)).toInt()
                        }
                        if(y != null){
                            windowLayoutParams.y = ("" + y.toString_number_nullable(10)).toInt()
                        }
                        if(widthParam != null){
                            windowLayoutParams.width = ("" + widthParam.toString_number_nullable(10)).toInt()
                        }
                        if(heightParam != null){
                            windowLayoutParams.height = ("" + heightParam.toString_number_nullable(10)).toInt()
                        }
                        // Changes to windowLayoutParams take effect only when this is called.
                        wManager.updateViewLayout(floatView, windowLayoutParams)
                        var animationObj = params["animation"]
                        if (animationObj != null){
                            var animation = animationObj as UTSJSONObject
                            var animateFunc = floatView.animate()
                            if(animation["rotation"] != null){
                                animateFunc.rotation(("" + animation["rotation"].toString_number_nullable(10)).toFloat())
                            }
                            if(animation["duration"] != null){
                                animateFunc.setDuration(("" + animation["duration"].toString_number_nullable(10)).toLong())
                            }
                            animateFunc.start()
                        }
                    }
                    
                }
            }
            callback.invoke(_uO())
        }
    }
    
    /**
     * Passes the whole params object to the view's refreshUI. An unknown tag is ignored, and the
     * callback still gets an empty object.
     */
    open fun refreshPicInPic(params:UTSJSONObject, callback: (UTSJSONObject) -> Unit){
        UTSAndroid.getDispatcher("main").async {
            var tag = params["tag"];
            if (tag != null){
                var floatView = getFloatView(("" + tag.toString_number_nullable(10)).toInt());
                if (floatView != null){
                    floatView.refreshUI(params)
                }
            }
            callback.invoke(_uO())
        }
    }
    
    /**
     * The lookup runs on the calling thread, and the removal is posted to the main dispatcher.
     * When no view has this tag, the callback gets an empty object at once.
     */
    open fun deletePicInPic(tag:Int, callback: (UTSJSONObject) -> Unit){
        var floatView = getFloatView(tag);
        if (floatView != null){
            deleteFloatView(floatView, callback)
        }else{
            callback.invoke(_uO())
        }
    }
    /**
     * Removes the view through a WindowManager taken from the app context, not through
     * floatView.windowManager. removeAll drops every entry equal to this view. With no context the
     * view stays in place, and the callback is invoked either way.
     */
    open fun deleteFloatView(floatView:FloatView, callback: (UTSJSONObject) -> Unit){
        UTSAndroid.getDispatcher("main").async {
            var context = UTSAndroid.getAppContext()
            if (context != null){
                var wManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wManager.removeView(floatView)
                floatViewArray.removeAll(arrayListOf(floatView))
            }
            callback.invoke(_uO())
        }
    }
    
    /**
     * Needs both tag and js. The web view's callJS then answers through callback. Otherwise, or
     * when no view with a web view has this tag, callback gets an empty object.
     */
    open fun callJS(params:UTSJSONObject, callback: (UTSJSONObject) -> Unit){
        UTSAndroid.getDispatcher("main").async {
            var tag = params["tag"]
            var js = params["js"]
            if (tag != null && js != null){
                var floatView = getFloatView(("" + tag.toString_number_nullable(10)).toInt());
                if (floatView?.getWebView() != null){
                    floatView.getWebView()?.callJS("" + js.toString(10), callback);
                }else{
                    callback.invoke(_uO())
                }
            }else{
                callback.invoke(_uO())
            }
        }
        
    }
    
    /**
     * Searches in a straight line and returns the first view whose tag, read as an integer, equals
     * tag. With duplicate tags, the earliest view shown wins. Returns null for an empty list or no
     * match.
     */
    open fun getFloatView(tag:Int):FloatView? {
        var count = floatViewArray.count();
        if (count > 0){
            for (i in 0 until (count)){
                var floatView = floatViewArray[i]
                var viewTag = floatView.tag
                if (viewTag != null && ("" + viewTag.toString_number_nullable(10)).toInt() == tag){
                    return floatView
                }
            }
        }
        return null
        
    }
    
}
