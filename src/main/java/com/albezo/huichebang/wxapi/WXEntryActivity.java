/*
 * Adds no members, so all behavior is inherited from AbsWXCallbackActivity.
 */
package com.albezo.huichebang.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
