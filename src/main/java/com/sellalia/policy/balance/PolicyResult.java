package com.sellalia.policy.balance;

/**
 * Texts a strategy chart reports to its screen after each rebuild: up to two break-even prices
 * and the maximum gain and loss. Empty break-even texts mean the point does not exist.
 */
public class PolicyResult {
    public String breakEven1;
    public String breakEven2;
    public String maxGain;
    public String maxLoss;
}
