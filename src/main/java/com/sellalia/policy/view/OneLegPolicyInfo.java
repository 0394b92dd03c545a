package com.sellalia.policy.view;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.PolicyChartData;

/**
 * A one-contract strategy chart as LongPositionChart and ShortPositionChart see it.
 */
public interface OneLegPolicyInfo {
    SecurityInfo getStock();

    int getType();

    int getHandNum();

    int getPrice();

    void setPolicyData(PolicyChartData policyData);
}
