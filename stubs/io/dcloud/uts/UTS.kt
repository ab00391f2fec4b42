// Stand-in for the uni-app runtime's UTS support (io.dcloud.uts), a host program not served here:
// only the members that the project's modules call.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** A JS object handed to or from a module: obj["key"] reads and writes its fields. */
open class UTSJSONObject {
    private val fields = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = fields[key]

    operator fun set(key: String, value: Any?) {
        fields[key] = value
    }

    fun toMap(): Map<String, Any?> = fields

    override fun toString() = fields.toString()
}

fun _uO() = UTSJSONObject()

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
}

/** A JS function handed to a module; fnJS caches the module's Kotlin wrapper of it. */
class UTSCallback(private val fn: (Any?) -> Unit) {
    var fnJS: Any? = null

    fun invoke(arg: Any?) = fn(arg)
}

class UTSDispatcher(private val handler: Handler) {
    fun async(block: () -> Unit) {
        handler.post(block)
    }
}

/** The host hands in the current activity with setUniActivity; the app context is its application. */
object UTSAndroid {
    private var activity: Activity? = null

    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    fun getUniActivity(): Activity? = activity

    fun getAppContext(): Context? = activity?.applicationContext

    /** Only "main" is used: the block runs on the main looper. */
    fun getDispatcher(name: String) = UTSDispatcher(Handler(Looper.getMainLooper()))
}

/** A number as JavaScript writes it in that radix (12.0 gives "12"); anything else as its own text. */
fun Any?.toString(radix: Number): String {
    if (this !is Number || (this is Double || this is Float) && toDouble() % 1.0 != 0.0) {
        return this.toString()
    }
    return java.lang.Long.toString(toLong(), radix.toInt())
}

fun Any?.toString_number_nullable(radix: Number) = toString(radix)
