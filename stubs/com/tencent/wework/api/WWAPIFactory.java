// Stand-in for the WeWork SDK, which no registry here serves: only what WxWorkModule calls.
package com.tencent.wework.api;

import android.content.Context;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI(context.getApplicationContext());
    }
}
