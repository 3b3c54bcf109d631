// Stand-in for the Google Mobile Ads SDK, which no registry here serves: initialising does
// nothing, and the request configuration is only held in memory.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration != null)
            requestConfiguration = configuration;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
