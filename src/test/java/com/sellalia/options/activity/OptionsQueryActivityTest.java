/*
 * Walks the options query menu. One buy-to-open order is placed directly on the server account,
 * then 可撤委托, 权益已委托 and 历史委托 are each opened from the menu and must show that order's number, with
 * back returning to the menu between them. The history screen must also show the date seven days
 * back.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import server.Accounts;

/**
 * The query menu (trade_server.ini opt_期权查询菜单) opens each query in the query screen:
 * 可撤委托 (QueryNewFragment, [16,11]) lists the open order, 权益已委托
 * (QueryAuthorityEntrustedFragment, [146,237]) today's buy to open, 历史委托 ([146,225] over the
 * last month) the order of a week before as well.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsQueryActivityTest {

    @Test
    public void configuredQueries() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        Accounts.Account account = Accounts.get().find("200001");
        Accounts.Order open;
        synchronized (account) {
            open = account.optionOrder("10000005", 1, 1, false, 0.001, 4, "0");
        }
        assertTrue(phone.tap("查询"));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryActivity && phone.shows("可撤委托")));

        assertTrue(phone.tap("可撤委托"));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryManageActivity
                && phone.shows("可撤委托") && phone.shows(open.no)));
        phone.back();
        // Waiting for the menu to be on top again makes sure the next tap lands on the menu and
        // not on the query screen being closed.
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryActivity));

        // the last entry: the list scrolled to its end
        android.widget.ListView menu = (android.widget.ListView) phone.find("listview");
        // Selecting the last position scrolls the list so the final entry's row gets built; the
        // tap below is retried inside waitFor until that row exists and accepts it.
        menu.setSelection(menu.getCount() - 1);
        check(phone, phone.waitFor(8000, () -> phone.tap("权益已委托")));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryManageActivity
                && phone.shows("权益已委托") && phone.shows(open.no)));
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryActivity));

        assertTrue(phone.tap("历史委托"));
        // BASIC_ISO_DATE formats as yyyyMMdd with no separators, which is the form the history
        // rows are expected to show.
        String weekAgo = LocalDate.now().minusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE);
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof OptionsQueryManageActivity
                && phone.shows("历史委托") && phone.shows(weekAgo) && phone.shows(open.no)));
    }

    private static void check(Phone phone, boolean ok) {
        assertTrue(phone.top() + " " + phone.texts(), ok);
    }
}
