// Stand-in for the AppLovin MAX SDK class com.applovin.mediation.MaxReward, written for this project (not the real SDK).
package com.applovin.mediation;

/** The reward granted when a rewarded ad has been watched. */
public final class MaxReward {
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
