/*
 * Launches the app with an upgrade notice served, then checks that the upgrade dialog appears and
 * that cancelling it continues to the home screen.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A newer version on the quote server stops the start at 版本更新; 取消 goes on to home. */
@RunWith(RobolectricTestRunner.class)
public class QLDataLoadTest {

    @Test
    public void newerVersionAsksToUpgradeAndCancelGoesHome() throws Exception {
        File upgrade = File.createTempFile("upgrade", ".txt");
        Files.write(upgrade.toPath(), "1.0.10|http://127.0.0.1/qqb.apk|请更新到1.0.10".getBytes(StandardCharsets.UTF_8));
        // The property is set before AppRun.launch starts the servers. The line's fields are split
        // by pipes, and its last field is the text the dialog must show.
        System.setProperty("standin.upgrade", upgrade.getPath());
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.shows("请更新到1.0.10")));
        assertTrue(phone.shows("版本更新"));
        phone.tap("取消");
        assertTrue(phone.waitFor(20000, () -> phone.top() instanceof QLMainActivity));
    }
}
