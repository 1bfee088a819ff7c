/*
 * Tests WeChat login, payment, sharing and callbacks, and Alipay and XianLiao sharing, as driven
 * through MainSdkActivity. For WeChat, recordWechat swaps SDKForWechat's api for a proxy, so every
 * request the activity builds is captured in requests and its fields can be checked. Alipay and
 * XianLiao calls are checked through the lines they log under the tags APAPI and SGAPI, which
 * logs() reads and then clears. Each test must call launch() before recordWechat() or image(),
 * since both use the activity.
 */
package com.synefen.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.synefen.sdk.wxapi.WXEntryActivity;
import com.synefen.sdk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SdkTestBase {
    /**
     * Holds, in call order, the first argument of every sendReq or handleIntent call the proxy
     * receives.
     */
    private final List<Object> requests = new ArrayList<Object>();
    /**
     * Returned by the proxy's isWXAppInstalled; it stays true here, so calls get past any
     * installed check.
     */
    private boolean wechatInstalled = true;

    /** An IWXAPI that records what it is given, handed in as WeChat's api. */
    private void recordWechat() {
        // Only sendReq, handleIntent and isWXAppInstalled are answered on purpose. Any other
        // method returns 0 for int and false for boolean, because returning null from a proxy for
        // a primitive return type throws NullPointerException.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq") || method.getName().equals("handleIntent")) {
                        requests.add(args[0]);
                        return true;
                    }
                    return method.getName().equals("isWXAppInstalled") ? wechatInstalled
                            : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        // Passing the proxy to init makes it the api that SDKForWechat's later calls use.
        SDKForWechat.getInstance().init(activity, api);
    }

    private SendMessageToWX.Req lastShare() {
        return (SendMessageToWX.Req) requests.get(requests.size() - 1);
    }

    /**
     * Writes a 300×200 PNG to share.png in the cache folder and returns its path; each call
     * overwrites the same file.
     */
    private String image() throws Exception {
        File file = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Returns the messages logged under the tag, then clears every log, so the next read starts
     * empty.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void wechatSetUpAndLogin() {
        launch(null);
        // InitWechat creates a real api object, which is kept to compare against below.
        activity.InitWechat("wx123");
        IWXAPI real = SDKForWechat.getInstance().api;
        assertNotNull(real);
        // With the real api, no WeChat client is reported under Robolectric, so a toast is shown;
        // idle() runs the posted work before the toast is read.
        activity.loginWechat();
        idle();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        // initApp without an AppID keeps the existing api, while one with an AppID replaces it.
        activity.initApp("{\"shareApp\":\"Wechat\"}");
        assertSame(real, SDKForWechat.getInstance().api);
        activity.initApp("{\"shareApp\":\"Wechat\",\"AppID\":\"wx9\"}");
        assertNotSame(real, SDKForWechat.getInstance().api);

        recordWechat();
        activity.loginWechat();
        // With the proxy in place, login sends a SendAuth.Req whose scope is snsapi_userinfo and
        // whose state is "login".
        SendAuth.Req auth = (SendAuth.Req) requests.get(0);
        assertEquals("snsapi_userinfo", auth.scope);
        assertEquals("login", auth.state);
    }

    @Test
    public void wechatRechargeBuildsThePayRequest() {
        launch(null);
        recordWechat();
        String order = "\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\"";
        // An order without sign sends no request at all; with sign, the JSON fields map onto
        // PayReq, e.g. prepayid onto prepayId and package onto packageValue.
        activity.wechatRecharge("{" + order + "}");
        assertEquals(List.of(), requests);
        activity.wechatRecharge("{" + order + ",\"sign\":\"s\"}");
        PayReq pay = (PayReq) requests.get(0);
        assertEquals("wx1", pay.appId);
        assertEquals("pp", pay.prepayId);
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals("s", pay.sign);
    }

    @Test
    public void wechatSharesTakeTheirFieldsFromTheInput() throws Exception {
        launch(null);
        recordWechat();
        // sceneType "0" gives WXSceneSession and "1" gives WXSceneTimeline; shareText with no
        // shareApp goes to WeChat too.
        activity.shareTextToWechat("{\"title\":\"t\",\"sceneType\":\"0\",\"content\":\"hello\"}");
        assertEquals("hello", ((WXTextObject) lastShare().message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastShare().scene);
        activity.shareText("{\"title\":\"t\",\"sceneType\":\"1\",\"content\":\"again\"}");
        assertEquals("again", ((WXTextObject) lastShare().message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastShare().scene);

        activity.shareUrlToWechat("{\"title\":\"t\",\"sceneType\":\"0\",\"url\":\"https://a.example\",\"content\":\"d\"}");
        assertEquals("https://a.example", ((WXWebpageObject) lastShare().message.mediaObject).webpageUrl);
        // A URL share without thumbnailPath still carries thumbnail bytes.
        assertTrue(lastShare().message.thumbData.length > 0);
        activity.shareUrl("{\"title\":\"t\",\"sceneType\":\"0\",\"url\":\"https://b.example\",\"content\":\"d\",\"thumbnailPath\":\"" + image() + "\"}");
        assertEquals("https://b.example", ((WXWebpageObject) lastShare().message.mediaObject).webpageUrl);

        String img = image();
        activity.shareImageToWechat("{\"sceneType\":\"0\",\"img\":\"" + img + "\"}");
        // The image object carries the file's exact bytes, and a separate thumbnail is also set.
        assertArrayEquals(Files.readAllBytes(new File(img).toPath()), ((WXImageObject) lastShare().message.mediaObject).imageData);
        assertTrue(lastShare().message.thumbData.length > 0);
        activity.shareImage("{\"sceneType\":\"1\",\"img\":\"" + img + "\"}");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastShare().scene);

        // With sceneType "00" the mini program share is sent to WXSceneTimeline, as the check
        // below asserts.
        activity.shareMiniProgram("{\"sceneType\":\"00\",\"title\":\"t\",\"desc\":\"d\",\"webpageUrl\":\"https://w.example\","
                + "\"userName\":\"gh_1\",\"path\":\"/room?id=7\",\"img\":\"" + img + "\"}");
        WXMiniProgramObject mini = (WXMiniProgramObject) lastShare().message.mediaObject;
        assertEquals("gh_1", mini.userName);
        assertEquals("/room?id=7", mini.path);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastShare().scene);

        // A non-numeric sceneType, a URL share with no url, and input that is not JSON each send
        // nothing, so the count is unchanged.
        int sent = requests.size();
        activity.shareTextToWechat("{\"title\":\"t\",\"sceneType\":\"zero\",\"content\":\"hello\"}");
        activity.shareUrlToWechat("{\"title\":\"t\",\"sceneType\":\"0\",\"content\":\"d\"}");
        activity.shareImageToWechat("not json");
        assertEquals(sent, requests.size());
    }

    @Test
    public void wechatAnswersReachUnity() throws Exception {
        launch(null);
        recordWechat();
        // Setting up each entry activity calls handleIntent once, making the two requests counted
        // below, and each activity finishes right away.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
        assertEquals(2, requests.size());
        sent();

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.state = "login";
        auth.code = "code1";
        // The same response object is reused: with errCode 0 the code becomes the token, and after
        // the cancel code the result is -2 and the token is empty even though code is still set.
        entry.onResp(auth);
        auth.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(auth);
        List<String> messages = sent();
        assertEquals("OnLoginWechatResult {\"result\":0,\"token\":\"code1\"}", messages.get(0));
        assertEquals("OnLoginWechatResult {\"result\":-2,\"token\":\"\"}", messages.get(1));

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.transaction = "text1";
        entry.onResp(share);
        // A PayResp is reported under the same onSendMessageToWXResp event name as a share
        // response, with its errCode.
        PayResp pay = new PayResp();
        pay.errCode = -1;
        entry.onResp(pay);
        LaunchFromWX.Req launch = new LaunchFromWX.Req();
        launch.messageExt = "room=7";
        // A launch request from WeChat is passed on as onSendMessageToWXReq carrying its
        // messageExt.
        entry.onReq(launch);
        messages = sent();
        assertEquals("text1", event(messages.get(0), "onSendMessageToWXResp").getString("transaction"));
        assertEquals(-1, event(messages.get(1), "onSendMessageToWXResp").getInt("errCode"));
        assertEquals("room=7", event(messages.get(2), "onSendMessageToWXReq").getString("messageExt"));
    }

    @Test
    public void alipaySharesReachItsApi() throws Exception {
        launch(null);
        String img = image();
        ShadowLog.clear();
        // Seven calls are made below but six lines are expected: the last shareText, whose
        // sceneType "one" is not numeric, logs nothing.
        activity.initApp("{\"shareApp\":\"Alipay\",\"AppID\":\"2021\"}");
        activity.shareText("{\"shareApp\":\"Alipay\",\"text\":\"hi\",\"sceneType\":\"1\"}");
        activity.shareImage("{\"shareApp\":\"Alipay\",\"sceneType\":\"0\",\"img\":\"" + img + "\"}");
        activity.shareImage("{\"shareApp\":\"Alipay\",\"sceneType\":\"0\",\"imageUrl\":\"https://i.example/a.png\"}");
        // The URL key is spelled wepageUrl in this input.
        activity.shareUrl("{\"shareApp\":\"Alipay\",\"title\":\"t\",\"wepageUrl\":\"https://w.example\",\"thumbUrl\":\"https://i.example/t.png\","
                + "\"desc\":\"d\",\"sceneType\":\"0\"}");
        activity.shareUrl("{\"shareApp\":\"Alipay\",\"title\":\"t\",\"wepageUrl\":\"https://w.example\",\"desc\":\"d\",\"sceneType\":\"0\"}");
        activity.shareText("{\"shareApp\":\"Alipay\",\"text\":\"hi\",\"sceneType\":\"one\"}");
        List<String> logs = logs("APAPI");
        assertEquals(6, logs.size());
        assertEquals("createZFBApi 2021", logs.get(0));
        assertTrue(logs.get(1), logs.get(1).startsWith("sendReq SendMessageToZFB text hi,") && logs.get(1).contains("scene 1"));
        // A file image is sent as bytes with no imageUrl, while a URL image is sent as zero bytes
        // plus the URL.
        assertTrue(logs.get(2), logs.get(2).contains("image " + new File(img).length() + " bytes, imageUrl null"));
        assertTrue(logs.get(3), logs.get(3).contains("image 0 bytes, imageUrl https://i.example/a.png"));
        assertTrue(logs.get(4), logs.get(4).contains("webpage https://w.example, title t, description d, thumbData 0 bytes, thumbUrl https://i.example/t.png"));
        // Without thumbUrl the request logs thumbUrl null and does not log an empty thumbData.
        assertTrue(logs.get(5), logs.get(5).contains("thumbUrl null") && !logs.get(5).contains("thumbData 0 bytes"));
    }

    @Test
    public void xianLiaoLoginAndSharesReachItsApi() throws Exception {
        launch(null);
        String img = image();
        ShadowLog.clear();
        activity.initApp("{\"shareApp\":\"XianLiao\",\"AppID\":\"xl1\"}");
        // Login is sent as SendAuth with state "none".
        activity.loginApp("{\"shareApp\":\"XianLiao\"}");
        activity.shareText("{\"shareApp\":\"XianLiao\",\"text\":\"hi\"}");
        activity.shareImage("{\"shareApp\":\"XianLiao\",\"img\":\"" + img + "\"}");
        activity.shareUrl("{\"shareApp\":\"XianLiao\",\"title\":\"Join\",\"roomId\":\"7\",\"roomToken\":\"tk\","
                + "\"androidDownloadUrl\":\"https://d.example/a\",\"iOSDownloadUrl\":\"https://d.example/i\"}");
        // The share that lacks roomId and the plain URL share log nothing: seven calls produce
        // five lines, and only the room share appears as the fifth.
        activity.shareUrl("{\"shareApp\":\"XianLiao\",\"title\":\"Join\",\"roomToken\":\"tk\"}");
        activity.shareUrl("{\"shareApp\":\"XianLiao\",\"title\":\"Plain\",\"url\":\"https://u.example\"}");
        List<String> logs = logs("SGAPI");
        assertEquals(5, logs.size());
        assertEquals("createSGAPI xl1", logs.get(0));
        assertEquals("sendReq SendAuth state none", logs.get(1));
        assertTrue(logs.get(2), logs.get(2).contains("text hi,") && logs.get(2).contains("transaction t_text"));
        assertTrue(logs.get(3), logs.get(3).contains("image " + new File(img).length() + " bytes"));
        // A room share is sent as a game share with the room id and token, under transaction
        // t_game.
        assertTrue(logs.get(4), logs.get(4).contains("game room 7, roomToken tk") && logs.get(4).contains("title Join")
                && logs.get(4).contains("transaction t_game"));
    }
}
