/*
 * Stand-in for the XianLiao share SDK (the XianLiao app is not here): its api logs each request that it is
 * given and returns true.
 */
package org.xianliao.im.sdk.api;

import android.content.Context;
import android.util.Log;

public class SGAPIFactory {
    public static ISGAPI createSGAPI(Context context, String appId) {
        Log.d("SGAPI", "createSGAPI " + appId);
        return req -> {
            Log.d("SGAPI", "sendReq " + req);
            return true;
        };
    }
}
