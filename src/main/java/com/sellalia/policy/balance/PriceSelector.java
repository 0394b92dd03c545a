/*
 * Chooses one integer price from a SecurityInfo, treating 0 as "no quote". It tries the first ask
 * and bid levels in an order set by the flag, then tradeDate, then preClosePrice, and returns 0
 * only when all of these are 0.
 */
package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.utils.LogUtils;

// 策略价格选取，过滤无行情的价格
public class PriceSelector {
    private static final String TAG = PriceSelector.class.getSimpleName();
    /**
     * info and both price arrays must be non-null with at least one element. isSellFirst1 only
     * swaps which of askPrices[0] and bidPrices[0] is tried first.
     */
    public static int pickPrice(SecurityInfo info, boolean isSellFirst1){
        if(isSellFirst1){
            if (info.askPrices[0] != 0) {    // 卖一价
                LogUtils.debug(TAG, "取 卖一价");
                return info.askPrices[0];
            }
            if (info.bidPrices[0] != 0) {    // 买一价
                LogUtils.debug(TAG, "取 买一价");
                return info.bidPrices[0];
            }
        }else{
            if (info.bidPrices[0] != 0) {    // 买一价
                LogUtils.debug(TAG, "取 买一价");
                return info.bidPrices[0];
            }
            if (info.askPrices[0] != 0) {    // 卖一价
                LogUtils.debug(TAG, "取 卖一价");
                return info.askPrices[0];
            }
        }
        // Reached only when both first-level prices are 0. The value of tradeDate is then returned
        // as a price.
        int price;
        if (info.tradeDate != 0) {         // 现价
            LogUtils.debug(TAG, "取 现价");
            price = info.tradeDate;
        } else if (info.preClosePrice != 0) {  // 昨收价
            LogUtils.debug(TAG, "取 昨收价");
            price = info.preClosePrice;
        } else {
            price = 0;
        }
        return price;
    }
}
