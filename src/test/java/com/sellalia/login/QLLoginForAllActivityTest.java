/*
 * Runs the options login end to end. It chooses the broker, then reads the captcha out of the
 * login fragment's field by reflection and types it, first with a wrong password and then with the
 * right one. After the refusal it checks that the login flag is still false and dismisses the
 * dialog. After success it checks the flag, the account's name and id, and the trade tab's
 * greeting.
 */
package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * L1, L4: home -> 交易 -> options login (broker choice, captcha, [146,0] key exchange,
 * [146,1] login); a wrong password is refused with the server's text.
 */
@RunWith(RobolectricTestRunner.class)
public class QLLoginForAllActivityTest {

    /** The code the login fragment drew in its captcha image, as the user reads it off the screen. */
    public static String captcha(Phone phone, String field) throws Exception {
        // Every fragment of the top activity is searched, so the top activity must be a
        // FragmentActivity or the cast throws. The first fragment that declares the named field in
        // its class or any superclass wins.
        for (Fragment fragment : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            // getDeclaredField sees only one class, so the loop walks up to Object to find a field
            // declared in a base class of the fragment.
            for (Class<?> c = fragment.getClass(); c != Object.class; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    // getDeclaredField also returns non-public fields, which get would refuse
                    // without setAccessible. The String cast throws if the field holds another
                    // type.
                    f.setAccessible(true);
                    return (String) f.get(fragment);
                } catch (NoSuchFieldException e) {
                    // not this fragment
                }
            }
        }
        // Reached only when no fragment on screen declares the field, for example when the login
        // screen is not on top yet.
        throw new AssertionError("no login fragment shown");
    }

    @Test
    public void optionsLoginRefusesAWrongPasswordThenOpensTheOptionsAccount() throws Exception {
        // The permission is granted before launch, so start-up and login code that asks for
        // READ_PHONE_STATE gets it rather than a denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.tap("交易"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        assertTrue(phone.shows("期权交易登录"));

        assertTrue(phone.tap("rl_account"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("示例证券")));
        assertTrue(phone.tap("示例证券"));
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));

        phone.type("et_user", "200001");
        phone.type("et_pwd", "999999");
        phone.type("et_authCode", captcha(phone, "captchaText"));
        assertTrue(phone.tap("btn_login_trade"));
        assertTrue(phone.waitFor(15000, () -> phone.shows("账号或密码错误")));
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        // The error dialog has to be dismissed before the fields are typed into again; the login
        // screen stays on top throughout.
        assertTrue(phone.tap("确定"));

        phone.type("et_pwd", "111111");
        // The captcha is read again rather than reused from the first try, so the test holds
        // whether or not a new code is drawn after a refusal.
        phone.type("et_authCode", captcha(phone, "captchaText"));
        assertTrue(phone.tap("btn_login_trade"));
        assertTrue(phone.waitFor(15000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(QlMobileApp.getInstance().isTradeLogin);
        assertEquals("赵六", QlMobileApp.getInstance().qqAccountInfo.account.name);
        assertEquals("A200000001", QlMobileApp.getInstance().qqAccountInfo.findAccountById(1));
        // routed to the trade tab, which shows the options account
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,赵六")));
    }
}
