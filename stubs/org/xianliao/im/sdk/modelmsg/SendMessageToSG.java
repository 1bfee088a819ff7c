/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): a share request.
 */
package org.xianliao.im.sdk.modelmsg;

public class SendMessageToSG {
    public static class Req extends BaseReq {
        public SGMediaMessage mediaMessage;
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToSG " + mediaMessage + ", scene " + scene + ", transaction " + transaction;
        }
    }
}
