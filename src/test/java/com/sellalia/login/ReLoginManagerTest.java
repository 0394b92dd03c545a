package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TradeService;

/**
 * L6: after an options login the trade server fails the link ("发送数据失败"); the client drops
 * it, reconnects and replays the saved login (ReLoginManager), and is logged in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginManagerTest {

    @Test
    public void droppedLinkLogsInAgain() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        QlMobileApp app = QlMobileApp.getInstance();
        assertTrue(app.isTradeLogin);
        assertEquals(Integer.valueOf(1), TradeService.LOGIN_COUNT.get("200001"));
        // the login saves no password: the replay takes it from the logged-in account
        AppRun.assertNotSaved("111111");

        TradeService.dropLogins();
        assertTrue(phone.waitFor(10000, () -> TradeService.LOGIN_COUNT.get("200001") == 2));
        assertTrue(phone.waitFor(10000, () -> app.isTradeLogin && app.isReLoginFinish));
        assertTrue(app.mTradeqqNet.isConnected());
    }
}
