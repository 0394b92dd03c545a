/*
 * Sets the split-order rule through 委托设置 and 委托风格, then sends a 25-lot buy to open and reads the
 * orders the in-process server records for that contract. The contract's name comes from the order
 * page; its code is found by name in the market list and used to count the account's orders before
 * and after. The count must rise by exactly three, with no fourth order arriving, and the new
 * quantities must be 10, 10 and 5.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.options.fragment.OrderOptionsFragmentTest;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Accounts;
import server.Market;

/**
 * The order-splitting rule: 委托设置 -> 默认价格 挂单价 and 拆单 on, 委托风格 -> style one;
 * the order page then starts at 挂单价 with the 买入开仓 / 卖出开仓 keys, and 25 lots go out as
 * three orders [146,213] of 10, 10 and 5 lots, as the confirm dialog says.
 */
@RunWith(RobolectricTestRunner.class)
public class EntrustSetActivityTest {

    @Test
    public void splitSettingSendsTheLotsInParts() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("委托设置"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof EntrustSetActivity));
        // The default-price screen returns to 委托设置 once 挂单价 is tapped, which the next wait relies
        // on.
        assertTrue(phone.tap("rl_defaultPrice"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof DefalutPriceActivity));
        assertTrue(phone.tap("挂单价"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof EntrustSetActivity));
        // This toggles splitting; the test expects it to start off.
        assertTrue(phone.tap("iv_defaultDivide"));
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,赵六")));
        // 委托风格: style one, the open/close switch with buy and sell keys
        assertTrue(phone.tap("委托风格"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof EntrustBtnStyleActivity));
        assertTrue(phone.tap("委托按钮样式一"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,赵六")));

        String name = OrderOptionsFragmentTest.openOrderPage(phone);
        // The order page shows 挂单价 only if the default price set above was saved.
        assertTrue(phone.shows("挂单价"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("买入开仓") && phone.shows("卖出开仓")));
        // The last instrument whose name matches wins; if none matches, code stays null, lots
        // finds nothing and the wait below times out.
        String code = null;
        for (Market.Instrument i : Market.get().all()) {
            if (i.name.equals(name)) {
                code = i.code;
            }
        }
        Accounts.Account account = Accounts.get().find("200001");
        // Earlier orders on the same contract are counted first so only the new ones are compared.
        int before = lots(account, code).size();

        phone.type("et_hand", "25");
        OrderOptionsFragmentTest.order(phone, "买入开仓");
        // The dialog text follows from the numbers: 25 lots in parts of 10 make two full orders
        // and a remainder of 5.
        assertTrue(phone.waitFor(8000, () -> phone.shows("将分成3笔委托,前2笔每笔10张,最后1笔5张")));
        assertTrue(phone.tap("确定"));
        final String contract = code;
        assertTrue(phone.waitFor(10000, () -> lots(account, contract).size() == before + 3));
        // no order past the third
        assertFalse(phone.waitFor(1500, () -> lots(account, contract).size() > before + 3));
        List<Integer> sent = lots(account, code);
        // The list is in the account's order sequence, so the sublist after the earlier orders is
        // the sequence just sent.
        assertEquals("[10, 10, 5]", sent.subList(before, sent.size()).toString());
    }

    /**
     * This collects the quantities of the account's orders for one code, in order. It holds the
     * account's monitor while it walks the orders, the same lock taken elsewhere around account
     * changes.
     */
    private static List<Integer> lots(Accounts.Account account, String code) {
        List<Integer> lots = new ArrayList<>();
        synchronized (account) {
            for (Accounts.Order o : account.orders) {
                if (o.code.equals(code)) {
                    lots.add(o.quantity);
                }
            }
        }
        return lots;
    }
}
