package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.TradeSocketClient;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.login.QLLoginForAllActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.activity.MoneyDetailActivity;
import com.sellalia.stock.activity.StockWithdrawActivity;

import device.Phone;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Accounts;
import server.Market;

/**
 * L3, L2, K1: home -> 交易 -> the title switches to the stock login -> login on mTradegpNet ->
 * the stock account home with funds [146,2]; its 期权/股票 switch, 资金详情, 撤单 and
 * 卖出 (K3).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeStockFragmentTest {

    /** From the start to the stock account home of account / password. */
    public static Phone stockLogin(String account, String password) throws Exception {
        Phone phone = tapStockLogin(account, password);
        assertTrue(phone.waitFor(15000, () -> phone.top() instanceof QLMainActivity));
        return phone;
    }

    /** From the start through the stock login screen up to the tap on 登录. */
    public static Phone tapStockLogin(String account, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("交易"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        assertTrue(phone.tap("tv_title"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("股票交易登录")));
        assertTrue(phone.tap("股票交易登录"));
        phone.settle(300);
        assertTrue(phone.tap("rl_account"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("演示证券")));
        assertTrue(phone.tap("演示证券"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        phone.type("et_user", account);
        phone.type("et_pwd", password);
        phone.type("et_authCode", QLLoginForAllActivityTest.captcha(phone, "authCodeValue"));
        assertTrue(phone.tap("登录"));
        return phone;
    }

    @Test
    public void stockLoginOpensTheAccountHomeWithItsFunds() throws Exception {
        Phone phone = stockLogin("100001", "111111");
        assertTrue(QlMobileApp.getInstance().isGpLogin);
        AppRun.assertNotSaved("111111");
        assertEquals("A100000001", QlMobileApp.getInstance().gpAccountInfo.findAccountById(1));
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,张三") && phone.shows("帐号:100001")));
        // total assets: the cash of the accounts file plus its positions at the market's price
        assertTrue(phone.waitFor(10000, () -> !text(phone, "tv_zzc").isEmpty()));
        double total = Double.parseDouble(text(phone, "tv_zzc"));
        assertTrue(String.valueOf(total), total > 500000 && total < 600000);
        // the 交易 tab's switch names its two sides
        assertEquals("期权", text(phone, "tv_options"));
        assertEquals("股票", text(phone, "tv_stock"));

        // 资金详情 opens the fund details [146,2]
        assertTrue(phone.tap("资金详情"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof MoneyDetailActivity && phone.shows("人民币")));
        phone.back();

        // 撤单: an open order's values stand under their headings
        Accounts.Account account = Accounts.get().find("100001");
        Accounts.Order order;
        synchronized (account) {
            order = account.order("600000", 1, 1, Market.get().find("600000", 1).downLimit(), 100, "0");
        }
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("撤单"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof StockWithdrawActivity && phone.shows(order.no)));
        List<String> texts = phone.texts().get(0);
        int heading = texts.indexOf("买卖类别");
        int value = texts.indexOf("浦发银行") + 1;
        assertEquals(order.date, texts.get(value + texts.indexOf("委托日期") - heading));
        assertEquals(order.time, texts.get(value + texts.indexOf("委托时间") - heading));
        assertEquals("0", texts.get(value + texts.indexOf("成交数量") - heading));
        // cancelled, then left at once: the list's query a second later stays with the screen
        assertTrue(phone.tap("已报"));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> "撤单成功".equals(phone.toast())));
        Field handler = TradeSocketClient.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Object withdrawHandler = handler.get(QlMobileApp.getInstance().mTradegpNet);
        phone.back();
        phone.settle(1500);
        assertNotSame(withdrawHandler, handler.get(QlMobileApp.getInstance().mTradegpNet));

        // 卖出 opens the order page on the sell side
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("卖出"));
        assertTrue(phone.waitFor(15000, () -> SubjectFragmentTest.hint(phone, "ed_sub_num").startsWith("可卖:")));
        assertEquals("卖出", text(phone, "btn_sub_mr"));
    }

    public static String text(Phone phone, String id) {
        android.view.View view = phone.find(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : "";
    }
}
