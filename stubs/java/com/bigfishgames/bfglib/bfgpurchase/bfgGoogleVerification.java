/* Stand-in for the publisher SDK's Google receipt verification (com.bigfishgames.bfglib.bfgpurchase): nothing waits for verification here. */
package com.bigfishgames.bfglib.bfgpurchase;

public class bfgGoogleVerification {
    private static final bfgGoogleVerification instance = new bfgGoogleVerification();

    public static bfgGoogleVerification sharedInstance() {
        return instance;
    }

    public boolean isVerificationQueueEmpty() {
        return true;
    }
}
