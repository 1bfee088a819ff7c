/*
 * Small replacement of the HTTPDNS client: asked before each lookup; a host it degrades is not
 * resolved through HTTPDNS.
 */
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
