/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): the api that SDKForXianLiao sends
 * its requests to.
 */
package org.xianliao.im.sdk.api;

import org.xianliao.im.sdk.modelmsg.BaseReq;

public interface ISGAPI {
    boolean sendReq(BaseReq req);
}
