package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.LoginForQQActivity;

import device.Phone;
import server.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Home -> 涨跌宝, through the options login, shows the at-the-money call (rise), put (fall) and both (breach) with the
 * money a lot and the chance of profit; with order splitting on (dp_is_divide), 7 lots on the rise cell, confirmed, go
 * out as buy-to-open orders [146,213] split by the default split number 5 into 5 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class RiseFallActivityTest {

    @Test
    public void riseCellOrderIsSplit() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.waitFor(10000, () -> phone.tap("涨跌宝")));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof LoginForQQActivity));
        AppRun.loginForQQ(phone);
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof RiseFallActivity));
        AppRun.assertNotSaved("111111");
        assertTrue(phone.waitFor(15000, () -> phone.shows("50ETF") && phone.shows("%") && phone.shows("元")));
        phone.tap("确定"); // [146,73] product texts, where the server does not offer them

        Accounts.Account account = Accounts.get().find("200001");
        int before = account.orders.size();
        QlMobileApp.getInstance().spUtils.putBoolean("dp_is_divide", true);
        assertTrue(phone.type("et_amount", "7"));
        // the money put in: 7 lots at the call's price (4 decimals, 10000 a lot)
        String total = phone.texts().get(0).stream().filter(t -> t.endsWith("元")).findFirst().get();
        assertTrue(phone.tap("btn_prace_order"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("买入开仓") && phone.shows("委托数量：7")
                && phone.shows("将分成2笔委托,前1笔每笔5张,最后1笔2张")));
        assertTrue(phone.tap("btn_confirm"));
        assertTrue(phone.waitFor(15000, () -> account.orders.size() >= before + 2));
        phone.settle(1000); // no further order follows
        List<Integer> lots = new ArrayList<>();
        for (Accounts.Order o : account.orders.subList(before, account.orders.size())) {
            assertEquals(1, o.side);
            assertEquals(1, o.openClose);
            assertEquals(total, Math.round(o.price * 10000 * 7) + "元");
            lots.add(o.quantity);
        }
        assertEquals(List.of(5, 2), lots); // the remainder last

        // with splitting off, the 7 lots go out as one order
        QlMobileApp.getInstance().spUtils.putBoolean("dp_is_divide", false);
        int split = account.orders.size();
        assertTrue(phone.tap("btn_prace_order"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("委托数量：7") && !phone.shows("将分成2笔委托,前1笔每笔5张,最后1笔2张")));
        assertTrue(phone.tap("btn_confirm"));
        assertTrue(phone.waitFor(15000, () -> account.orders.size() > split));
        phone.settle(1000);
        assertEquals(split + 1, account.orders.size());
        assertEquals(7, account.orders.get(split).quantity);
    }
}
