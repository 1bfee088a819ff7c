/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): a message to share.
 */
package org.xianliao.im.sdk.modelmsg;

public class SGMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    @Override
    public String toString() {
        return mediaObject + ", title " + title + ", description " + description;
    }
}
