package com.synefen.sdk.wxapi;

/**
 * 微信支付的回调，与WXEntryActivity一样交给SDKForWechat
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
