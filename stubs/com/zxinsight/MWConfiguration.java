/*
 * Small replacement of MagicWindow's mLink: the SDK's settings, kept as they are given.
 */
package com.zxinsight;

import android.content.Context;

public class MWConfiguration {
    final Context context;
    boolean debugModel;
    boolean pageTrackWithFragment;
    int sharePlatform;

    public MWConfiguration(Context context) {
        this.context = context;
    }

    public MWConfiguration setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
        return this;
    }

    public MWConfiguration setPageTrackWithFragment(boolean pageTrackWithFragment) {
        this.pageTrackWithFragment = pageTrackWithFragment;
        return this;
    }

    public MWConfiguration setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
        return this;
    }
}
