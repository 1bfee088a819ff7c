/*
 * Stand-in for the Alipay share SDK (the Alipay app is not here): a message to share.
 */
package com.alipay.share.sdk.openapi;

public class APMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
    public String thumbUrl;

    @Override
    public String toString() {
        return mediaObject + ", title " + title + ", description " + description
                + ", thumbData " + (thumbData == null ? 0 : thumbData.length) + " bytes, thumbUrl " + thumbUrl;
    }
}
