package com.sellalia.policy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.view.PolicyWzView;

import device.Phone;
import server.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/**
 * 牛市认购价差 picks a bought and a sold call from the T-quote; the page shows the
 * break-even (the bought strike plus the net price) and the maximum gain and loss; 2 lots and
 * 下单, confirmed, send the legs one by one as [146,213], and each leg's order number is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class QLPolicyTradeActivityTest {

    private static String text(Phone phone, String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void bullCallSpreadChartAndOrder() throws Exception {
        Phone phone = QLPolicySelectActivityTest.openStrategies();
        ListView list = (ListView) phone.find("lv_policy");
        list.setSelection(list.getCount() - 1); // a finger scrolls the list down
        assertTrue(phone.waitFor(10000, () -> phone.tap("牛市认购价差")));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLPolicyTradeActivity));
        assertTrue(phone.waitFor(15000, () -> !text(phone, "tv_ykph1").isEmpty()));

        PolicyWzView chart = (PolicyWzView) phone.find("wzView");
        SecurityInfo bought = chart.getLeftStock();
        SecurityInfo sold = chart.getRightStock();
        assertTrue(bought.askVolume4 < sold.askVolume4);
        int net = chart.getLeftPrice() - chart.getRightPrice();
        assertEquals(String.format(Locale.ROOT, "%.4f", (bought.askVolume4 + net) / 10000.0), text(phone, "tv_ykph1"));
        // the maximum gain and loss are shown beside it (their amounts: PolicyViewTest)
        assertTrue(!text(phone, "tv_bigGains").isEmpty() && !text(phone, "tv_bigLoss").isEmpty());
        assertTrue(phone.type("et_hand", "2"));

        Accounts.Account account = Accounts.get().find("200001");
        int before = account.orders.size();
        assertTrue(phone.tap("btn_order"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("买卖类型:买入") && phone.shows("买卖类型:卖出")));
        assertTrue(phone.tap("btn_confirm"));
        assertTrue(phone.waitFor(15000, () -> account.orders.size() == before + 2 && phone.shows("委托编号:")));
        List<Accounts.Order> legs = account.orders.subList(before, before + 2);
        assertEquals(1, legs.get(0).side);
        assertEquals(2, legs.get(1).side);
        for (Accounts.Order leg : legs) {
            assertEquals(1, leg.openClose);
            assertEquals(2, leg.quantity);
            assertTrue(phone.shows("委托编号:" + leg.no));
        }
    }
}
