package com.sellalia.options.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sellalia.AppRun;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.login.QLLoginForAllActivityTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.activity.OptionsOpenActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After the options login the trade tab shows the account overview (funds and risk
 * [146,217]); 持仓 lists the positions [146,218], the held (权利) and the written (义务) one.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOptionsFragmentTest {

    /** From the start through the options login of 200001 to its account overview. */
    public static Phone optionsLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("交易"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        assertTrue(phone.tap("rl_account"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("示例证券")));
        assertTrue(phone.tap("示例证券"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        phone.type("et_user", "200001");
        phone.type("et_pwd", "111111");
        phone.type("et_authCode", QLLoginForAllActivityTest.captcha(phone, "captchaText"));
        assertTrue(phone.tap("btn_login_trade"));
        assertTrue(phone.waitFor(15000, () -> phone.shows("欢迎您,赵六")));
        return phone;
    }

    @Test
    public void overviewAndPositionsOfTheOptionsAccount() throws Exception {
        Phone phone = optionsLogin();
        // the written put holds margin, so the risk is above zero
        assertTrue(phone.waitFor(10000, () -> phone.shows("已用保证金") && phone.shows("%") && !phone.shows("0.0%")));

        assertTrue(phone.tap("持仓"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof OptionsOpenActivity));
        assertTrue(phone.waitFor(10000, () -> phone.shows("权利") && phone.shows("义务")));
        assertTrue(phone.shows("50ETF购") && phone.shows("50ETF沽"));
    }
}
