package com.sellalia.stock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.login.QLLoginForAllActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.activity.MoneyDetailActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * L3, L2, K1: home -> 交易 -> the title switches to the stock login -> login on mTradegpNet ->
 * the stock account home with funds [146,2].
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
        assertTrue(phone.waitFor(3000, () -> phone.top() instanceof QLLoginForAllActivity));
        assertTrue(phone.tap("tv_title"));
        assertTrue(phone.waitFor(3000, () -> phone.shows("股票交易登录")));
        assertTrue(phone.tap("股票交易登录"));
        phone.settle(300);
        assertTrue(phone.tap("rl_account"));
        assertTrue(phone.waitFor(3000, () -> phone.shows("演示证券")));
        assertTrue(phone.tap("演示证券"));
        assertTrue(phone.waitFor(3000, () -> phone.top() instanceof QLLoginForAllActivity));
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

    }

    static String text(Phone phone, String id) {
        android.view.View view = phone.find(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : "";
    }
}
