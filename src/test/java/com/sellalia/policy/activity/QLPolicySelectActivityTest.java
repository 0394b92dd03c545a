package com.sellalia.policy.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.login.LoginForGPActivity;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Home -> 策略交易 lists the strategies under the underlying and its quote; the entry opens the
 * underlying list (QLPolicyTitleActivity) and the one picked is named and quoted on return; a
 * strategy with the stock held (保险策略) asks for the stock login first, then opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class QLPolicySelectActivityTest {

    /** From the start through the options login to the strategy list. */
    public static Phone openStrategies() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("首页"));
        assertTrue(phone.waitFor(10000, () -> phone.tap("策略交易")));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLPolicySelectActivity));
        assertTrue(phone.waitFor(10000, () -> phone.shows("50ETF") && phone.shows("%")));
        return phone;
    }

    @Test
    public void underlyingAndStrategyChoice() throws Exception {
        Phone phone = openStrategies();
        assertTrue(phone.waitFor(10000, () -> phone.shows("期现策略") && phone.shows("买入认购")));

        assertTrue(phone.tap("tv_name"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLPolicyTitleActivity));
        assertTrue(phone.tap("510180"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLPolicySelectActivity
                && phone.shows("180ETF") && !phone.shows("50ETF") && phone.shows("%")));

        assertTrue(phone.tap("保险策略"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof LoginForGPActivity));
        // the broker stays the one of the options login
        phone.type("et_user", "100001");
        phone.type("et_pwd", "111111");
        Field code = LoginForGPActivity.class.getDeclaredField("authCodeValue");
        code.setAccessible(true);
        phone.type("et_authCode", (String) code.get(phone.top()));
        assertTrue(phone.tap("btn_login_trade"));
        assertTrue(phone.waitFor(15000, () -> phone.top() instanceof QLPolicyTradeActivity));
        assertTrue(phone.waitFor(10000, () -> phone.shows("预期行情上涨且锁定下跌风险")));
    }
}
