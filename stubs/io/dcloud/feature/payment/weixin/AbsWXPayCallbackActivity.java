// Stand-in for the uni-app runtime's WeChat payment callback page; the payment feature is not
// rebuilt and reports nothing as paid.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
