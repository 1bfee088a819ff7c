/*
 * Small replacement of the HTTPDNS client: the service, answering from its cache.
 */
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {
    void setPreResolveHosts(ArrayList<String> hosts);

    void setExpiredIPEnabled(boolean enabled);

    void setPreResolveAfterNetworkChanged(boolean enabled);

    void setDegradationFilter(DegradationFilter filter);

    /** the cached addresses, or null (a miss starts a lookup in the background) */
    String[] getIpsByHostAsync(String host);

    String getIpByHostAsync(String host);
}
