/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code use.
 */
package com.solvevan.bitcoinbutton;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.solvevan.bitcoinbutton.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
