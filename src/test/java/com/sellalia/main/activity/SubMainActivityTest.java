/*
 * Drives the running app from the main screen through the quote board, the option chain of 510050
 * and one contract's page, then checks the contract is stored in the watch-list preference and
 * appears under the 自选 tab. Each step waits on a condition with a timeout and fails through check,
 * which prints the top screen and its texts.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hq.activity.TxbjActivity;

import device.Phone;
import server.Market;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title star of a contract page adds it to the watch list ([145,53]), which then quotes it. */
@RunWith(RobolectricTestRunner.class)
public class SubMainActivityTest {

    @Test
    public void starAddsTheContractToTheWatchList() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        check(phone, AppRun.openQuoteBoard(phone));
        phone.tap("510050");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof TxbjActivity && phone.shows("2.6500")));
        ListView calls = (ListView) phone.find("lv_left");
        // The first visible row is child 0 of the list, and its position also indexes the market's
        // option list for 510050, so the test knows which contract it opens.
        int row = calls.getFirstVisiblePosition();
        Market.Instrument option = Market.get().optionsOf("510050").get(row);
        calls.performItemClick(calls.getChildAt(0), row, row);
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity && phone.shows(option.name)));

        phone.tap("iv_refresh");
        // Success is read from the stored watch list under "zx_data", not from the screen, so it
        // is proven before any screen redraws it.
        check(phone, phone.waitFor(10000, () -> QlMobileApp.getInstance().spUtils.getString("zx_data").contains(option.code)));
        phone.back();
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof TxbjActivity));
        phone.back();
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof QLMainActivity));
        // Going back twice returns to the main screen, whose tab must then list the contract.
        phone.tap("自选");
        check(phone, phone.waitFor(8000, () -> phone.shows(option.name)));
    }

    private static void check(Phone phone, boolean shown) {
        // On failure the message names the top activity's class and all visible texts.
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
