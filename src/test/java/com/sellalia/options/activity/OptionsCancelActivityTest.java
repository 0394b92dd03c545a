/*
 * Tests option order cancellation. It places three buy-to-open orders straight into the simulated
 * server account and opens the cancel list. It cancels the newest order through its row button,
 * then the other two with 全部撤单, checking both the screen and each server-side order's status. On
 * failure, the check helper's message names the top activity and the visible texts.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;

/**
 * 撤单 lists the open option orders [16,11]; the row's cancel button and 确定 cancel that
 * order [16,4]; 全部撤单 cancels the rest (no order number).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsCancelActivityTest {

    @Test
    public void cancelOneThenAll() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        // three buys to open far below the market's price, which stay open
        Accounts.Account account = Accounts.get().find("200001");
        Accounts.Order[] orders = new Accounts.Order[3];
        synchronized (account) {
            for (int i = 0; i < 3; i++) {
                // i < 2 picks 10000005 for the first two orders and 10000006 for the third, which
                // is why the list must show two different contract names.
                orders[i] = account.optionOrder(i < 2 ? "10000005" : "10000006", 1, 1, false, 0.001, 1 + i, "0");
            }
        }
        assertTrue(phone.tap("撤单"));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsCancelActivity
                && phone.shows(orders[0].no) && phone.shows(orders[1].no) && phone.shows(orders[2].no)
                && phone.shows("50ETF购12月2650") && phone.shows("50ETF购12月2700")));

        // the newest order is listed first
        assertTrue(phone.tap("iv_right"));
        check(phone, phone.waitFor(10000, () -> phone.shows("委托编号：" + orders[2].no)));
        assertTrue(phone.tap("确定"));
        check(phone, phone.waitFor(10000, () -> !phone.shows(orders[2].no) && phone.shows(orders[1].no)));
        // Reads the server-side order objects directly: the tapped order is cancelled while its
        // neighbour stays open.
        assertEquals("已撤", orders[2].status);
        assertTrue(orders[1].isOpen());

        assertTrue(phone.tap("全部撤单"));
        check(phone, phone.waitFor(10000, () -> phone.shows("您确定撤销所有?")));
        assertTrue(phone.tap("确定"));
        check(phone, phone.waitFor(10000, () -> "已撤".equals(orders[0].status) && "已撤".equals(orders[1].status)));
        // The cancel-all result is first awaited on the server; the refresh then has to make the
        // list drop both cancelled rows.
        assertTrue(phone.tap("iv_refresh"));
        check(phone, phone.waitFor(10000, () -> !phone.shows(orders[0].no) && !phone.shows(orders[1].no)));
    }

    private static void check(Phone phone, boolean ok) {
        assertTrue(phone.top() + " " + phone.texts(), ok);
    }
}
