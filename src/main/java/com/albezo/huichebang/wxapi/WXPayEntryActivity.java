package com.albezo.huichebang.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * @description 微信支付完成回调页，(即AndroidManifest.xml中配置的:WXPayEntryActivity类入口)
 */

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
