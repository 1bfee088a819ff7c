/*
 * Stand-in for the Alipay share SDK (the Alipay app is not here): a share request.
 */
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {
    public static class Req {
        public APMediaMessage message;
        public String transaction;
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToZFB " + message + ", scene " + scene + ", transaction " + transaction;
        }
    }
}
