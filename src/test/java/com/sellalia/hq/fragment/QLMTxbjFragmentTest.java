package com.sellalia.hq.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;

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

/**
 * The T-quote of an underlying's month, strike by strike; a row opens the contract's
 * pages, a long-press its trade page.
 */
@RunWith(RobolectricTestRunner.class)
public class QLMTxbjFragmentTest {

    @Test
    public void tQuoteListsTheStrikesAndARowOpensTheContract() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        check(phone, AppRun.openQuoteBoard(phone));
        phone.tap("510050");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof TxbjActivity && phone.shows("2.6500")));

        // a middle row shows its strike whole, between its two icons
        View mid = ((ListView) phone.find("lv_mid")).getChildAt(0);
        View strike = mid.findViewById(R.id.tv_content);
        check(phone, strike.getTop() >= 0 && strike.getBottom() <= mid.getHeight()
                && strike.getLeft() >= mid.findViewById(R.id.iv_left).getRight()
                && strike.getRight() <= mid.findViewById(R.id.iv_right).getLeft());

        // the lists scroll to the strike at the money; the calls of the nearest month are the
        // chain's first options, strike by strike
        ListView calls = (ListView) phone.find("lv_left");
        int row = calls.getFirstVisiblePosition();
        Market.Instrument first = Market.get().optionsOf("510050").get(row);
        calls.performItemClick(calls.getChildAt(0), row, row);
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity && phone.shows(first.name)));
        // the trend header labels its values; volume and open interest count contracts
        check(phone, phone.waitFor(10000, () -> text(phone, "tv_name5").equals("总量")
                && near(text(phone, "tv_value5"), first.volume(Market.get().now()))
                && near(text(phone, "tv_value2"), first.openInterest())));

        // its K-line and ticks come from the stand-in as well; the chart shows whole above the tabs
        phone.tap("K线");
        check(phone, phone.waitFor(8000, () -> phone.shows("日K")));
        View chart = phone.find("klineView"), pager = phone.find("vp_content");
        TextView label = ((View) chart.getParent()).findViewById(R.id.tv_name4);
        int[] at = new int[2], pagerAt = new int[2];
        chart.getLocationOnScreen(at);
        pager.getLocationOnScreen(pagerAt);
        check(phone, label.getText().toString().equals("虚实")
                && at[1] + chart.getHeight() <= pagerAt[1] + pager.getHeight());
        phone.tap("详情");
        check(phone, phone.waitFor(8000, () -> phone.shows(first.name) && text(phone, "tv_xl").matches("[1-9]\\d*")));

        // a long-press on a row opens the contract's trade page, through the options login
        phone.back();
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof TxbjActivity));
        assertTrue(phone.longPress(calls.getChildAt(0)));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof LoginForQQActivity));
        AppRun.loginForQQ(phone);
        check(phone, phone.waitFor(15000, () -> phone.top() instanceof SubMainActivity && phone.shows("买开:")
                && ((ViewPager) phone.find("vp_content")).getCurrentItem() == 4));
    }

    private static String text(Phone phone, String id) {
        View view = phone.find(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static boolean near(String shown, long contracts) {
        return shown.matches("\\d+") && Math.abs(Long.parseLong(shown) - contracts) < 100;
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
