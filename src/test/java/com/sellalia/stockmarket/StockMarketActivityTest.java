package com.sellalia.stockmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.sellalia.AppRun;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;

import device.Phone;
import server.Market;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stock market board lists the stand-in's Shanghai and Shenzhen A shares with their quotes,
 * also when opened after a contract page (whose quote pushes end when the board asks for its own).
 */
@RunWith(RobolectricTestRunner.class)
public class StockMarketActivityTest {

    @Test
    public void boardListsTheAShares() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(AppRun.openQuoteBoard(phone));
        phone.tap("510050");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof TxbjActivity && phone.shows("2.6500")));
        ListView calls = (ListView) phone.find("lv_left");
        calls.performItemClick(calls.getChildAt(0), 0, 0);
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity));
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof TxbjActivity));
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("首页");
        assertTrue(phone.waitFor(8000, () -> phone.shows("股票行情")));
        phone.tap("股票行情");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof StockMarketActivity
                && phone.shows("浦发银行") && phone.shows("宁德时代")));
        phone.settle(7000); // two rounds of pushes
        // 贵州茅台's last price, with the stocks' two decimals
        double last = Market.get().find("600519", Market.SH).lastPrice();
        assertTrue(phone.waitFor(8000, () -> phone.texts().stream().flatMap(List::stream)
                .anyMatch(text -> text.matches("\\d+\\.\\d\\d") && Math.abs(Double.parseDouble(text) - last) < 20)));
        // a name on the left stays level with its values on the right
        assertEquals(((ViewGroup) phone.find("content_Left")).getChildAt(0).getHeight(),
                ((ViewGroup) phone.find("content_right")).getChildAt(0).getHeight());

        // The search lists the codes that match (none for 6009), and a result opens its quote page
        phone.tap("search_btn");
        phone.tap("600");
        assertTrue(phone.waitFor(10000, () -> results(phone) == 3));
        phone.tap("9");
        assertTrue(phone.waitFor(10000, () -> results(phone) == 0));
        phone.tap("btn_del_1");
        assertTrue(phone.waitFor(10000, () -> results(phone) == 3));
        phone.tap("贵州茅台");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity
                && phone.shows("贵州茅台") && phone.find("searchlist") == null));
    }

    private static int results(Phone phone) {
        return ((ListView) phone.find("searchlist")).getCount();
    }
}
