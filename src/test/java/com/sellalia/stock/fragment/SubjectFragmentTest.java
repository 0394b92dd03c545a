package com.sellalia.stock.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.sellalia.main.activity.SubMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K3, K4, K5: the stock account home -> 买入 -> the order page: a touch on the code field opens
 * its keypad; max quantity [146,26], a limit order at the day's low limit stays open [146,27], the
 * 撤单 tab [146,7] cancels it [146,28], the 委托 tab [146,5] shows it cancelled; an order at the
 * high limit fills at the market's price and shows under 成交 [146,3]; an odd-lot buy is refused
 * with the server's text; the 持仓 tab's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest {

    @Test
    public void orderStaysOpenIsCancelledAndAFillShowsAsADeal() throws Exception {
        Phone phone = TradeStockFragmentTest.stockLogin("100001", "111111");
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,张三")));
        assertTrue(phone.tap("买入"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity));
        // the quote and then the maximum the funds buy at its price
        assertTrue(phone.waitFor(15000, () -> hint(phone, "ed_sub_num").startsWith("可买:")));
        // the quantity field is on the first screen, the maximum shown below it
        View num = phone.find("ed_sub_num");
        int[] at = new int[2];
        num.getLocationOnScreen(at);
        assertTrue(at[1] + num.getHeight() <= num.getRootView().getHeight());
        assertTrue(hint(phone, "tv_sub_zdkm").startsWith("最大可买:"));
        // the unselected 卖出 tab is readable
        Button sell = (Button) phone.find("btn_sub_maichu");
        assertNotEquals(((ColorDrawable) sell.getBackground()).getColor(), sell.getCurrentTextColor());
        // the code field opens its keypad on the finger's touch
        assertTrue(phone.tap("tv_contract"));
        assertTrue(phone.waitFor(8000, () -> phone.find("tv_key_hide") != null));
        assertTrue(phone.tap("tv_key_hide"));

        // an odd lot is refused by the server
        phone.type("ed_sub_num", "150");
        assertTrue(phone.tap("btn_sub_mr"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("委托下单")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("买入数量必须是100的整数倍")));
        assertTrue(phone.tap("确定"));

        // at the low limit the order waits
        phone.type("tv_sub_ztdtjia", limit(phone, "tv_sub_dt"));
        phone.type("ed_sub_num", "1000");
        assertTrue(phone.tap("btn_sub_mr"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("委托下单")));
        assertTrue(phone.tap("确定"));
        phone.settle(1500);
        assertTrue(phone.tap("撤单"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("已报")));
        assertTrue(phone.tap("已报"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("委托撤单")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> !phone.shows("已报")));
        assertTrue(phone.tap("委托"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("已撤")));

        // at the high limit it fills at once, at the market's price
        phone.type("tv_sub_ztdtjia", limit(phone, "tv_sub_zt"));
        phone.type("ed_sub_num", "100");
        assertTrue(phone.tap("btn_sub_mr"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("委托下单")));
        assertTrue(phone.tap("确定"));
        phone.settle(1500);
        assertTrue(phone.tap("委托"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("已成")));
        assertTrue(phone.tap("成交"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("买入")));
        assertFalse(phone.shows("已撤"));

        // 持仓 while the page asks its maximum [146,26]: the page's handler fills the rows
        assertTrue(phone.tap("持仓"));
        phone.pump();
        assertTrue(phone.tap("btn_sub_mairu"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("浦发银行")));
    }

    /** The price of "涨停：2.919" / "跌停：2.389". */
    static String limit(Phone phone, String id) {
        String text = TradeStockFragmentTest.text(phone, id);
        return text.substring(text.indexOf('：') + 1).trim();
    }

    static String hint(Phone phone, String id) {
        android.view.View view = phone.find(id);
        return view instanceof android.widget.EditText && ((android.widget.EditText) view).getHint() != null
                ? ((android.widget.EditText) view).getHint().toString() : "";
    }
}
