package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.stock.fragment.TradeStockFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On the stock side: the stock home's 银证转账 (BankTrans_Stock false) works on mTradegpNet:
 * the bank account [146,40] and the withdrawable cash [146,2], a transfer to the bank [146,41]
 * in the records [146,44]; 信息查询 opens the stock fund details (tra_资金信息详情, [146,2]).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BankTransferActivityStockTest {

    @Test
    public void transferToTheBankLowersTheStockAccountsCash() throws Exception {
        Phone phone = TradeStockFragmentTest.stockLogin("100001", "111111");
        assertTrue(phone.tap("银证转账"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("银行转证券") && phone.shows("工商银行")
                && "500000.00".equals(LockUnlockActivityTest.text(phone, "et_beak_kzczj"))));

        phone.type("et_beak_zzje", "2000");
        assertTrue(phone.tap("证券转银行"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("转出成功") && phone.shows("2000.00")));

        assertTrue(phone.tap("信息查询"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof MoneyDetailActivity
                && phone.shows("可取资金") && phone.shows("498000.00")));
    }
}
