// Stand-in for the MoPub SDK: the reward a rewarded video grants.
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;
    private final String label;
    private final int amount;

    public MoPubReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        this.amount = amount;
    }

    public boolean isSuccessful() { return successful; }
    public String getLabel() { return label; }
    public int getAmount() { return amount; }
}
