// Stand-in for Google Mobile Ads' RewardedVideoAd: loads at once while online; show() plays a video watched to the end.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public final class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    // The ad arrives later on the main thread, as a served one would; none arrives while offline.
    public void loadAd(String adUnitId, AdRequest request) {
        // The ad unit id and request are ignored here, unlike the library, which asks for a served
        // ad for that unit.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MobileAds.isOnline(context)) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // Every callback runs at once within this one call, where the library's callbacks follow
        // the video as it plays.
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoAdClosed();
        }
    }
}
