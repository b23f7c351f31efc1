/*
 * Holds a dollar price for one Bitcoin and formats it as a sentence; the no-argument constructor
 * leaves the price at 0.
 */
package com.solvevan.bitcoinbutton;

public class Bitcoin {


    // Price of one Bitcoin in dollars
    private double priceDollar;
    private String name = "Bitcoin";

    public Bitcoin()
    {

    }

    public Bitcoin(double priceDollar)
    {
        this.priceDollar = priceDollar;
    }

    @Override
    public String toString() {
        // For example, price 100.5 gives "1 Bitcoin costs : 100.5 $".
        return "1 " + name + " costs : " + getPriceDollar() + " $";
    }

    public double getPriceDollar() {
        return priceDollar;
    }

    public void setPriceDollar(double priceDollar) {
        this.priceDollar = priceDollar;
    }
}
