package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.fragment.OrderOptionsQuoteTest;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import server.Accounts;

/**
 * The contract page's drawer 历史查询 opens the trade history of the last month [146,224]
 * with its date range: the call bought a week before and today's trade.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsQueryManageActivityTest {

    @Test
    public void historyByDateRange() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        Accounts.Account account = Accounts.get().find("200001");
        Accounts.Order today;
        synchronized (account) {
            today = account.optionOrder("10000006", 1, 1, false, 0, 2, "6");
        }
        assertTrue(phone.tap("tv_order"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ChooseContractActivity));
        assertTrue(phone.tap("tv_all"));
        check(phone, phone.waitFor(10000, () -> OrderOptionsQuoteTest.contract(phone) != null));
        assertTrue(phone.tap(OrderOptionsQuoteTest.contract(phone)));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity));
        assertTrue(phone.tap("iv_more"));
        // the drawer slides in as the screen is drawn
        check(phone, phone.waitFor(10000, () -> drawn(phone) && phone.shows("历史查询")));
        assertTrue(phone.tap("历史查询"));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryManageActivity));
        // 查询 asks again: the order page left below takes the connection's replies now and then
        phone.settle(2000);
        assertTrue(phone.tap("查询"));
        String weekAgo = LocalDate.now().minusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE);
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryManageActivity
                && phone.shows("历史成交") && phone.shows(weekAgo) && phone.shows("D" + today.no)));
    }

    /** Draws the screen, which moves a sliding drawer on. */
    public static boolean drawn(Phone phone) {
        try {
            phone.screenshot(new java.io.File("target/screens/o6-drawer.png"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    private static void check(Phone phone, boolean ok) {
        assertTrue(phone.top() + " " + phone.texts(), ok);
    }
}
