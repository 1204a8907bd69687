package com.sellano.fitday.billing;

import java.util.Arrays;

/**
 * Test code's hand on the store stand-in (IabHelper's test hooks): the only way to make an account
 * paid. TestFitdayApplication resets it before each test.
 */
public final class TestStore {

    private TestStore() {
    }

    /** The store reports these SKUs owned ("1yearmobileupgrade", "1yearpremium"). */
    public static void own(String... skus) {
        synchronized (IabHelper.testOwnedSkus) {
            IabHelper.testOwnedSkus.addAll(Arrays.asList(skus));
        }
    }

    /** Purchase flows end paid instead of cancelled. */
    public static void purchasesSucceed() {
        IabHelper.testPurchasesSucceed = true;
    }

    public static void reset() {
        synchronized (IabHelper.testOwnedSkus) {
            IabHelper.testOwnedSkus.clear();
        }
        IabHelper.testPurchasesSucceed = false;
    }
}
