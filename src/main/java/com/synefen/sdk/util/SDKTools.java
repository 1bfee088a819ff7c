/*
 * Reads one application meta-data entry from the manifest and returns it as text.
 */
package com.synefen.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKTools {

    /**
     * 读取AndroidManifest中application的meta-data。aapt会把像数字或布尔值的值存成数字或布尔值，这里统一转成文本；
     * 没有这个key时返回null。
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle and a missing key both give null, so absence is told
            // apart from any stored value.
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // String.valueOf turns a number stored by aapt, such as 12345, into "12345", and true
            // into "true".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
