// Stand-in for the Google Mobile Ads SDK, which no registry here serves: full-screen ad events,
// all empty by default. No stand-in ad is ever shown, so none of them is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
