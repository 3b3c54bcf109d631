// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the error a failed load
// reports. No network answers a stand-in request, so there is never any response info.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Always null: no ad network was asked, so there is no response to describe. */
    public String getResponseInfo() {
        return null;
    }
}
