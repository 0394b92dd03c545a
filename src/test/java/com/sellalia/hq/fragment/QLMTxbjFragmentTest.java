package com.sellalia.hq.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.sellalia.AppRun;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;

import device.Phone;
import server.Market;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * H2 and H8: the T-quote of an underlying's month, strike by strike; a row opens the contract's
 * pages, a long-press its trade page.
 */
@RunWith(RobolectricTestRunner.class)
public class QLMTxbjFragmentTest {

    @Test
    public void tQuoteListsTheStrikesAndARowOpensTheContract() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("报价");
        check(phone, phone.waitFor(5000, () -> phone.shows("510050")));
        phone.tap("510050");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof TxbjActivity
                && phone.shows("2.6500") && phone.shows("2.8500")));

        // the lists scroll to the strike at the money; the calls of the nearest month are the
        // chain's first options, strike by strike
        ListView calls = (ListView) phone.find("lv_left");
        int row = calls.getFirstVisiblePosition();
        Market.Instrument first = Market.get().optionsOf("510050").get(row);
        calls.performItemClick(calls.getChildAt(0), row, row);
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity && phone.shows(first.name)));

        // its K-line and ticks come from the stand-in as well
        phone.tap("K线");
        check(phone, phone.waitFor(8000, () -> phone.shows("日K")));
        phone.tap("详情");
        check(phone, phone.waitFor(8000, () -> phone.shows(first.name)));

        // a long-press on a row opens the contract's trade page, through the options login
        phone.back();
        check(phone, phone.waitFor(3000, () -> phone.top() instanceof TxbjActivity));
        assertTrue(phone.longPress(calls.getChildAt(0)));
        check(phone, phone.waitFor(3000, () -> phone.top() instanceof LoginForQQActivity));
        phone.type("et_user", "200001");
        phone.type("et_pwd", "111111");
        Field captcha = LoginForQQActivity.class.getDeclaredField("currentAuthCode");
        captcha.setAccessible(true);
        phone.type("et_authCode", (String) captcha.get(phone.top()));
        phone.tap("btn_login_trade");
        check(phone, phone.waitFor(15000, () -> phone.top() instanceof SubMainActivity && phone.shows("买开:")
                && ((ViewPager) phone.find("vp_content")).getCurrentItem() == 4));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
