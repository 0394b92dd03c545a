package com.sellalia.options.fragment;

import static org.junit.Assert.assertTrue;

import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Market;

/**
 * On the options order page a contract chosen in 全部 ([145,28]), by month, shows its last
 * price and five levels ([145,10]). Backing out of the chooser that 下单 opened ends the order page.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderOptionsQuoteTest {

    @Test
    public void chosenContractShowsItsQuote() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("tv_order"));
        // with no contract chosen yet the order tab opens the contract chooser
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof ChooseContractActivity));
        // backing out of it leaves the order page too (it has no contract), back to the overview
        phone.back();
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof QLMainActivity && phone.shows("欢迎您,赵六")));
        assertTrue(phone.tap("tv_order"));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof ChooseContractActivity));
        assertTrue(phone.tap("tv_all"));
        // 全部, 认购, 当月: the calls of this month's chains
        check(phone, phone.waitFor(10000, () -> contract(phone) != null));
        // 下月: the calls of the next expiry
        assertTrue(phone.tap("当月"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("隔季")));
        assertTrue(phone.tap("下月"));
        String month = Market.get().expiriesOf("510050").get(1).getMonthValue() + "月";
        check(phone, phone.waitFor(10000, () -> contract(phone) != null && contract(phone).contains("购" + month)));
        String name = contract(phone);
        Market.Instrument option = null;
        for (Market.Instrument ins : Market.get().all()) {
            if (ins.name.equals(name)) {
                option = ins;
            }
        }
        assertTrue(option != null && option.call && option.market == Market.SH_OPTION);
        assertTrue(phone.tap(name));
        check(phone, phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity && phone.shows(name)));
        // 卖1 and 买1 with four-decimal prices
        check(phone, phone.waitFor(10000, () -> priced(phone, "卖1") && priced(phone, "买1") && !phone.shows("涨停 - - - -")));
    }

    /** The first option contract the list shows. */
    public static String contract(Phone phone) {
        for (List<String> window : phone.texts()) {
            for (String text : window) {
                if (text.matches(".*ETF购\\d+月\\d+")) {
                    return text;
                }
            }
        }
        return null;
    }

    private static void check(Phone phone, boolean ok) {
        assertTrue(phone.top() + " " + phone.texts(), ok);
    }

    /** Whether a row shows the label followed by a price of four decimals. */
    private static boolean priced(Phone phone, String label) {
        for (List<String> row : phone.texts()) {
            int i = row.indexOf(label);
            if (i >= 0 && i + 1 < row.size() && row.get(i + 1).matches("\\d+\\.\\d{4}")) {
                return true;
            }
        }
        return false;
    }
}
