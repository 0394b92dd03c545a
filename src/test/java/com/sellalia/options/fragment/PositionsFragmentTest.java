package com.sellalia.options.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;
import server.Market;

/**
 * A written call chosen in the chooser is matched to its position (close key 买平); on the
 * order page's 持仓 tab the held call's 委托 key -> 反向开仓 -> confirm: the call is sold to close
 * and then sold to open, all its lots each time ([146,213] twice).
 */
@RunWith(RobolectricTestRunner.class)
public class PositionsFragmentTest {

    @Test
    public void reverseOpenTurnsTheHeldCallIntoAWrittenOne() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        // a written call (3 lots of 50ETF's 2850 call sold to open), chosen in the chooser, which
        // gives no side, is matched to its position
        Accounts.Account account = Accounts.get().find("200001");
        synchronized (account) {
            account.optionOrder("10000009", 2, 1, false, 0, 3, "6");
        }
        String written = Market.get().find("10000009", Market.SH_OPTION).name;
        assertTrue(phone.tap("tv_order"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ChooseContractActivity));
        assertTrue(phone.tap("tv_all"));
        assertTrue(phone.tap("tv_stock"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("180ETF")));
        assertTrue(phone.tap("50ETF"));
        assertTrue(phone.waitFor(10000, () -> phone.shows(written)));
        assertTrue(phone.tap(written));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity && phone.shows("买平")
                && OrderOptionsFragmentTest.first(phone, "卖开:\\d+") != null));
        assertTrue(phone.tap("持仓"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("权利") && phone.shows("50ETF购")));
        assertTrue(phone.tap("iv_entrust"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("反向开仓")));
        String call = OrderOptionsFragmentTest.first(phone, "50ETF购.*");
        assertTrue(call != null);
        assertTrue(phone.tap("反向开仓"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("卖出平仓") && phone.shows("卖出开仓")));
        // the quoted bid (field 72), not an empty price
        assertFalse(phone.shows("委托价格:0.0000"));
        // a user reads the dialog: meanwhile the page's own queries for the tapped row ([145,10],
        // [146,252], [146,212]) end, which share the trade connection's one reply handler
        phone.settle(1000);
        assertTrue(phone.tap("确定"));

        // the close leg and then the open leg, each at the row's quoted price
        assertTrue(phone.waitFor(10000, () -> sent(account, call, 2) == 10 && sent(account, call, 1) == 10));
    }

    /** Lots of the named option sold to open (1) or to close (2) today. */
    private static int sent(Accounts.Account account, String name, int openClose) {
        int lots = 0;
        synchronized (account) {
            for (Accounts.Order o : account.orders) {
                Market.Instrument i = Market.get().find(o.code, o.market);
                if (i != null && i.name.equals(name) && o.side == 2 && o.openClose == openClose) {
                    lots += o.quantity;
                }
            }
        }
        return lots;
    }
}
