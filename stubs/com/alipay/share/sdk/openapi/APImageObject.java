/*
 * Stand-in for the Alipay share SDK (the Alipay app is not here): a shared image, by data or by url.
 */
package com.alipay.share.sdk.openapi;

public class APImageObject implements APMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imageUrl;

    @Override
    public String toString() {
        return "image " + (imageData == null ? 0 : imageData.length) + " bytes, imageUrl " + imageUrl;
    }
}
