package com.sellalia.policy.balance;

import java.util.ArrayList;
import java.util.List;

/**
 * The legs of one strategy order, in the order they are sent: leg 0 is the left contract, leg 1
 * (two-leg strategies only) the right one.
 */
public class OrderGroup {
    public List<OrderLeg> legs = new ArrayList<>();
}
