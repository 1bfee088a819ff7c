/*
 * Small replacement of MagicWindow's mLink. A link's key is its host (synefen://room?roomid=7 has
 * the key "room"). router hands the link's query parameters, the link and the context to the
 * callback registered under its key; a link whose key has no callback yet is kept, and
 * deferredRouter routes it later.
 */
package com.zxinsight;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zxinsight.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.Map;

public class MLink {
    private static MLink instance;

    private final Map<String, MLinkCallback> callbacks = new HashMap<String, MLinkCallback>();
    private Context context;
    private Uri deferredLink;

    public static synchronized MLink getInstance(Context context) {
        if (instance == null) {
            instance = new MLink();
        }
        instance.context = context;
        return instance;
    }

    public void register(String key, MLinkCallback callback) {
        callbacks.put(key, callback);
    }

    public void router(Uri link) {
        MLinkCallback callback = callbacks.get(link.getHost());
        if (callback == null) {
            Log.d("MLink", "no callback for " + link + ", kept for later");
            deferredLink = link;
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String name : link.getQueryParameterNames()) {
            params.put(name, link.getQueryParameter(name));
        }
        callback.execute(params, link, context);
    }

    public void deferredRouter() {
        if (deferredLink != null) {
            Uri link = deferredLink;
            deferredLink = null;
            router(link);
        }
    }
}
