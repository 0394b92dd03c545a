package com.sellalia.hq.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.QLDisclaimerActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.main.activity.SystemSettingActivity;
import com.sellalia.main.fragment.MoreFragment;
import com.sellalia.policy.fragment.PolicySelectFragment;

import device.FragmentHost;
import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * M1, M5: screens that only an embedding app opens (the runner's `open`): 更多 (MoreFragment)
 * lists the rows of 更多菜单 and each opens its screen: investor education shows the asset
 * "education", the share page its title, the settings host the settings with a back button;
 * 策略交易 (PolicySelectFragment) shows its title; in the other settings host a row opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EducationActivityTest {

    @Test
    public void moreMenuStrategiesAndTheSettingsHosts() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.open(MoreFragment.class.getName()));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof FragmentHost && phone.shows("更多")));
        assertTrue(phone.tap("投资者教育"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof EducationActivity && phone.shows("什么是股票期权")));
        phone.tap("tv_back");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof FragmentHost));
        assertTrue(phone.tap("二维码分享"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof ShareActivity && phone.shows("二维码分享")));
        phone.back();
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof FragmentHost));
        assertTrue(phone.tap("设置"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SettingActivity
                && phone.shows("系统设置") && phone.shows("返回")));
        phone.tap("关于我们");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof AboutUsActivity));

        assertTrue(phone.open(PolicySelectFragment.class.getName()));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof FragmentHost && phone.shows("策略交易")));
        assertTrue(phone.open("SystemSettingActivity"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof SystemSettingActivity && phone.shows("返回")));
        phone.tap("免责声明");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof QLDisclaimerActivity));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
