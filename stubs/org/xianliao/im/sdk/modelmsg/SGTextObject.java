/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): shared text.
 */
package org.xianliao.im.sdk.modelmsg;

public class SGTextObject implements SGMediaMessage.IMediaObject {
    public String text;

    @Override
    public String toString() {
        return "text " + text;
    }
}
