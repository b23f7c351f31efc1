/*
 * Holds one player's account state as a mutable Serializable bean, so a whole instance can travel
 * in an Intent extra between screens. WheelActivity reads it under "user" and hands it back under
 * "fullUser". Most members are plain getter/setter pairs. Only the three increment methods change
 * a value relative to its current one. Nothing is validated or synchronized, so balances, counters
 * and lists hold whatever a caller last wrote.
 */
package com.solvevan.bitcoinbutton;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable is what lets getSerializableExtra cast the extra back to User. Every
 * field, including the objects behind the List fields, must therefore be serializable at the
 * moment the user is put into an Intent.
 */
public class User implements Serializable {

    private String uid;
    /**
     * The spendable balance is a double, so fractional amounts accumulate. WheelActivity adds
     * wheel winnings here. totalSatoshis is separate, and no method in this class except its
     * setter and the full constructor changes it.
     */
    private double satoshis;
    /**
     * Bumped by incrementTaps. totalTaps is a separate counter that only changes through its
     * setter or the full constructor, so the two can drift apart.
     */
    private int taps;

    private String username;
    private String displayName;
    private String email;
    private String photoUrl;
    /**
     * This list and the two lists below are stored and returned by reference. A caller that
     * mutates the result of getLog, getMyReferrals or getMyCodes changes this user's state
     * directly. Each list is null until it is set.
     */
    private List<String> log;

    private String usernameReferral;
    private List<String> myReferrals;
    private List<String> myCodes;
    private String notifToken;

    private boolean hasReviewed;

    private int adsClicked;
    private int adsSeen;

    private double totalSatoshis;
    private int adsRewardSeen;
    private int adsRewardClicked;
    private int adsRewardReceveid;

    /**
     * satoshisPerTap, adProb and adReward hold one value per user, while UserSettings keeps lists
     * under similar names. No code in this class derives one from the other; these fields hold
     * whatever a caller set.
     */
    private double satoshisPerTap;
    private int adProb;
    private double adReward;

    private boolean isHighCountry;

    private double minimumCashout;

    private String appVersion;

    private int totalAdsSeen;
    private int totalAdsRewardSeen;
    private int totalAdsClicked;
    private int totalTaps;

    private int myLastBetId;
    /**
     * myLastBetId, myLastBetChoice and hasBetted are independent fields with no check tying them
     * together. Keeping them consistent, for example clearing the choice when hasBetted goes
     * false, is left to the caller.
     */
    private String myLastBetChoice;
    private boolean hasBetted;

    /**
     * WheelActivity spends one of these tickets per spin and adds one back on a free-turn result.
     * totalTickets is never touched by incrementTickets or by the wheel.
     */
    private int tickets;
    private int totalTickets;

    private String country;
    private boolean hasReachedTopJackpot;
    private int timesPlayedJackpot;



    /**
     * Leaves every field at its Java default: null strings and lists, zero counters and balances,
     * and false flags.
     */
    public User(){}

    /**
     * Sets only username. Every other field keeps the same defaults as with the no-arg
     * constructor.
     */
    public User(String username){
        this.username = username;
    }

    /**
     * Assigns every field from the parameter with the same name. The statements are not in
     * parameter order, so when adding a field, check that both the parameter and its assignment
     * exist. The three List arguments are kept as the very objects passed in.
     */
    public User(String uid, double satoshis, int taps, String username, String displayName, String email, String photoUrl, List<String> log, String usernameReferral, List<String> myReferrals, List<String> myCodes, String notifToken, boolean hasReviewed, int adsClicked, int adsSeen, double totalSatoshis, int adsRewardSeen, int adsRewardClicked, int adsRewardReceveid, double satoshisPerTap, int adProb, double adReward, boolean isHighCountry, double minimumCashout, String appVersion, int totalAdsSeen, int totalAdsRewardSeen, int totalAdsClicked, int totalTaps, int myLastBetId, String myLastBetChoice, boolean hasBetted, int tickets, int totalTickets, String country, boolean hasReachedTopJackpot, int timesPlayedJackpot) {

        this.uid = uid;
        this.satoshis = satoshis;
        this.username = username;
        this.taps = taps;
        this.email = email;
        this.photoUrl = photoUrl;
        this.displayName = displayName;
        this.log = log;
        this.usernameReferral = usernameReferral;
        this.myReferrals = myReferrals;
        this.myCodes = myCodes;
        this.notifToken = notifToken;
        this.hasReviewed = hasReviewed;
        this.adsClicked = adsClicked;
        this.adsSeen = adsSeen;
        this.totalSatoshis = totalSatoshis;
        this.adsRewardSeen = adsRewardSeen;
        this.adsRewardClicked = adsRewardClicked;
        this.adsRewardReceveid = adsRewardReceveid;
        this.satoshisPerTap = satoshisPerTap;
        this.adProb = adProb;
        this.adReward = adReward;
        this.isHighCountry = isHighCountry;
        this.minimumCashout = minimumCashout;
        this.appVersion = appVersion;
        this.totalAdsClicked = totalAdsClicked;
        this.totalAdsRewardSeen = totalAdsRewardSeen;
        this.totalAdsSeen = totalAdsSeen;
        this.totalTaps = totalTaps;

        this.myLastBetChoice = myLastBetChoice;
        this.myLastBetId = myLastBetId;
        this.hasBetted = hasBetted;

        this.tickets = tickets;
        this.totalTickets = totalTickets;

        this.country = country;
        this.hasReachedTopJackpot = hasReachedTopJackpot;
        this.timesPlayedJackpot = timesPlayedJackpot;

    }


    /**
     * A plain int increment with no upper bound: past 2147483647 it wraps to a negative count.
     */
    public void incrementTaps(){
        this.taps++;
    }

