/*
 * Closes a held call from the positions screen and follows it into the query screens. It finds the
 * call's displayed name and taps it, then tries to close 0 lots and expects no sell-to-close
 * confirmation. It then confirms with the dialog's quantity, after which the call leaves the list
 * while the put stays. Back on the overview, 当日委托 and 当日成交 must both list the call under that
 * name.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 持仓 -> a held call -> 平仓 with its whole quantity -> confirm: the sell-to-close order
 * [146,213] fills at the market's price and the position leaves the list; the written put stays.
 * 查询 then shows it among today's orders [16,10] and trades [146,224].
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsOpenActivityTest {

    @Test
    public void closingAHeldCallRemovesIt() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("持仓"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof OptionsOpenActivity));
        assertTrue(phone.waitFor(10000, () -> phone.shows("50ETF购12月")));
        // Keeps the last matching text rather than the first when several calls are shown.
        String found = null;
        for (java.util.List<String> window : phone.texts()) {
            for (String text : window) {
                if (text.startsWith("50ETF购")) {
                    found = text;
                }
            }
        }
        // A final copy is needed because the lambdas below capture the name, and found is
        // reassigned inside the loop.
        final String call = found;
        assertTrue(phone.tap(call));
        assertTrue(phone.waitFor(8000, () -> phone.shows("平仓")));
        // no lots: refused before any order is confirmed
        assertTrue(phone.tap("平仓"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("请输入平仓数量")));
        assertTrue(phone.type("et_input", "0"));
        assertTrue(phone.tap("确定"));
        phone.settle(1000);
        // An absent dialog cannot be waited for, so the check comes after a short settle: 0 lots
        // must not reach the sell-to-close confirmation.
        assertFalse(phone.shows("卖出平仓"));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.tap("平仓"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("请输入平仓数量")));
        // Confirmed without typing, so the quantity the dialog itself offers is used.
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("卖出平仓")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> !phone.shows("50ETF购")));
        assertFalse(phone.shows("请输入平仓数量"));
        assertTrue(phone.shows("50ETF沽"));

        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,赵六")));
        assertTrue(phone.tap("查询"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("当日委托")));
        assertTrue(phone.tap("当日委托"));
        assertTrue(phone.waitFor(10000, () -> phone.shows(call) && phone.shows("平仓") && phone.shows("已成")));
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.shows("当日成交")));
        assertTrue(phone.tap("当日成交"));
        assertTrue(phone.waitFor(10000, () -> phone.shows(call) && phone.shows("10000005")));
    }
}
