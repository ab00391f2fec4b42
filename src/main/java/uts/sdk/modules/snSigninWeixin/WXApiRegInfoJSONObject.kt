/*
 * JSON shape read by registerAppByJs; appId must be set before reading.
 */
package uts.sdk.modules.snSigninWeixin

import io.dcloud.uts.UTSJSONObject

open class WXApiRegInfoJSONObject : UTSJSONObject() {
    lateinit var appId:String

    var universalLink:String? = null
}
