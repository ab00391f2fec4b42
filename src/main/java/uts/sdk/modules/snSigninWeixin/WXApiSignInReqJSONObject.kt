/*
 * JSON shape read by wxLoginByJs; both fields must be set first.
 */
package uts.sdk.modules.snSigninWeixin

import io.dcloud.uts.UTSJSONObject

open class WXApiSignInReqJSONObject : UTSJSONObject() {
    lateinit var scope:String
    lateinit var state:String
}
