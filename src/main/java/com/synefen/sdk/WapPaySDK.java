/*
 * Opens a payment page in an outside app: pay reads the "url" field from a JSON string and starts
 * an ACTION_VIEW intent for it from the activity given to the constructor.
 */
package com.synefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页支付：在手机浏览器中打开支付页面
 */
public class WapPaySDK {

    private Activity mActivity;

    public WapPaySDK(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param data json格式数据，url字段是支付页面的地址
     */
    public void pay(String data) {
        try {
            // Invalid JSON or a missing url field is caught below, so nothing is started.
            String url = new JSONObject(data).getString("url");
            Log.d("WapPay", "pay " + url);
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
