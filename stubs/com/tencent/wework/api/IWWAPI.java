// Stand-in for the WeWork SDK, which no registry here serves: only what WxWorkModule calls.
package com.tencent.wework.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWSimpleRespMessage;

/**
 * Talks to the WeWork app through Intents: a message goes to WeWork's package as an Intent whose
 * action is the message's class name and whose extras are its fields. WeWork answers with a
 * broadcast whose action is the registered schema and whose extras are the answer's fields.
 */
public class IWWAPI {
    public static final String WEWORK_PACKAGE = "com.tencent.wework";

    private final Context context;
    private BaseMessage request;
    private IWWAPIEventHandler handler;

    IWWAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String schema) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent answer) {
                handleAnswer(answer);
            }
        }, new IntentFilter(schema), Context.RECEIVER_EXPORTED);
        return true;
    }

    public boolean isWWAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendMessage(BaseMessage msg) {
        Intent intent = new Intent(msg.getClass().getName()).setPackage(WEWORK_PACKAGE);
        intent.putExtras(msg.toBundle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** The handler waits for WeWork's answer to this message. */
    public boolean sendMessage(BaseMessage msg, IWWAPIEventHandler handler) {
        request = msg;
        this.handler = handler;
        return sendMessage(msg);
    }

    private void handleAnswer(Intent answer) {
        if (handler == null) {
            return;
        }
        BaseMessage resp = request instanceof WWAuthMessage.Req ? new WWAuthMessage.Resp() : new WWSimpleRespMessage();
        resp.fromBundle(answer.getExtras());
        IWWAPIEventHandler waiting = handler;
        handler = null;
        waiting.handleResp(resp);
    }
}
