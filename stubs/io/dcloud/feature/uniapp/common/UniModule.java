// Stand-in for the uni-app runtime's native module base, a host program not served here.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    /** Set by the runtime when it loads the module. */
    public UniSDKInstance mUniSDKInstance;
}
