/*
 * Walks the futures quote board from home and waits for the current month's index futures. It then
 * checks their volume against Market's model, sorts by the 最新 column, triggers a load of more
 * rows, and switches exchange with the title and the lower tabs. Contract codes are a product
 * prefix plus a yyMM month taken from today's date.
 */
package com.sellalia.futures.hq;

import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;
import server.Market;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Home -> 期货行情: the exchange titles and lower tabs from futures.ini, quotes, sorting by a column. */
@RunWith(RobolectricTestRunner.class)
public class QLFuturesMainActivityTest {

    @Test
    public void boardShowsTheExchangesAndSortsByAColumn() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("期货行情"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLFuturesMainActivity));
        // The index futures use this month, copper next month and soybean meal the month after,
        // each as yyMM.
        String month = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM"));
        String hs300 = "IF" + month;
        String sz50 = "IH" + month;
        assertTrue(phone.waitFor(10000, () -> phone.shows(hs300) && phone.shows(sz50)));
        assertTrue(phone.shows("中金所股指") && phone.shows("上期所") && phone.shows("最新"));
        // 总量 in contracts (the board divides the volume by 100)
        Market.Instrument futures = Market.get().find(hs300);
        long now = Market.get().now();
        // Either the volume now or the one 60 units earlier on Market's clock passes, which allows
        // for a quote read just before the clock moved on.
        assertTrue(phone.shows(String.valueOf(futures.volume(now))) || phone.shows(String.valueOf(futures.volume(now - 60))));

        // ↓ sorts up (the lower price first), ↑ down
        assertTrue(phone.tap("最新"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("最新↓") && before(phone, sz50, hs300)));
        assertTrue(phone.tap("最新↓"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("最新↑") && before(phone, hs300, sz50)));

        // stopping a scroll near the end of the list asks for 20 rows more
        ListView list = (ListView) phone.find("lv_zx");
        // The list's scroll listener is taken by reflection and fed a scroll whose visible rows
        // reach the list's last item, then an idle state, as a scroll stopped by a finger would
        // be.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 0, list.getChildCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        phone.settle(1500);
        // After the extra rows arrive, the 最新↑ order still holds.
        assertTrue(before(phone, hs300, sz50));

        // another exchange's title asks for its contracts
        assertTrue(phone.tap("上期所"));
        String copper = "cu" + LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("yyMM"));
        // The negative check shows that the old exchange's rows were replaced, not appended to.
        assertTrue(phone.waitFor(10000, () -> phone.shows(copper) && !phone.shows(hs300)));

        // and so does a tab of the lower row
        assertTrue(phone.tap("大商"));
        String soybeanMeal = "m" + LocalDate.now().plusMonths(2).format(DateTimeFormatter.ofPattern("yyMM"));
        assertTrue(phone.waitFor(10000, () -> phone.shows(soybeanMeal) && !phone.shows(copper)));
    }

    /**
     * Scans each text group of phone.texts() for the first that holds both codes and compares
     * their positions; it returns false when no group holds both.
     */
    private static boolean before(Phone phone, String first, String second) {
        for (List<String> texts : phone.texts()) {
            int a = texts.indexOf(first);
            int b = texts.indexOf(second);
            if (a >= 0 && b >= 0) {
                return a < b;
            }
        }
        return false;
    }
}
