package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TradeService;

/**
 * The phone activation screen, as the options login opens it when SmsSwitch is 1 and no
 * phone is saved: the code request goes over the options trade link ([146,0], then [146,253]
 * with qsdm 0), the code that came by SMS is entered, and the phone is saved and bound [146,72].
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeActivityTest {

    @Test
    public void smsCodeActivatesThePhone() throws Exception {
        Phone home = AppRun.launch();
        assertTrue(home.waitFor(40000, () -> home.top() instanceof QLMainActivity));
        Phone phone = Phone.open(AuthCodeActivity.class);
        assertTrue(phone.shows("手机号码激活"));

        phone.type("et_phone", "1380013");
        assertTrue(phone.tap("btn_getVerCode"));
        phone.settle(1000);
        assertTrue(TradeService.SMS_CODES.isEmpty());

        phone.type("et_phone", "13800138000");
        assertTrue(phone.tap("btn_getVerCode"));
        assertTrue(phone.waitFor(15000, () -> TradeService.SMS_CODES.containsKey("13800138000")));
        phone.settle(500);
        String code = TradeService.SMS_CODES.get("13800138000");
        assertNotNull(code);
        phone.type("et_smsCode", code);
        assertTrue(phone.tap("激活"));
        assertTrue(phone.waitFor(10000, () -> "13800138000".equals(QlMobileApp.getInstance().spUtils.getString("phone"))));

        // a phone and code that no server sent activate nothing
        Phone other = Phone.open(AuthCodeActivity.class);
        other.type("et_phone", "13123456789");
        assertTrue(other.tap("btn_getVerCode"));
        other.type("et_smsCode", "123456");
        assertTrue(other.tap("激活"));
        other.settle(1000);
        assertEquals("13800138000", QlMobileApp.getInstance().spUtils.getString("phone"));
    }
}
