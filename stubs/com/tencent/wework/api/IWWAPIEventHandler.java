// Stand-in for the WeWork SDK, which no registry here serves: only what WxWorkModule calls.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(BaseMessage resp);
}
