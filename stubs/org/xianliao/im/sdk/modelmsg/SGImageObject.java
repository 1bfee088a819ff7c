/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): a shared image.
 */
package org.xianliao.im.sdk.modelmsg;

public class SGImageObject implements SGMediaMessage.IMediaObject {
    public byte[] imageData;

    @Override
    public String toString() {
        return "image " + (imageData == null ? 0 : imageData.length) + " bytes";
    }
}
