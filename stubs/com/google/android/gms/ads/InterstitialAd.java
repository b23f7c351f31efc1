// Stand-in for Google Mobile Ads' InterstitialAd: loads at once while online; show() plays an ad watched to the end.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // The ad arrives later on the main thread, as a served one would; none arrives while offline.
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.isOnline(context)) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            // Both callbacks fire at once here, while a real ad reports closed only when the user
            // dismisses it.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
