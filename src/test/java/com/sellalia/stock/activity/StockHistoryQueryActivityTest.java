package com.sellalia.stock.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.stock.fragment.TradeStockFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * K6: the stock account home -> 查询 -> 历史成交: the deals [146,3] of the last month by date
 * range, among them the buys of the positions a week back; 当日委托 has none of them.
 */
@RunWith(RobolectricTestRunner.class)
public class StockHistoryQueryActivityTest {

    @Test
    public void historyDealsOfTheDateRangeShow() throws Exception {
        Phone phone = TradeStockFragmentTest.stockLogin("100001", "111111");
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,张三")));
        assertTrue(phone.tap("查询"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("历史成交")));
        assertTrue(phone.tap("历史成交"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof StockHistoryQueryActivity));
        String weekBack = LocalDate.now().minusDays(7).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        assertTrue(phone.waitFor(10000, () -> phone.shows(weekBack) && phone.shows("浦发银行") && phone.shows("万科A")));
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.shows("当日委托")));
        assertTrue(phone.tap("当日委托"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof StockHistoryQueryActivity));
        phone.settle(3000);
        assertTrue(!phone.shows(weekBack));
    }
}
