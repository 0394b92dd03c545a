package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TradeService;

/**
 * L6: after an options login the trade server fails the link ("发送数据失败"); the client drops
 * it, reconnects and replays the saved login (ReLoginManager), and is logged in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginManagerTest {

    @Test
    public void droppedLinkLogsInAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("交易"));
        assertTrue(phone.waitFor(3000, () -> phone.top() instanceof QLLoginForAllActivity));
        assertTrue(phone.tap("rl_account"));
        assertTrue(phone.waitFor(3000, () -> phone.shows("示例证券")));
        assertTrue(phone.tap("示例证券"));
        assertTrue(phone.waitFor(3000, () -> phone.top() instanceof QLLoginForAllActivity));
        phone.type("et_user", "200001");
        phone.type("et_pwd", "111111");
        phone.type("et_authCode", QLLoginForAllActivityTest.captcha(phone, "captchaText"));
        assertTrue(phone.tap("btn_login_trade"));
        assertTrue(phone.waitFor(15000, () -> phone.top() instanceof QLMainActivity));
        QlMobileApp app = QlMobileApp.getInstance();
        assertTrue(app.isTradeLogin);
        assertEquals(Integer.valueOf(1), TradeService.LOGIN_COUNT.get("200001"));

        TradeService.dropLogins();
        assertTrue(phone.waitFor(10000, () -> TradeService.LOGIN_COUNT.get("200001") == 2));
        assertTrue(phone.waitFor(5000, () -> app.isTradeLogin && app.isReLoginFinish));
        assertTrue(app.mTradeqqNet.isConnected());
    }
}
