package com.sellalia.stockmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;
import server.Market;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H11: the stock market board lists the stand-in's Shanghai and Shenzhen A shares with their quotes. */
@RunWith(RobolectricTestRunner.class)
public class StockMarketActivityTest {

    @Test
    public void boardListsTheAShares() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("股票行情");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof StockMarketActivity
                && phone.shows("浦发银行") && phone.shows("宁德时代")));
        // 贵州茅台's last price, with the stocks' two decimals
        double last = Market.get().find("600519", Market.SH).lastPrice();
        assertTrue(phone.waitFor(8000, () -> phone.texts().stream().flatMap(List::stream)
                .anyMatch(text -> text.matches("\\d+\\.\\d\\d") && Math.abs(Double.parseDouble(text) - last) < 20)));
        // a name on the left stays level with its values on the right
        assertEquals(((ViewGroup) phone.find("content_Left")).getChildAt(0).getHeight(),
                ((ViewGroup) phone.find("content_right")).getChildAt(0).getHeight());
    }
}
