package com.sellalia.utils;

import java.math.BigDecimal;

/**
 * Drops taps that come too fast after the previous one, and formats quote quantities (volumes,
 * amounts) for display with the 万/亿 units.
 */
public class ClickFilter {

    /** Taps closer together than this count as one. */
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** True when the previous tap was less than MIN_CLICK_INTERVAL ago; each call counts as a tap. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * value divided by unit (a unit of 0 or 1 leaves it as is), shown with two decimals and 亿
     * from 100 million, 万 from 10 thousand, and as a whole number below that when it is whole.
     * Example: 123456789 with unit 100 gives "123.46万".
     */
    public static String formatVolume(double value, int unit) {
        double v = unit > 1 ? value / unit : value;
        double abs = Math.abs(v);
        if (abs >= 100000000d) {
            return twoDecimals(v / 100000000d) + "亿";
        } else if (abs >= 10000d) {
            return twoDecimals(v / 10000d) + "万";
        } else if (v == Math.rint(v)) {
            return String.valueOf((long) v);
        }
        return twoDecimals(v);
    }

    private static String twoDecimals(double v) {
        return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
