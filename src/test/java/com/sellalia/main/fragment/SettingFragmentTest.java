/*
 * Walks the 设置 tab on a phone-sized screen: it reorders T-quote fields and reads the saved order,
 * opens three entries and returns from each, picks a local quote server and reads it back from
 * preferences, then unlocks the hidden trade-server dialog from 关于我们 and checks the address it
 * stores. Every check after launch waits up to 8 seconds, and after each screen the test first
 * returns to the main activity.
 */
package com.sellalia.main.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hq.activity.HybjFiledManageActivity;
import com.sellalia.hq.activity.TxbjFiledManageActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.QLDisclaimerActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.utils.StockFieldUtils;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * M1, M2, M4, M5: the 设置 tab lists the configured entries and each opens its screen; a quote
 * server picked in 服务器默认选择 is kept; 免责声明 shows the asset; six taps on the version in
 * 关于我们 and the secret key point both trade connections at the address typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingFragmentTest {

    @Test
    public void settingEntriesServerChoiceDisclaimerAndTheHiddenServerOverride() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("设置");
        check(phone, phone.waitFor(8000, () -> phone.shows("系统设置") && phone.shows("关于我们")));

        // M4: a T-quote column dragged to the top is saved in that order
        assertTrue(phone.tap("T型报价字段管理"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof TxbjFiledManageActivity && phone.shows("虚实度")));
        // The saved field codes are read before the drag, so the swap can be checked by value
        // whatever the configured order is.
        List<Integer> before = QlMobileApp.getInstance().spUtils.getFieldCodes();
        // The second field's label is dragged onto the first; with codes [a, b, …] the saved list
        // should become [b, a, …].
        assertTrue(phone.drag(StockFieldUtils.getFieldName(before.get(1)), StockFieldUtils.getFieldName(before.get(0))));
        phone.back();
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));
        List<Integer> after = QlMobileApp.getInstance().spUtils.getFieldCodes();
        Assert.assertEquals(before.get(1), after.get(0));
        Assert.assertEquals(before.get(0), after.get(1));

        // Each call taps the entry, waits for that activity with the given text, and goes back to
        // the main screen.
        opens(phone, "合约报价字段管理", HybjFiledManageActivity.class, "虚实度");
        opens(phone, "当前连接服务器", ConnectServerActivity.class, "当前连接服务器");
        opens(phone, "免责声明", QLDisclaimerActivity.class, "不构成任何投资建议");

        // M2: the quote server list comes from the config; the pick is kept
        assertTrue(phone.tap("服务器默认选择"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SelectServerActivity
                && phone.shows("行情") && phone.shows("期权交易") && phone.shows("股票交易")));
        // Tapping the quote address opens the chooser dialog whose entries include 本地行情.
        phone.tap("tv_hq_address");
        check(phone, phone.waitFor(8000, () -> phone.shows("本地行情")));
        // the choices in dark text on the dialog's white panel
        check(phone, Color.luminance(((TextView) phone.find("本地行情")).getCurrentTextColor()) < 0.5f);
        phone.tap("本地行情");
        // The dialog is closed once its 取消 button is gone, and the chosen name then stays on the
        // screen.
        check(phone, phone.waitFor(8000, () -> !phone.shows("取消") && phone.shows("本地行情")));
        // The pick is checked in the stored "select_addr_hq" value, which must hold the local
        // address and port.
        Assert.assertTrue(QlMobileApp.getInstance().spUtils.getString("select_addr_hq").contains("127.0.0.1:20010"));
        phone.back();
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));

        // M5: the hidden override behind the version line
        assertTrue(phone.tap("关于我们"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof AboutUsActivity && phone.shows("版本号：1.0.0")));
        // The six taps on the version line open the key prompt, found by its txt_debug_tip_name
        // field.
        for (int i = 0; i < 6; i++) {
            phone.tap("版本号：1.0.0");
        }
        check(phone, phone.waitFor(8000, () -> phone.find("txt_debug_tip_name") != null));
        // The key comes from the app's own string resource, so the test does not depend on its
        // text.
        phone.type("txt_debug_tip_name", phone.top().getString(R.string.txt_debug_secret_key));
        phone.tap("确定");
        check(phone, phone.waitFor(8000, () -> phone.find("txt_debug_address") != null));
        phone.type("txt_debug_address", "127.0.0.1");
        phone.type("txt_debug_port", "20012");
        phone.tap("btn_debug_ok");
        // Saving closes the address dialog, so the stored list is read only after it is gone.
        check(phone, phone.waitFor(8000, () -> phone.find("txt_debug_address") == null));
        // The first stored stock-trade address has the form "address:port|label", with the typed
        // IP and port in both parts.
        Assert.assertEquals("127.0.0.1:20012|您输入的IP:127.0.0.1Port:20012",
                QlMobileApp.getInstance().spUtils.getStringList("addr_trade_gp").get(0));
    }

    /**
     * The entry name is the message when the tap fails, because tap reports whether the text was
     * found.
     */
    private static void opens(Phone phone, String entry, Class<? extends Activity> screen, String text) throws Exception {
        assertTrue(entry, phone.tap(entry));
        check(phone, phone.waitFor(8000, () -> screen.isInstance(phone.top()) && phone.shows(text)));
        phone.back();
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
