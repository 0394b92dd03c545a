package com.sellalia.policy.view;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.ChartData;

/**
 * A two-contract strategy chart as its builder sees it: the two picked contracts, their prices
 * (scaled integers), the lot count and the strategy type in; the built chart out.
 */
public interface BalanceView {
    SecurityInfo getLeftStock();

    SecurityInfo getRightStock();

    int getType();

    int getHandNum();

    int getLeftPrice();

    int getRightPrice();

    void setPolicyData(ChartData policyData);
}
