package com.sellalia.policy.balance;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.utils.LogUtils;

// 策略价格选取，过滤无行情的价格
public class PriceSelector {
    private static final String TAG = PriceSelector.class.getSimpleName();
    /**
     * Takes the first nonzero of sell-one then buy-one, or the reverse when isSellFirst1 is false,
     * then the current price, then the previous close. A zero price counts as no quote, and 0 is
     * returned when none is available.
     */
    public static int pickPrice(SecurityInfo info, boolean isSellFirst1){
        if(isSellFirst1){
            if (info.sellPrice1 != 0) {    // 卖一价
                LogUtils.log(TAG, "取 卖一价");
                return info.sellPrice1;
            }
            if (info.buyPrice1 != 0) {    // 买一价
                LogUtils.log(TAG, "取 买一价");
                return info.buyPrice1;
            }
        }else{
            if (info.buyPrice1 != 0) {    // 买一价
                LogUtils.log(TAG, "取 买一价");
                return info.buyPrice1;
            }
            if (info.sellPrice1 != 0) {    // 卖一价
                LogUtils.log(TAG, "取 卖一价");
                return info.sellPrice1;
            }
        }
        int price;
        if (info.nowPrice != 0) {         // 现价
            LogUtils.log(TAG, "取 现价");
            price = info.nowPrice;
        } else if (info.preClosePrice != 0) {  // 昨收价
            LogUtils.log(TAG, "取 昨收价");
            price = info.preClosePrice;
        } else {
            price = 0;
        }
        return price;
    }
}
