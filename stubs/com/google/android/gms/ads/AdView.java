// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an empty banner view.
// Every load is answered, asynchronously on the main looper, with "no fill"; nothing is ever
// shown or clicked.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the answer arrives, so one removed or replaced in the
                // meantime is respected, and a destroyed view reports nothing.
                AdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(
                            new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad available"));
                }
            }
        });
    }

    /**
     * These are empty here. In the SDK, pause and resume halt and restart the banner's extra
     * processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
