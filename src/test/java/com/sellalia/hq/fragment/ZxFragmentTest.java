package com.sellalia.hq.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pingan.paqq.R;
import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.news.NewsDetailActivity;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch list (50ETF, added at the first start) shows its quote; its page lists its news, a title opens the text. */
@RunWith(RobolectricTestRunner.class)
public class ZxFragmentTest {

    @Test
    public void watchListQuotesAndTheContractsNews() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("自选");
        check(phone, phone.waitFor(8000, () -> phone.shows("50ETF") && phone.shows("2.6")));

        // a finger on the first row's quote cells
        ListView list = (ListView) phone.find("lv_zx");
        list.getChildAt(0).findViewById(R.id.ll_group).performClick();
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity
                && phone.shows("50ETF期权持仓量创阶段新高")));

        phone.tap("50ETF期权持仓量创阶段新高");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof NewsDetailActivity
                && phone.shows("平值附近合约持仓集中")));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
