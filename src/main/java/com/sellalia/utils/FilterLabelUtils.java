/*
 * Maps filter selector indices for option lists to their Chinese display labels: contract type,
 * expiry month, moneyness and trading activity. Every method falls back to "全部" (all) for any
 * index outside its cases, including negatives.
 */
package com.sellalia.utils;

public class FilterLabelUtils {
    public static String getTypeLabel(int type) {
        // Index 0 is a call (认购) and 1 is a put (认沽).
        String label = "全部";
        switch (type) {
            case 0:
                label = "认购";
                break;
            case 1:
                label = "认沽";
                break;
            default:
                label = "全部";
        }

        return label;
    }

    public static String getMonthLabel(int month) {
        String label = "全部";
        // Indices 0 to 3 run from the current month through next month and next quarter to the
        // quarter after that.
        switch (month) {
            case 0:
                label = "当月";
                break;
            case 1:
                label = "下月";
                break;
            case 2:
                label = "下季";
                break;
            case 3:
                label = "隔季";
                break;
            default:
                label = "全部";
        }

        return label;
    }

    public static String getValueLabel(int value) {
        String label = "全部";
        // Indices 0 to 5 run from deep in-the-money to deep out-of-the-money; for example, 2 gives
        // 浅实值 (slightly in-the-money).
        switch (value) {
            case 0:
                label = "深实值";
                break;
            case 1:
                label = "中实值";
                break;
            case 2:
                label = "浅实值";
                break;
            case 3:
                label = "浅虚值";
                break;
            case 4:
                label = "中虚值";
                break;
            case 5:
                label = "深虚值";
                break;
            default:
                label = "全部";
        }

        return label;
    }

    public static String getActivityLabel(int activity) {
        String label = "全部";
        // Index 0 is the most active level and 2 is inactive.
        switch (activity) {
            case 0:
                label = "非常活跃";
                break;
            case 1:
                label = "较活跃";
                break;
            case 2:
                label = "不活跃";
                break;
            default:
                label = "全部";
        }

        return label;
    }
}
