/*
 * Stand-in for the Alipay share SDK (the Alipay app is not here): the api that SDKForAlipay sends its
 * share requests to.
 */
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean sendReq(SendMessageToZFB.Req req);
}
