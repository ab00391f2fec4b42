// Stand-in for the uni-app runtime's WeChat sign-in callback page; the sign-in feature is not rebuilt.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
