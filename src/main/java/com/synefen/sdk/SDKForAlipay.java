/*
 * Wraps the Alipay share SDK behind a lazily created singleton. init or initApi must run first,
 * because it sets the IAPApi and the context that every share method uses. Each share method reads
 * its fields from a JSON object, builds a text, image or web-page media object, wraps it in an
 * APMediaMessage and a SendMessageToZFB.Req, and sends it. Errors, including a missing key, a
 * non-numeric sceneType or an api that was never initialized, are caught and printed. All share
 * methods except shareUrlImage also report them to Bugly.
 */
package com.synefen.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.synefen.sdk.util.PublicUtility;
import com.synefen.sdk.util.SDKTools;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝分享
 */

public class SDKForAlipay {

    /**
     * Stays null until init or initApi succeeds. A share call made before that fails with an
     * exception that the method catches.
     */
    public IAPApi api;
    private Context mContext;

    static SDKForAlipay instance;
    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static SDKForAlipay getInstance() {
        if (instance == null) {
            instance = new SDKForAlipay();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // The app id comes from the ALIPAY_APPID manifest meta-data, with every "ap" substring
        // removed, since String.replace replaces all occurrences. For example, "ap123" becomes
        // "123".
        String appId = SDKTools.getMetaData(mContext, "ALIPAY_APPID").replace("ap", "");
        api = APAPIFactory.createZFBApi(mContext, appId, false);
    }

    public void initApi(Context context, JSONObject jsonData) {
        try {
            mContext = context;
            // The AppID is used verbatim, with no "ap" stripping. mContext is assigned before the
            // lookup, so a missing key leaves the new context paired with the previous api.
            api = APAPIFactory.createZFBApi(mContext,jsonData.getString("AppID"), false);
        }catch ( JSONException e){
                e.printStackTrace();
        }
    }

    public void shareText(JSONObject jsonData)
    {
        try {
            String text = jsonData.getString("text");
            // sceneType arrives as a string and is parsed to an int. A value like "abc" throws
            // NumberFormatException, which the catch handles.
            int sceneType = Integer.parseInt(jsonData.getString("sceneType"));
            // 初始化一个 APTextObject 对象
            APTextObject textObj = new APTextObject();
            textObj.text = text;

            // 用 APTextObject 对象初始化一个 APMediaMessage 对象
            APMediaMessage msg = new APMediaMessage();
            msg.mediaObject = textObj;

            // 构造一个Req
            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = msg;

            // Scene is 1 only when sceneType is 1, and every other integer maps to 0. Unlike the
            // other share methods, this one sets no transaction.
            req.scene = sceneType == 1 ? 1 : 0;

            // 调用api接口发送数据到支付宝
            api.sendReq(req);
        }catch ( Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public void shareUrlImage(JSONObject jsonData)
    {
        try {
            String imageUrl = jsonData.getString("imageUrl");
            int sceneType = Integer.parseInt(jsonData.getString("sceneType"));

            APImageObject imgObj = new APImageObject();
            imgObj.imageUrl = imageUrl;

            APMediaMessage msg = new APMediaMessage();
            msg.mediaObject = imgObj;

            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = msg;
            req.transaction = buildTransaction("image");
            req.scene = sceneType == 1 ? 1 : 0;

            api.sendReq(req);
        } catch ( Exception e){
            e.printStackTrace();
        }
    }

    public void shareImage(JSONObject jsonData)
    {
        try {
            int sceneType = Integer.parseInt(jsonData.getString("sceneType"));

            APImageObject imgObj = new APImageObject();
            // The image is sent as raw bytes that PublicUtility derives from the same JSON, unlike
            // shareUrlImage, which sends only a URL.
            imgObj.imageData = PublicUtility.GetImageData(jsonData);

            APMediaMessage msg = new APMediaMessage();
            msg.mediaObject = imgObj;

            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = msg;
            req.transaction = buildTransaction("image");
            req.scene = sceneType == 1 ? 1 : 0;
            // 调用api接口发送数据到支付宝
            api.sendReq(req);
        } catch ( Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public void shareUrlWithThumbData(JSONObject jsonData)
    {
        try {
            String title = jsonData.getString("title");
            // Callers must use the JSON key exactly as spelled, "wepageUrl".
            String webpageUrl = jsonData.getString("wepageUrl");
            String desc = jsonData.getString("desc");
            int sceneType = Integer.parseInt(jsonData.getString("sceneType"));

            APWebPageObject webPage = new APWebPageObject();
            webPage.webpageUrl = webpageUrl;

            APMediaMessage msg = new APMediaMessage();
            msg.mediaObject = webPage;
            msg.title = title;
            msg.description = desc;

            // If thumbPath is present, the thumbnail comes from the JSON. Otherwise the app icon
            // is scaled to 96x96 with filtering and converted to bytes.
            if(jsonData.has("thumbPath")) {
                msg.thumbData = PublicUtility.GetThumbImageData(jsonData);
            } else {
                Bitmap thumb = Bitmap.createScaledBitmap(PublicUtility.GetAppIcon(mContext), 96, 96, true);
                msg.thumbData = PublicUtility.BitmapToByteArray(thumb, false);
            }

            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = msg;
            req.transaction = buildTransaction("webpage");
            req.scene = sceneType == 1 ? 1 : 0;

            api.sendReq(req);
        } catch ( Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    public void shareUrl(JSONObject jsonData)
    {
        try {
            String title = jsonData.getString("title");
            String webpageUrl = jsonData.getString("wepageUrl");
            // thumbUrl is required, and Alipay receives the thumbnail as a URL rather than as
            // bytes.
            String thumbUrl = jsonData.getString("thumbUrl");
            String desc = jsonData.getString("desc");
            int sceneType = Integer.parseInt(jsonData.getString("sceneType"));

            APWebPageObject webPage = new APWebPageObject();
            webPage.webpageUrl = webpageUrl;

            APMediaMessage msg = new APMediaMessage();
            msg.mediaObject = webPage;
            msg.title = title;   //标题
            msg.description = desc;    //描述
            msg.thumbUrl = thumbUrl;   //缩略图Url


            // 构造一个Req
            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.message = msg;
            req.transaction = buildTransaction("webpage");
            req.scene = sceneType == 1 ? 1 : 0;

            api.sendReq(req);
        } catch ( Exception e){
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private String buildTransaction(final String type) {
        // The tag is the type followed by the current epoch milliseconds, for example
        // "webpage12345". A null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
