/*
 * Holds one order record as plain mutable fields: an email and username, a price, a date kept as
 * text, an amount in satoshis, and counters for ads seen, reward ads seen, ads clicked and taps.
 * The constructor fills all nine fields at once. Each field then has a matching getter and setter
 * with no checks, so nulls, negative counters or any date text are stored exactly as given.
 */
package com.solvevan.bitcoinbutton;

public class Order {

    private String email;
    private String username;
    /**
     * Both the price and satoshis are doubles, so fractional amounts are kept; the counters below
     * are ints.
     */
    private double bitcoinPrice;
    private String date;
    private double satoshis;
    private int adsSeen;
    private int adsRewardSeen;
    private int adsClicked;
    private int taps;

    /**
     * Arguments are positional and several share a type, so swapping adsSeen, adsRewardSeen,
     * adsClicked and taps still compiles.
     */
    public Order(String email, String username, double bitcoinPrice, String date, double satoshis,
                 int adsSeen, int adsRewardSeen, int adsClicked, int taps) {
        this.email = email;
        this.username = username;
        this.bitcoinPrice = bitcoinPrice;
        this.date = date;
        this.satoshis = satoshis;
        this.adsSeen = adsSeen;
        this.adsRewardSeen = adsRewardSeen;
        this.adsClicked = adsClicked;
        this.taps = taps;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public double getBitcoinPrice() {
        return bitcoinPrice;
    }

    public void setBitcoinPrice(double bitcoinPrice) {
        this.bitcoinPrice = bitcoinPrice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getSatoshis() {
        return satoshis;
    }

    public void setSatoshis(double satoshis) {
        this.satoshis = satoshis;
    }

    public int getAdsSeen() {
        return adsSeen;
    }

    public void setAdsSeen(int adsSeen) {
        this.adsSeen = adsSeen;
    }

    public int getAdsRewardSeen() {
        return adsRewardSeen;
    }

    public void setAdsRewardSeen(int adsRewardSeen) {
        this.adsRewardSeen = adsRewardSeen;
    }

    public int getAdsClicked() {
        return adsClicked;
    }

    public void setAdsClicked(int adsClicked) {
        this.adsClicked = adsClicked;
    }

    public int getTaps() {
        return taps;
    }

    public void setTaps(int taps) {
        this.taps = taps;
    }
}
