package com.sellalia.options.qqtrade.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.pingan.paqq.R;
import com.sellalia.options.activity.LockUnlockActivityTest;
import com.sellalia.options.activity.OptionsQueryManageActivityTest;
import com.sellalia.options.fragment.OrderOptionsFragmentTest;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Accounts;
import server.Market;

/**
 * The second trade screen, opened from the contract page's drawer (期权交易): 下单 shows the
 * contract's quote, limits and most lots, places a buy-to-open [146,213] that 委托 lists and
 * closes a held call from 持仓; 锁定解锁 lists the shares [146,245] with their lockable and locked amounts and locks
 * some [146,216]; 行权 shows the exercise page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TradeQqActivityTest {

    @Test
    public void orderLockAndExerciseTabs() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        String name = OrderOptionsFragmentTest.openOrderPage(phone);
        assertTrue(phone.tap("iv_more"));
        // the drawer slides in as the screen is drawn
        assertTrue(phone.waitFor(10000, () -> OptionsQueryManageActivityTest.drawn(phone) && phone.shows("期权交易")));
        assertTrue(phone.tap("期权交易"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof TradeQqActivity));
        // both most lots [146,212] and the day's price limits
        assertTrue(phone.waitFor(10000, () -> phone.shows(name) && OrderOptionsFragmentTest.first(phone, "买开:\\d+") != null
                && OrderOptionsFragmentTest.first(phone, "卖开:\\d+") != null
                && OrderOptionsFragmentTest.first(phone, "涨停 \\d+\\.\\d+") != null));

        Accounts.Account account = Accounts.get().find("200001");
        int before = orders(account);
        phone.type("et_hand", "2");
        OrderOptionsFragmentTest.order(phone, "ll_order1");
        assertTrue(phone.waitFor(8000, () -> phone.shows("买入开仓")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> orders(account) == before + 1));
        // 委托: today's orders [16,10] list it by its number
        String no;
        synchronized (account) {
            no = account.orders.get(account.orders.size() - 1).no;
        }
        // the page's own queries after the order go first: the connection hands a reply to the
        // screen that asked last
        phone.settle(2000);
        assertTrue(phone.tap("委托"));
        if (!phone.waitFor(10000, () -> phone.shows(no))) {
            // asked again, as a user would, when another query took the reply
            assertTrue(phone.tap("成交"));
            assertTrue(phone.tap("委托"));
        }
        assertTrue(phone.waitFor(10000, () -> phone.shows(no)));
        assertTrue(phone.tap("持仓"));

        // 持仓: the held call closed from its row's menu
        assertTrue(phone.waitFor(10000, () -> phone.shows("权利")));
        String held = OrderOptionsFragmentTest.first(phone, "50ETF购.*");
        assertTrue(phone.tap("iv_entrust"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("反向开仓")));
        assertTrue(phone.tap("平仓"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("卖出平仓")));
        assertFalse(phone.shows("委托价格:0.0000"));
        assertTrue(phone.tap("btn_confirm"));
        // a sell to close of its lots at the quoted bid
        boolean sent = phone.waitFor(10000, () -> closed(account, held) > 0);
        assertTrue(held + " " + phone.texts(), sent);

        // lock 100 shares of the underlying for covered writes [146,216]
        tab(phone, 2);
        assertTrue(phone.waitFor(10000, () -> phone.shows("510050")));
        int free = shares(account);
        // its row: the shares free to lock, none locked
        assertTrue(phone.waitFor(10000, () -> String.valueOf(free).equals(LockUnlockActivityTest.text(phone, "tv_lock"))
                && "0".equals(LockUnlockActivityTest.text(phone, "tv_locked"))));
        assertTrue(phone.tap("510050"));
        phone.type("et_sdsl", "100");
        assertTrue(phone.tap("btn_perform"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("操作类别:锁定")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> shares(account) == free - 100
                && "100".equals(LockUnlockActivityTest.text(phone, "tv_locked"))));
        tab(phone, 3);
        assertTrue(phone.waitFor(10000, () -> phone.shows("可行权")));
    }

    /** Taps tab i of the bottom bar. */
    private static void tab(Phone phone, int i) {
        ((ViewGroup) phone.top().findViewById(R.id.rg_btm)).getChildAt(i).performClick();
    }

    /** Lots of the named option sold to close. */
    private static int closed(Accounts.Account account, String name) {
        int lots = 0;
        synchronized (account) {
            for (Accounts.Order o : account.orders) {
                Market.Instrument i = Market.get().find(o.code, o.market);
                if (i != null && i.name.equals(name) && o.side == 2 && o.openClose == 2) {
                    lots += o.quantity;
                }
            }
        }
        return lots;
    }

    /** The 50ETF shares free to lock. */
    private static int shares(Accounts.Account account) {
        synchronized (account) {
            for (Accounts.Position p : account.positions.values()) {
                if (p.code.equals("510050")) {
                    return p.available;
                }
            }
        }
        return 0;
    }

    private static int orders(Accounts.Account account) {
        synchronized (account) {
            return account.orders.size();
        }
    }
}
