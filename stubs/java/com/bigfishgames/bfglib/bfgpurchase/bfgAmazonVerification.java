/* Stand-in for the publisher SDK's Amazon receipt verification (com.bigfishgames.bfglib.bfgpurchase): nothing waits for verification here. */
package com.bigfishgames.bfglib.bfgpurchase;

public class bfgAmazonVerification {
    private static final bfgAmazonVerification instance = new bfgAmazonVerification();

    public static bfgAmazonVerification sharedInstance() {
        return instance;
    }

    public boolean isVerificationQueueEmpty() {
        return true;
    }
}
