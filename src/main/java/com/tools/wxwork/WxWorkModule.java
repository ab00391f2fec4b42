/*
 * A uni-app native module that passes script calls to the IWWAPI SDK for app authorisation and
 * sharing. registerApp must run first: it stores appId, agentId and schema in instance fields and
 * creates the static mIWWAPI, which every other method reads. Results go back to script through
 * sendMessage, which wraps status, code, msg, eventType and an optional result, and keeps the
 * callback alive so it can fire more than once. auth uses this to report an init event and then
 * the authorisation outcome. The text, file, image, video and link shares never call their
 * callback; only shareMiniProgram reports a response.
 */
package com.tools.wxwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWMediaFile;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMiniProgram;
import com.tencent.wework.api.model.WWMediaText;
import com.tencent.wework.api.model.WWMediaVideo;
import com.tencent.wework.api.model.WWSimpleRespMessage;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WxWorkModule extends UniModule {
    private static final String TAG = "WxWorkModule";

    /**
     * Static, so it is shared by every module instance. appId, agentId and schema are per
     * instance, so a module that never called registerApp sends empty ids through a shared API.
     */
    public static IWWAPI mIWWAPI;
    private String appId = "";
    private String agentId = "";
    private String schema = "";

    /**
     * invokeAndKeepAlive, unlike a one-shot invoke, lets the same callback receive later events
     * such as the asynchronous auth result.
     */
    public void sendMessage(UniJSCallback callback, boolean success, int code, String msg, String type) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", success);
            result.put("code", code);
            result.put("msg", msg);
            result.put("eventType", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invokeAndKeepAlive(result);
    }

    public void sendMessage(UniJSCallback callback, boolean success, int code, String msg, String type, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", success);
            result.put("code", code);
            result.put("msg", msg);
            result.put("eventType", type);

            result.put("result", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invokeAndKeepAlive(result);
    }

    /**
     * Any option that is missing comes back as null from getString and is stored as such.
     */
    @UniJSMethod(uiThread = true)
    public void registerApp(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        appId = options.getString("appId");
        agentId = options.getString("agentId");
        schema = options.getString("schema");

        mIWWAPI = WWAPIFactory.createWWAPI(context);
        mIWWAPI.registerApp(schema);
        sendMessage(callback, true, 0, "onSuccess", "onSuccess");
    }


    /**
     * Synchronous: the boolean goes straight back to script. A call made before registerApp
     * dereferences a null mIWWAPI.
     */
    @UniJSMethod(uiThread = false)
    public boolean isAppInstalled() {
        return mIWWAPI.isWWAppInstalled();
    }

    @UniJSMethod(uiThread = true)
    public void auth(JSONObject options, UniJSCallback callback) {
        String state = options.getString("state");


        WWAuthMessage.Req req = new WWAuthMessage.Req();

        req.sch = schema;
        req.appId = appId;
        req.agentId = agentId;
        req.state = state;
        // The handler reacts only to WWAuthMessage.Resp. An errCode of 0 gives eventType
        // "onSuccess"; any other gives "onFailure" with that code. In both cases the result object
        // carries the returned code and state.
        mIWWAPI.sendMessage(req, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage baseResp) {
                if (baseResp instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseResp;
                    String code = resp.code;
                    String state = resp.state;
                    boolean success;
                    String msgType;
                    if (resp.errCode == 0) {
                        success = true;
                        msgType = "onSuccess";
                    } else {
                        success = false;
                        msgType = "onFailure";
                    }
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    data.put("state", state);
                    sendMessage(callback, success, resp.errCode, resp.errMsg, msgType, data);

                }
            }
        });

        // Sent once the request has been dispatched, whatever the response, so script sees
        // "onInit" separately from the auth outcome event.
        sendMessage(callback, true, 0, "onInitSdk", "onInit");
    }

    /**
     * Fire and forget: no response handler is passed, and callback is never invoked.
     */
    @UniJSMethod(uiThread = true)
    public void shareText(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        String text = options.getString("content");

// 文本消息
        WWMediaText textMedia = new WWMediaText(text);
        textMedia.appPkg = context.getPackageName();
        textMedia.appName = context.getApplicationInfo().name;
        textMedia.appId = appId;
        textMedia.agentId = agentId;
// 发送消息
        mIWWAPI.sendMessage(textMedia);
    }

    /**
     * path is passed to the SDK as given; the file is not opened or checked here.
     */
    @UniJSMethod(uiThread = true)
    public void shareFile(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        String filename = options.getString("filename");
        String path = options.getString("path");

// 文件消息
        WWMediaFile fileMedia = new WWMediaFile();
        fileMedia.fileName = filename;
        fileMedia.filePath = path; // sdcard文件路径，请开发者指定一个有效路径
        fileMedia.appPkg = context.getPackageName();
        fileMedia.appName = context.getApplicationInfo().name;
        fileMedia.appId = appId;
        fileMedia.agentId = agentId;
// 发送消息
        mIWWAPI.sendMessage(fileMedia);
    }

    @UniJSMethod(uiThread = true)
    public void shareImage(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        String filename = options.getString("filename");
        String path = options.getString("path");
// 图片消息
        WWMediaImage imageMedia = new WWMediaImage();
        imageMedia.fileName = filename;
        imageMedia.filePath = path; // sdcard图片的路径，请开发者指定一个有效路径
        imageMedia.appPkg = context.getPackageName();
        imageMedia.appName = context.getApplicationInfo().name;
        imageMedia.appId = appId;
        imageMedia.agentId = agentId;

// 发送消息
        mIWWAPI.sendMessage(imageMedia);
    }

    @UniJSMethod(uiThread = true)
    public void shareVideo(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        String filename = options.getString("filename");
        String path = options.getString("path");
// 视频消息
        WWMediaVideo videoMedia = new WWMediaVideo();
        videoMedia.fileName = filename;
        videoMedia.filePath = path; // sdcard视频的路径，请开发者指定一个有效路径
        videoMedia.appPkg = context.getPackageName();
        videoMedia.appName = context.getApplicationInfo().name;
        videoMedia.appId = appId;
        videoMedia.agentId = agentId;

// 发送消息
        mIWWAPI.sendMessage(videoMedia);
    }

    /**
     * The value of "path" becomes thumbUrl as is, and is not read as a file here.
     */
    @UniJSMethod(uiThread = true)
    public void shareLink(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        String title = options.getString("title");
        String description = options.getString("desc");
        String webpageUrl = options.getString("url");
        String iconFile = options.getString("path");

// 链接消息
        WWMediaLink jumpurlMedia = new WWMediaLink();
        jumpurlMedia.thumbUrl = iconFile;
        jumpurlMedia.webpageUrl = webpageUrl;
        jumpurlMedia.title = title;
        jumpurlMedia.description = description;
        jumpurlMedia.appPkg = context.getPackageName();
        jumpurlMedia.appName = context.getApplicationInfo().name;
        jumpurlMedia.appId = appId;
        jumpurlMedia.agentId = agentId;

// 发送消息
        mIWWAPI.sendMessage(jumpurlMedia);
    }

    @UniJSMethod(uiThread = true)
    public void shareMiniProgram(JSONObject options, UniJSCallback callback) {
        Context context = this.mUniSDKInstance.getContext();
        String username = options.getString("userName");
        String description = options.getString("desc");
        String title = options.getString("title");
        String iconFile = options.getString("image");
        String path = options.getString("path");

// 小程序消息
        WWMediaMiniProgram miniProgramMedia = new WWMediaMiniProgram();
        miniProgramMedia.appPkg = context.getPackageName();
        miniProgramMedia.appName = context.getApplicationInfo().name;
        miniProgramMedia.appId = appId;
        miniProgramMedia.agentId = agentId;
        miniProgramMedia.schema = schema;
        // Appends "@app" to the supplied name; for example, "abc" becomes "abc@app".
        miniProgramMedia.username = String.format("%s@%s", username, "app");
        miniProgramMedia.description = description;
        miniProgramMedia.path = path;
        // When an image path is given, the file is decoded to a bitmap and re-encoded as JPEG at
        // quality 0, the strongest compression, into hdImageData. A file that cannot be opened
        // raises a RuntimeException wrapping the IOException, and the message is never sent.
        if (!TextUtils.isEmpty(iconFile)) {
            BufferedInputStream is = null;
            try {
                File file = new File(iconFile);

                is = new BufferedInputStream(new FileInputStream(file));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            Bitmap bmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 0, output);
            miniProgramMedia.hdImageData = output.toByteArray();
        }
        miniProgramMedia.title = title;

// 发送消息
        mIWWAPI.sendMessage(miniProgramMedia, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage baseResp) {
                if (baseResp instanceof WWSimpleRespMessage) {
                    WWSimpleRespMessage resp = (WWSimpleRespMessage) baseResp;
                    int errcode = resp.errCode;                   // 错误码
                    String msg = resp.errMsg;
                    boolean success;
                    String msgType;
                    if (resp.errCode == 0) {
                        success = true;
                        msgType = "onSuccess";
                    } else {
                        success = false;
                        msgType = "onFailure";
                    }

                    sendMessage(callback, success, errcode, msg, msgType);
                }
            }
        });

    }
}
