package com.sellalia.main.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.pingan.paqq.R;
import com.sellalia.AppRun;
import com.sellalia.futures.hq.QLFuturesMainActivity;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.MyChooseActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.stockmarket.StockMarketActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Taps each shortcut on the home grid's two pages and checks which activity opens; the trading
 * entries lead to login screens because no account is logged in. It then clicks the current banner
 * page, which must open ExplainActivity. Each entry returns to the main activity before the next.
 */
@RunWith(RobolectricTestRunner.class)
public class SyFragmentTest {

    @Test
    public void shortcutsAndBannerOpenTheirScreensAndTradingAsksForLogin() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        opens(phone, "行情报价", QQBDActivity.class);
        opens(phone, "合约筛选", HybjActivity.class);
        opens(phone, "自选商品", MyChooseActivity.class);
        // Both option-trading shortcuts open the options login while logged out.
        opens(phone, "期权交易", LoginForQQActivity.class);
        opens(phone, "策略交易", LoginForQQActivity.class);
        opens(phone, "重要通告", ImportantNoticeActivity.class);
        opens(phone, "股票行情", StockMarketActivity.class);
        opens(phone, "股票交易", LoginForGPActivity.class);
        // The second page of the grid.
        ViewPager menu = (ViewPager) phone.top().findViewById(R.id.viewPager);
        // Later entries sit on the grid's second page, so it is shown before they are tapped.
        menu.setCurrentItem(1);
        opens(phone, "期货行情", QLFuturesMainActivity.class);
        opens(phone, "期货交易", QLFuturesLoginActivity.class);
        opens(phone, "涨跌宝", LoginForQQActivity.class);

        // The banner's own ViewPager sits inside view_video, so the search is scoped to it and
        // does not return the menu pager.
        ViewPager banner = (ViewPager) phone.top().findViewById(R.id.view_video).findViewById(R.id.viewPager);
        // This clicks the banner child at the index of the current item.
        banner.getChildAt(banner.getCurrentItem()).performClick();
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof ExplainActivity));
    }

    private static void opens(Phone phone, String entry, Class<? extends Activity> screen) throws Exception {
        assertTrue(entry, phone.tap(entry));
        // A failed wait names the entry, so the message shows which shortcut opened the wrong
        // screen.
        assertTrue(entry, phone.waitFor(8000, () -> screen.isInstance(phone.top())));
        phone.back();
        assertTrue(entry, phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));
    }
}
