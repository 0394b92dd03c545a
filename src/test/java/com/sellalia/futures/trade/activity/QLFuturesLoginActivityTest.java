/*
 * Logs in to futures trading from home with account 300001. A wrong password first leaves the
 * login screen up and the app's isFuturesLogin flag unset; the right one then opens
 * QLFuturesMainActivity and sets the flag.
 */
package com.sellalia.futures.trade.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home -> 期货交易 -> login over the RSA key exchange; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class QLFuturesLoginActivityTest {

    @Test
    public void wrongPasswordIsRefusedThenLoginOpensTheTradePage() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("期货交易"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLFuturesLoginActivity));

        phone.type("et_user", "300001");
        phone.type("et_pwd", "999999");
        assertTrue(phone.tap("登录"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("资金账号或密码错误")));
        assertTrue(phone.top() instanceof QLFuturesLoginActivity);
        assertFalse(QlMobileApp.getInstance().isFuturesLogin);
        // The error dialog is dismissed before the password field is typed again.
        assertTrue(phone.tap("确定"));

        // Only the password is retyped; the account field keeps 300001 from the first try.
        phone.type("et_pwd", "111111");
        assertTrue(phone.tap("登录"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof QLFuturesMainActivity));
        assertTrue(QlMobileApp.getInstance().isFuturesLogin);
        // the order page asks for the funds and the positions of the account logged in
        assertTrue(phone.waitFor(10000, () -> phone.shows("动态权益") && phone.shows("可用资金")));
        assertTrue(phone.waitFor(10000, () -> phone.shows("持仓量")));
    }
}
