/*
 * Stand-in for the Alipay share SDK (the Alipay app is not here): shared text.
 */
package com.alipay.share.sdk.openapi;

public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;

    @Override
    public String toString() {
        return "text " + text;
    }
}
