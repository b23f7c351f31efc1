// Stand-in for Google Mobile Ads' RewardItem: the app only needs to be told a reward was earned.
package com.google.android.gms.ads.reward;

/**
 * The library's RewardItem gives getType() and getAmount(); this one carries no reward type or
 * amount.
 */
public final class RewardItem {

    RewardItem() {
    }
}