    /**
     * Adds the argument to satoshis as an amount of satoshis. A negative argument lowers the
     * balance, and nothing keeps it at or above zero. Example: a balance of 12.5 plus an argument
     * of 100, as after a 100 wheel prize, gives 112.5.
     */
    public void incrementSatoshis(double taps){
        this.satoshis += taps;
    }

    /**
     * Adds n to tickets with no bounds check, so a negative n removes tickets and can leave the
     * count below zero.
     */
    public void incrementTickets(int n){
        this.tickets += n;
    }

    public double getSatoshis() {
        return this.satoshis;
    }

    public void setSatoshis(double satoshis) {
        this.satoshis = satoshis;
    }

    public int getTaps() {
        return this.taps;
    }

    public void setTaps(int taps) {
        this.taps = taps;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public List<String> getLog() {
        return log;
    }

    public void setLog(List<String> log) {
        this.log = log;
    }

    public List<String> getMyReferrals() {
        return myReferrals;
    }

    public void setMyReferrals(List<String> myReferrals) {
        this.myReferrals = myReferrals;
    }

    public String getUsernameReferral() {
        return this.usernameReferral;
    }

    public void setUsernameReferral(String usernameReferral) {
        this.usernameReferral = usernameReferral;
    }

    public List<String> getMyCodes() {
        return myCodes;
    }

    public void setMyCodes(List<String> myCodes) {
        this.myCodes = myCodes;
    }

    public String getNotifToken() {
        return notifToken;
    }

    public void setNotifToken(String notifToken) {
        this.notifToken = notifToken;
    }

    public boolean hasReviewed() {
        return hasReviewed;
    }

    public void setHasReviewed(boolean hasReviewed) {
        this.hasReviewed = hasReviewed;
    }

    public int getAdsSeen() {
        return adsSeen;
    }

    public void setAdsSeen(int adsSeen) {
        this.adsSeen = adsSeen;
    }

    public double getTotalSatoshis() {
        return totalSatoshis;
    }

    public void setTotalSatoshis(double totalSatoshis) {
        this.totalSatoshis = totalSatoshis;
    }

    public int getAdsClicked() {
        return adsClicked;
    }

    public void setAdsClicked(int adsClicked) {
        this.adsClicked = adsClicked;
    }

    public int getAdsRewardClicked() {
        return adsRewardClicked;
    }

    public void setAdsRewardClicked(int adsRewardClicked) {
        this.adsRewardClicked = adsRewardClicked;
    }

    public int getAdsRewardSeen() {
        return adsRewardSeen;
    }

    public void setAdsRewardSeen(int adsRewardSeen) {
        this.adsRewardSeen = adsRewardSeen;
    }

    public int getAdsRewardReceveid() {
        return adsRewardReceveid;
    }

    public void setAdsRewardReceveid(int adsRewardReceveid) {
        this.adsRewardReceveid = adsRewardReceveid;
    }

    public int getAdProb() {
        return adProb;
    }

    public void setAdProb(int adProb) {
        this.adProb = adProb;
    }

    public double getAdReward() {
        return adReward;
    }

    public void setAdReward(double adReward) {
        this.adReward = adReward;
    }

    public double getSatoshisPerTap() {
        return satoshisPerTap;
    }

    public void setSatoshisPerTap(double satoshisPerTap) {
        this.satoshisPerTap = satoshisPerTap;
    }

    public boolean isHighCountry() {
        return isHighCountry;
    }

    public void setHighCountry(boolean highCountry) {
        isHighCountry = highCountry;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getMinimumCashout() {
        return minimumCashout;
    }

    public void setMinimumCashout(double minimumCashout) {
        this.minimumCashout = minimumCashout;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getTotalAdsSeen() {
        return totalAdsSeen;
    }

    public void setTotalAdsSeen(int totalAdsSeen) {
        this.totalAdsSeen = totalAdsSeen;
    }

    public int getTotalAdsRewardSeen() {
        return totalAdsRewardSeen;
    }

    public void setTotalAdsRewardSeen(int totalAdsRewardSeen) {
        this.totalAdsRewardSeen = totalAdsRewardSeen;
    }

    public int getTotalAdsClicked() {
        return totalAdsClicked;
    }

    public void setTotalAdsClicked(int totalAdsClicked) {
        this.totalAdsClicked = totalAdsClicked;
    }

    public int getTotalTaps() {
        return totalTaps;
    }

    public void setTotalTaps(int totalTaps) {
        this.totalTaps = totalTaps;
    }

    public int getMyLastBetId() {
        return myLastBetId;
    }

    public void setMyLastBetId(int myLastBetId) {
        this.myLastBetId = myLastBetId;
    }

    public String getMyLastBetChoice() {
        return myLastBetChoice;
    }

    public void setMyLastBetChoice(String myLastBetChoice) {
        this.myLastBetChoice = myLastBetChoice;
    }

    public boolean isHasBetted() {
        return hasBetted;
    }

    public void setHasBetted(boolean hasBetted) {
        this.hasBetted = hasBetted;
    }

    public int getTickets() {
        return tickets;
    }

    public void setTickets(int tickets) {
        this.tickets = tickets;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isHasReachedTopJackpot() {
        return hasReachedTopJackpot;
    }

    public void setHasReachedTopJackpot(boolean hasReachedTopJackpot) {
        this.hasReachedTopJackpot = hasReachedTopJackpot;
    }

    public int getTimesPlayedJackpot() {
        return timesPlayedJackpot;
    }

    public void setTimesPlayedJackpot(int timesPlayedJackpot) {
        this.timesPlayedJackpot = timesPlayedJackpot;
    }

    public int getTotalTickets() {
        return totalTickets;
    }

    public void setTotalTickets(int totalTickets) {
        this.totalTickets = totalTickets;
    }
}
