package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L5: an options login is saved; logging out and opening the login again, the saved accounts
 * (AccountManageActivity, from the user icon) offer it, and picking it fills the account field.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {

    @Test
    public void savedAccountIsPickedAfterLogOut() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();

        assertTrue(phone.tap("btn_unLogin"));
        phone.settle(500);
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        assertTrue(phone.tap("交易"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        phone.type("et_user", "");
        assertTrue(phone.tap("iv_user"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof AccountManageActivity));
        assertTrue(phone.waitFor(8000, () -> phone.shows("200001")));
        assertTrue(phone.tap("期权账号：200001"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        assertEquals("200001", ((EditText) phone.find("et_user")).getText().toString());
    }
}
