// Stand-in for the Unity LevelPlay SDK class com.unity3d.mediation.rewarded.LevelPlayReward, written for this project (not the real SDK).
package com.unity3d.mediation.rewarded;

/** The reward granted when a rewarded ad has been watched. */
public final class LevelPlayReward {
    private final int amount;

    public LevelPlayReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
