/*
 * Groups tuning numbers for tap earnings, ad odds, video ad rewards and cash-out in one mutable
 * object, with a getter/setter pair per field and no logic of its own. User carries single values
 * under matching names (satoshisPerTap, adProb, minimumCashout), whereas here satoshisPerTap and
 * adProb are lists. Nothing in either class moves values from one to the other.
 */
package com.solvevan.bitcoinbutton;

import java.util.ArrayList;

/**
 * Unlike User, this class does not implement Serializable, so it cannot be passed through putExtra
 * the way User is.
 */
public class UserSettings {

    /**
     * The three lists are stored and returned by reference. No method here checks for null or
     * empty before use, so code that indexes into them must do so.
     */
    private ArrayList<Integer> adProb;
    private ArrayList<Double> satoshisPerTap;
    private ArrayList<Integer> adRewardVideo;

    /**
     * The alreadyCashedOut values and lowCountryNegativeAdProb are plain numbers that no method
     * here applies. Any adjustment to the tap rate, ad odds or ad reward happens in the code that
     * reads them.
     */
    private double alreadyCashedOutNegativePerTap;
    private int alreadyCashedOutNegativeAdProb;

    private double minimumCashout;

    private double alreadyCashedOutAdReward;

    private int lowCountryNegativeAdProb;

    /**
     * Leaves every list null and every number zero until the setters or the full constructor fill
     * them.
     */
    public UserSettings(){}

    public UserSettings(ArrayList<Integer> adProb, ArrayList<Double> satoshisPerTap, ArrayList<Integer> adRewardVideo, double alreadyCashedOutNegativePerTap, int alreadyCashedOutNegativeAdProb, double minimumCashout, double alreadyCashedOutAdReward, int lowCountryNegativeAdProb) {
        this.adProb = adProb;
        this.satoshisPerTap = satoshisPerTap;
        this.adRewardVideo = adRewardVideo;
        this.alreadyCashedOutNegativePerTap = alreadyCashedOutNegativePerTap;
        this.alreadyCashedOutNegativeAdProb = alreadyCashedOutNegativeAdProb;
        this.minimumCashout = minimumCashout;
        this.alreadyCashedOutAdReward = alreadyCashedOutAdReward;
        this.lowCountryNegativeAdProb = lowCountryNegativeAdProb;
    }

    public ArrayList<Integer> getAdProb() {
        return adProb;
    }

    public void setAdProb(ArrayList<Integer> adProb) {
        this.adProb = adProb;
    }

    public ArrayList<Double> getSatoshisPerTap() {
        return satoshisPerTap;
    }

    public void setSatoshisPerTap(ArrayList<Double> satoshisPerTap) {
        this.satoshisPerTap = satoshisPerTap;
    }

    public ArrayList<Integer> getAdRewardVideo() {
        return adRewardVideo;
    }

    public void setAdRewardVideo(ArrayList<Integer> adRewardVideo) {
        this.adRewardVideo = adRewardVideo;
    }

    public double getAlreadyCashedOutNegativePerTap() {
        return alreadyCashedOutNegativePerTap;
    }

    public void setAlreadyCashedOutNegativePerTap(double alreadyCashedOutNegativePerTap) {
        this.alreadyCashedOutNegativePerTap = alreadyCashedOutNegativePerTap;
    }

    public int getAlreadyCashedOutNegativeAdProb() {
        return alreadyCashedOutNegativeAdProb;
    }

    public void setAlreadyCashedOutNegativeAdProb(int alreadyCashedOutNegativeAdProb) {
        this.alreadyCashedOutNegativeAdProb = alreadyCashedOutNegativeAdProb;
    }

    public double getMinimumCashout() {
        return minimumCashout;
    }

    public void setMinimumCashout(double minimumCashout) {
        this.minimumCashout = minimumCashout;
    }

    public double getAlreadyCashedOutAdReward() {
        return alreadyCashedOutAdReward;
    }

    public void setAlreadyCashedOutAdReward(double alreadyCashedOutAdReward) {
        this.alreadyCashedOutAdReward = alreadyCashedOutAdReward;
    }

    public int getLowCountryNegativeAdProb() {
        return lowCountryNegativeAdProb;
    }

    public void setLowCountryNegativeAdProb(int lowCountryNegativeAdProb) {
        this.lowCountryNegativeAdProb = lowCountryNegativeAdProb;
    }
}
