package com.sellalia.news;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pingan.paqq.R;
import com.sellalia.AppRun;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Broker news. Nothing in the app opens InformationActivity, so the test opens it over the
 * started app as an embedding app does (the runner's `open`): the type tabs come from [145,114],
 * each tab's first page from [145,115], and an item opens its page in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void typeTabsTheirItemsAndAnItemsPage() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        Assert.assertTrue(phone.open("InformationActivity"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof InformationActivity
                && phone.shows("交易所公告") && phone.shows("关于50ETF期权合约调整的公告")));

        phone.tap("市场动态");
        check(phone, phone.waitFor(10000, () -> phone.shows("两市成交温和放大 期权隐含波动率小幅回落")
                && !phone.shows("关于50ETF期权合约调整的公告")));

        phone.tap("两市成交温和放大 期权隐含波动率小幅回落");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof ExplainActivity && phone.shows("券商资讯")));
        WebView page = (WebView) phone.top().findViewById(R.id.ql_webview);
        check(phone, phone.waitFor(8000, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("隐含波动率小幅回落")));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
