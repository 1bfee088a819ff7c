/*
 * Small replacement of the HTTPDNS client (its DNS servers are not here): one shared service that
 * resolves through the system resolver in the background and answers lookups from its cache. The
 * degradation filter is asked before each lookup, and a degraded host answers null.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDns implements HttpDnsService {
    private static final String TAG = "HttpDns";
    private static HttpDns service;

    private final Map<String, String[]> cache = new ConcurrentHashMap<String, String[]>();
    private final Map<String, Boolean> resolving = new ConcurrentHashMap<String, Boolean>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private volatile DegradationFilter filter;
    private boolean expiredIPEnabled;
    private boolean preResolveAfterNetworkChanged;

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            Log.d(TAG, "getService " + accountId);
            // Context and accountId are ignored, so later calls get this same instance whatever
            // account they pass.
            service = new HttpDns();
        }
        return service;
    }

    @Override
    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    @Override
    public void setExpiredIPEnabled(boolean enabled) {
        expiredIPEnabled = enabled;
    }

    @Override
    public void setPreResolveAfterNetworkChanged(boolean enabled) {
        preResolveAfterNetworkChanged = enabled;
    }

    @Override
    public void setDegradationFilter(DegradationFilter filter) {
        this.filter = filter;
    }

    @Override
    public String[] getIpsByHostAsync(String host) {
        if (filter != null && filter.shouldDegradeHttpDNS(host)) {
            return null;
        }
        String[] ips = cache.get(host);
        if (ips == null) {
            resolveLater(host);
        }
        return ips;
    }

    @Override
    public String getIpByHostAsync(String host) {
        String[] ips = getIpsByHostAsync(host);
        return ips == null ? null : ips[0];
    }

    private void resolveLater(String host) {
        if (resolving.putIfAbsent(host, Boolean.TRUE) != null) {
            return;
        }
        executor.execute(() -> {
            try {
                // The system resolver answers here, not HTTPDNS servers, and cached entries never
                // expire, so setExpiredIPEnabled and setPreResolveAfterNetworkChanged change
                // nothing.
                InetAddress[] addresses = InetAddress.getAllByName(host);
                String[] ips = new String[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    ips[i] = addresses[i].getHostAddress();
                }
                cache.put(host, ips);
            } catch (UnknownHostException e) {
                Log.d(TAG, "can't resolve " + host);
            } finally {
                resolving.remove(host);
            }
        });
    }
}
