/*
 * Stand-in for the Alipay share SDK (the Alipay app is not here): its api logs each request that it is
 * given and returns true.
 */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class APAPIFactory {
    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        Log.d("APAPI", "createZFBApi " + appId);
        return req -> {
            Log.d("APAPI", "sendReq " + req);
            return true;
        };
    }
}
