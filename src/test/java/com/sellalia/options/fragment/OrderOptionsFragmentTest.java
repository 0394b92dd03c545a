package com.sellalia.options.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 下单 -> a contract from 全部 -> its quote, funds and most lots -> 3 lots 买开 at 对手价
 * -> the confirm dialog -> the buy-to-open order [146,213] fills and shows under 委托 ([16,10]).
 * Then 涨停价 with FOK: the limit price of the whole day's range fills at once too.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderOptionsFragmentTest {

    /** From the options login to the order page of the first call 全部 lists; its name. */
    public static String openOrderPage(Phone phone) throws Exception {
        return openOrderPage(phone, null);
    }

    /** The same with the calls on underlying (a name as 50ETF) when one is given. */
    public static String openOrderPage(Phone phone, String underlying) throws Exception {
        assertTrue(phone.tap("tv_order"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ChooseContractActivity));
        assertTrue(phone.tap("tv_all"));
        if (underlying != null) {
            assertTrue(phone.tap("tv_stock"));
            assertTrue(phone.waitFor(10000, () -> phone.shows(underlying)));
            assertTrue(phone.tap(underlying));
        }
        String regex = (underlying == null ? ".*ETF" : underlying) + "购\\d+月\\d+";
        assertTrue(phone.waitFor(10000, () -> first(phone, regex) != null));
        String name = first(phone, regex);
        assertTrue(phone.tap(name));
        // the most lots [146,212] come after the contract's quote
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity
                && first(phone, "买开:\\d+") != null && first(phone, "卖开:\\d+") != null));
        return name;
    }

    /** Taps a key and answers the moneyness / expiry reminder when one comes. */
    public static void order(Phone phone, String key) throws Exception {
        assertTrue(phone.tap(key));
        assertTrue(phone.waitFor(8000, () -> phone.shows("提醒") || phone.shows("委托数量：")));
        if (phone.shows("提醒")) {
            assertTrue(phone.tap("确定"));
        }
    }

    @Test
    public void buyToOpenFillsAndIsListed() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        String name = openOrderPage(phone);
        assertTrue(phone.shows("可用资金") && phone.shows("风险度"));

        phone.type("et_hand", "3");
        order(phone, "ll_order1");
        assertTrue(phone.waitFor(8000, () -> phone.shows("买入开仓") && phone.shows("价格类型：对手价")
                && phone.shows("委托数量：3")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("请输入手数")));
        assertTrue(phone.tap("委托"));
        assertTrue(phone.waitFor(10000, () -> phone.shows(name) && phone.shows("开仓") && phone.shows("已成")));

        // 涨停价 and then FOK: a limit order at the day's top, all or nothing
        assertTrue(phone.tap("tv_price"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("涨停价")));
        assertTrue(phone.tap("涨停价"));
        assertTrue(phone.tap("cb_fok"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("涨停价F")));
        phone.type("et_hand", "1");
        order(phone, "ll_order1");
        assertTrue(phone.waitFor(8000, () -> phone.shows("价格类型：涨停价F")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("请输入手数")));
    }

    /** The moneyness the warning rests on: (a - b) / b in percent, one decimal. */
    @Test
    public void moneynessRate() {
        OrderOptionsFragment page = new OrderOptionsFragment();
        // a call: underlying 2.65 against strike 2.95 is 10.2% out of the money (warned at -10)
        assertEquals(-10.2, page.calcRate(2.65, 2.95), 1e-9);
        assertEquals(-8.6, page.calcRate(2.65, 2.90), 1e-9);
        // a put: strike 2.95 over underlying 2.65 (warned at 10)
        assertEquals(11.3, page.calcRate(2.95, 2.65), 1e-9);
        // nothing to compare with
        assertEquals(0, page.calcRate(2.65, 0), 0);
    }

    /** The first text shown that matches. */
    public static String first(Phone phone, String regex) {
        for (List<String> window : phone.texts()) {
            for (String text : window) {
                if (text.matches(regex)) {
                    return text;
                }
            }
        }
        return null;
    }
}
