/*
 * Stand-in for the GCloud voice engine (its service is not here): init only logs that it ran.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.d("GCloudVoice", "init " + activity.getClass().getName());
        return 0;
    }
}
