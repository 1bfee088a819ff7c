/*
 * Small replacement of MagicWindow's mLink: set up with a configuration, it gives the MLink of
 * that configuration's context.
 */
package com.zxinsight;

public class MagicWindowSDK {
    private static MWConfiguration configuration;

    public static void initSDK(MWConfiguration config) {
        configuration = config;
    }

    public static MLink getMLink() {
        return MLink.getInstance(configuration.context);
    }
}
