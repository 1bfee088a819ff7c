/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): a login request.
 */
package org.xianliao.im.sdk.modelmsg;

public class SendAuth {
    public static class Req extends BaseReq {
        public String state;

        @Override
        public String toString() {
            return "SendAuth state " + state;
        }
    }
}
