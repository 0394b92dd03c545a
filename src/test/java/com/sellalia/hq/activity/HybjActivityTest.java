package com.sellalia.hq.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;
import server.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H3: the screener lists the underlying's contracts that pass the filter (by default the very active ones). */
@RunWith(RobolectricTestRunner.class)
public class HybjActivityTest {

    @Test
    public void screenerShowsTheFilteredContracts() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("合约筛选");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof HybjActivity && phone.shows("非常活跃")));
        assertTrue(phone.waitFor(8000, () -> phone.shows("50ETF购") || phone.shows("50ETF沽")));

        // a third of the chain is very active, so some of its contracts are left out
        int shown = 0;
        for (Market.Instrument option : Market.get().optionsOf("510050")) {
            if (phone.shows(option.name)) {
                shown++;
            }
        }
        assertTrue(shown > 0);
        assertFalse(shown == Market.get().optionsOf("510050").size());
    }
}
