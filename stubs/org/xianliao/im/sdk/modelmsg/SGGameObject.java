/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): a game invitation.
 */
package org.xianliao.im.sdk.modelmsg;

public class SGGameObject implements SGMediaMessage.IMediaObject {
    public byte[] imageData;
    public String roomId;
    public String roomToken;
    public String androidDownloadUrl;
    public String iOSDownloadUrl;

    @Override
    public String toString() {
        return "game room " + roomId + ", roomToken " + roomToken + ", image " + (imageData == null ? 0 : imageData.length)
                + " bytes, android " + androidDownloadUrl + ", iOS " + iOSDownloadUrl;
    }
}
