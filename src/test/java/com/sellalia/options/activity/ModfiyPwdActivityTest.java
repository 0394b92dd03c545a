/*
 * Drives the trade-password change screen end to end on a simulated phone. It logs in to stock
 * account 100001 and opens the screen, then submits a wrong old password and expects the error
 * toast. It then submits the right one and waits until the simulated server's account record and
 * the app's in-memory account both hold the new password.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stock.fragment.TradeStockFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The stock account home's 修改交易密码 checks the old password against the login's, then
 * changes it on the server [146,25]; the app keeps the new one for its later requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ModfiyPwdActivityTest {

    @Test
    public void changesTheTradePassword() throws Exception {
        Phone phone = TradeStockFragmentTest.stockLogin("100001", "111111");
        assertTrue(phone.tap("修改交易密码"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ModfiyPwdActivity));

        fill(phone, "000000", "222333");
        assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());

        // Uses the same new password as the rejected attempt, so the one thing that changes is the
        // old password, which now matches the login's 111111.
        fill(phone, "111111", "222333");
        assertTrue(phone.waitFor(10000, () -> "222333".equals(server.Accounts.get().find("100001").password)));
        assertTrue(phone.waitFor(10000, () -> "222333".equals(QlMobileApp.getInstance().gpAccountInfo.account.password)));
    }

    /**
     * The new and confirmation fields get the same value, so the rejection the test expects is the
     * old-password one.
     */
    private static void fill(Phone phone, String old, String fresh) {
        phone.type("et_pwd", old);
        phone.type("et_newPwd", fresh);
        phone.type("et_confirmPwd", fresh);
        assertTrue(phone.tap("确定"));
    }
}
