/*
 * Small replacement of MagicWindow's mLink: session tracking, which does nothing here.
 */
package com.zxinsight;

import android.content.Context;

public class Session {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
