/*
 * Launches the app once and checks the start sequence: SplashActivity is on top at first, then
 * within 40 seconds QLMainActivity replaces it and shows its 行情报价 and 设置 entries.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchLoadsTheServersAndOpensHome() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.top() instanceof SplashActivity);
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.shows("行情报价"));
        assertTrue(phone.shows("设置"));
    }
}
