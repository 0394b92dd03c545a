package com.sellalia.policy.balance;

/**
 * One vertex of a payoff outline: x is a price and y a profit/loss value, both as the scaled
 * integers the chart builders work in. PolicyView.drawLines maps them to screen coordinates.
 */
public class ChartPoint {
    public int x;
    public int y;

    public ChartPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
