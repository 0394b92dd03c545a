package com.sellalia.futures.trade.fragment;

import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.futures.trade.activity.QLFuturesMainActivity;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Market;

/** Orders on the futures trade page, then the order, deal and position lists. */
@RunWith(RobolectricTestRunner.class)
public class FuturesOrderFragmentTest {

    @Test
    public void ordersAreCheckedAgainstFundsAndPositionsAndShowInTheLists() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("期货交易"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLFuturesLoginActivity));
        phone.type("et_user", "300002");
        phone.type("et_pwd", "222222");
        assertTrue(phone.tap("登录"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLFuturesMainActivity));
        assertTrue(phone.waitFor(10000, () -> phone.shows("可用资金")));

        // soybean meal, two months out: 10 tons a lot, so 100 lots need more margin than the account has
        String code = "m" + LocalDate.now().plusMonths(2).format(DateTimeFormatter.ofPattern("yyMM"));
        // prices that cross whatever the server's clock: the top and the bottom of the contract's
        // path (each within the day's limits, which are 10% off the settlement)
        Market.Instrument meal = Market.get().find(code);
        double high = 0;
        double low = Double.MAX_VALUE;
        for (long t = 0; t < 200L * Market.DAY_SECONDS; t += 53) {
            high = Math.max(high, meal.price(t));
            low = Math.min(low, meal.price(t));
        }
        String buyPrice = String.valueOf((long) Math.ceil(high));
        String sellPrice = String.valueOf((long) Math.floor(low));
        phone.type("et_code", code);
        phone.type("et_price", buyPrice);
        phone.type("et_quantity", "100");
        assertTrue(phone.tap("btn_order"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("可用资金不足")));
        assertTrue(phone.tap("确定"));

        // two lots at a price above the market: filled at once, the reply names the order number
        phone.type("et_quantity", "2");
        assertTrue(phone.tap("btn_order"));
        assertTrue(phone.waitFor(10000, () -> phone.texts().get(0).contains("确定")));
        String orderNo = phone.texts().get(0).get(0);
        assertTrue(orderNo, orderNo.matches("\\d+"));
        assertTrue(phone.tap("确定"));
        // the funds are asked again: the filled lots take margin
        assertTrue(phone.waitFor(10000, () -> phone.shows("占用保证金") && !phone.shows("占用保证金0.00")));

        assertTrue(phone.tap("委托"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("委托编号") && phone.shows(orderNo)));
        assertTrue(phone.shows("全部成交"));
        assertTrue(phone.tap("成交"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("成交编号") && phone.shows("T" + orderNo)));
        assertTrue(phone.tap("持仓"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("持仓量") && phone.shows(code)));

        // a close needs lots of the opposite position: selling to close more than held is refused
        assertTrue(phone.tap("卖出"));
        assertTrue(phone.tap("平仓"));
        phone.type("et_price", sellPrice);
        phone.type("et_quantity", "100000");
        assertTrue(phone.tap("btn_order"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("可平仓数量不足")));
        assertTrue(phone.tap("确定"));
        // closing the two lots is taken
        phone.type("et_quantity", "2");
        assertTrue(phone.tap("btn_order"));
        assertTrue(phone.waitFor(10000, () -> phone.texts().get(0).contains("确定")));
        String closeNo = phone.texts().get(0).get(0);
        assertTrue(closeNo, closeNo.matches("\\d+"));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.tap("成交"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("T" + closeNo)));
    }
}
