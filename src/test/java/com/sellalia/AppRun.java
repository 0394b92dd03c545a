package com.sellalia;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.login.LoginForQQActivity;

import device.Phone;
import server.StandIn;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in servers of stubs/server and the app on the device stand-in (device.Phone). */
public final class AppRun {

    private AppRun() {
    }

    /**
     * The app started from its launcher icon, with the stand-in servers up. The app keeps its
     * state in singletons for the life of its process, so a test class launches it once (the
     * build gives each test class a JVM of its own).
     */
    public static Phone launch() throws Exception {
        StandIn.startAll();
        return Phone.launch();
    }

    /**
     * Opens 报价, which asks for the underlyings' menu again: the client empties and refills the
     * menu on its network thread, so the rows are tapped once all of them are the new ones.
     */
    public static boolean openQuoteBoard(Phone phone) throws InterruptedException {
        List<MenuItem> menu = QlMobileApp.getInstance().mTMenu.pendingOrders;
        List<MenuItem> before = new ArrayList<>(menu);
        phone.tap("报价");
        return phone.waitFor(10000, () -> menu.size() == before.size()
                && menu.stream().noneMatch(item -> before.stream().anyMatch(old -> old == item))
                && phone.shows("510050"));
    }

    /** On the options login (LoginForQQActivity): the options account 200001, its captcha, 登录. */
    public static void loginForQQ(Phone phone) throws ReflectiveOperationException {
        phone.type("et_user", "200001");
        phone.type("et_pwd", "111111");
        Field captcha = LoginForQQActivity.class.getDeclaredField("currentAuthCode");
        captcha.setAccessible(true);
        phone.type("et_authCode", (String) captcha.get(phone.top()));
        phone.tap("btn_login_trade");
    }

    /** Fails when a value the app saved in its preferences holds the text (a login's password). */
    public static void assertNotSaved(String text) {
        for (Object value : RuntimeEnvironment.getApplication().getSharedPreferences("qlmobile_prefs", 0).getAll().values()) {
            Assert.assertFalse(String.valueOf(value), String.valueOf(value).contains(text));
        }
    }
}
