/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): a request to the app.
 */
package org.xianliao.im.sdk.modelmsg;

public abstract class BaseReq {
    public String transaction;
}
