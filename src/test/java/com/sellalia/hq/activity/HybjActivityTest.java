package com.sellalia.hq.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;
import server.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screener lists the underlying's contracts that pass the filter (by default the very active ones); the filter changes them. */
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

        // the option columns are filled (隐波 22.00 among them) under a header above the list
        assertTrue(phone.shows("22.00"));
        int[] header = new int[2], list = new int[2];
        phone.find("hsvc").getLocationOnScreen(header);
        phone.find("lv_hybj").getLocationOnScreen(list);
        assertTrue(header[1] < list[1]);

        // The filter shows its save switch while off and the chosen button apart, and picks
        // another underlying from a list
        phone.tap("iv_sx");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof HybjFilterActivity));
        assertNotNull(((ImageView) phone.find("iv_save")).getDrawable());
        phone.tap("认沽");
        assertNotEquals(((TextView) phone.find("认购")).getCurrentTextColor(),
                ((TextView) phone.find("认沽")).getCurrentTextColor());
        phone.tap("tv_stock");
        assertTrue(phone.waitFor(8000, () -> phone.shows("180ETF")));
        phone.tap("180ETF");
        phone.tap("确定");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof HybjActivity
                && phone.shows("180ETF沽") && !phone.shows("180ETF购")));
    }
}
