/*
 * Walks the home tabs after launch. 自选 and 设置 each show their page, and 交易 with no login opens the
 * options login, which back leaves. On the home screen, a single back is then checked to warn
 * without finishing.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.login.QLLoginForAllActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QLMainActivityTest {

    @Test
    public void tabsShowTheirPagesTradeAsksForLoginAndBackWarnsFirst() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));

        phone.tap("自选");
        assertTrue(phone.waitFor(8000, () -> phone.shows("编辑")));
        phone.tap("设置");
        assertTrue(phone.waitFor(8000, () -> phone.shows("风格切换")));
        // 编辑 being gone shows that the 设置 page replaced the watch-list page instead of drawing
        // over it.
        assertFalse(phone.shows("编辑"));
        phone.tap("交易");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLLoginForAllActivity));
        phone.back();
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));

        // The first back only warns; a second within two seconds would end the process.
        phone.back();
        // The short settle lets the back press be handled before the toast is looked for.
        // isFinishing stays false because this is the first press.
        phone.settle(200);
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(phone.top().isFinishing());
    }
}
