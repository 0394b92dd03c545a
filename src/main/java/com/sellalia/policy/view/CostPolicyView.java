package com.sellalia.policy.view;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.PolicyChartData;

/**
 * A one-contract strategy chart that also needs the cost price of the stock held (成本价), as
 * CostBreakevenChart and CostUnlimitedChart see it.
 */
public interface CostPolicyView {
    SecurityInfo getStock();

    /** 成本价 as text; empty until the holding query has answered. */
    String getCbj();

    int getHandNum();

    int getPrice();

    void setPolicyData(PolicyChartData policyData);
}
