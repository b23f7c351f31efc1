/*
 * Data holder for jackpot settings, written to the options/hardnessJackpot document by
 * Firestore.saveFullJackpot, with its jackpot value used by Firestore.saveJackpot. The public
 * no-argument constructor and getter/setter pairs let Firestore map document fields to properties
 * by name, and Serializable lets the object be serialized whole. The increment methods change only
 * this in-memory copy.
 */
package com.solvevan.bitcoinbutton;

import java.io.Serializable;
import java.util.List;

public class JackpotSettings implements Serializable {

    /**
     * Lists are stored as given, so this object and the caller share them.
     */
    private List<Integer> satoshisReward;
    private double jackpot;
    private List<String> users;
    private int numberUsers;
    private double jackpotIncrement;
    private int refreshTopNumber;
    private int probRetryVideo;

    /**
     * Needed when Firestore converts a document into this class.
     */
    public JackpotSettings() {
    }

    public JackpotSettings(List<Integer> satoshisReward, double jackpot, List<String> users, int numberUsers, double jackpotIncrement, int refreshTopNumber, int probRetryVideo) {
        this.satoshisReward = satoshisReward;
        this.jackpot = jackpot;
        this.users = users;
        this.numberUsers = numberUsers;
        this.jackpotIncrement = jackpotIncrement;
        this.refreshTopNumber = refreshTopNumber;
        this.probRetryVideo = probRetryVideo;
    }

    /**
     * e.g. jackpot 500 plus 25 gives 525; persisting it takes a separate save call.
     */
    public void incrementJackpot(double amount) {
        jackpot += amount;
    }

    /**
     * Adds the configured step; with jackpotIncrement 0 the jackpot stays unchanged.
     */
    public void incrementJackpot() {
        jackpot += jackpotIncrement;
    }

    public List<Integer> getSatoshisReward() {
        return satoshisReward;
    }

    public void setSatoshisReward(List<Integer> satoshisReward) {
        this.satoshisReward = satoshisReward;
    }

    public double getJackpot() {
        return jackpot;
    }

    public void setJackpot(double jackpot) {
        this.jackpot = jackpot;
    }

    public int getNumberUsers() {
        return numberUsers;
    }

    public void setNumberUsers(int numberUsers) {
        this.numberUsers = numberUsers;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public double getJackpotIncrement() {
        return jackpotIncrement;
    }

    public void setJackpotIncrement(double jackpotIncrement) {
        this.jackpotIncrement = jackpotIncrement;
    }

    public int getRefreshTopNumber() {
        return refreshTopNumber;
    }

    public void setRefreshTopNumber(int refreshTopNumber) {
        this.refreshTopNumber = refreshTopNumber;
    }

    public int getProbRetryVideo() {
        return probRetryVideo;
    }

    public void setProbRetryVideo(int probRetryVideo) {
        this.probRetryVideo = probRetryVideo;
    }

}
