/*
 * Receives intents from WeChat and passes them through the shared SDKForWechat api to this
 * activity's onReq and onResp, which forward to SDKForWechat, then closes at once.
 * WXPayEntryActivity extends this class, so payment results take the same route.
 */
package com.synefen.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.synefen.sdk.SDKForWechat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录、分享的回调和从微信启动的请求，交给SDKForWechat
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 微信未初始化时没有可处理的回调
        if (SDKForWechat.getInstance().api != null) {
            SDKForWechat.getInstance().api.handleIntent(getIntent(), this);
        }
        // finish runs whether or not an intent was handled, so this screen never stays open.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        SDKForWechat.getInstance().onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        SDKForWechat.getInstance().onResp(resp);
    }
}
