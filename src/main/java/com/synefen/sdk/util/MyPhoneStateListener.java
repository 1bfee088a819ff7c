/*
 * Reports network type and signal bars to MainSdkActivity each time the system delivers new signal
 * strengths. Init must be called with the activity before the first callback, since every step
 * uses it. When the active network is Wi-Fi, the Wi-Fi RSSI is used instead of the cellular
 * reading. Otherwise the telephony network type is mapped to a small code and paired with the
 * cellular level.
 */
package com.synefen.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.synefen.sdk.MainSdkActivity;

/**
 * 信号强度变化时把信号类型和强度(0-4格)交给MainSdkActivity.setSignalStrenth。
 * 类型: -101 wifi, 1 2g, 2 3g, 3 4g, 0 无
 */
public class MyPhoneStateListener extends PhoneStateListener {

    private MainSdkActivity activity;

    public void Init(MainSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network at all falls through to the cellular branch.
        if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Five levels give a value from 0 to 4, the same bar range as the cellular branch.
            activity.setSignalStrenth(-101, WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5));
            return;
        }
        TelephonyManager tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // SignalStrength.getLevel also yields 0 to 4, so both branches report on one scale.
        activity.setSignalStrenth(getNetworkTypeCode(tel.getNetworkType()), signalStrength.getLevel());
    }

    /**
     * 2G-era types map to 1, 3G types to 2 and LTE to 3; any other value, including newer or
     * unknown types, gives 0.
     */
    private static int getNetworkTypeCode(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }
}
