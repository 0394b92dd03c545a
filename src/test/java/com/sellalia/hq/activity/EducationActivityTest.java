package com.sellalia.hq.activity;

import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.ShareActivity;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * M1, M5: the screens of the 更多 menu (MoreFragment, which the main screen builds but does not
 * show, so nothing in the app opens them): investor education shows the asset "education", the
 * share page its title, and the settings host lists the settings with a back button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EducationActivityTest {

    @Test
    public void educationShareAndTheSettingsHost() throws Exception {
        Phone education = Phone.open(EducationActivity.class);
        check(education, education.waitFor(3000, () -> education.shows("投资者教育") && education.shows("什么是股票期权")));
        education.tap("tv_back");
        Assert.assertTrue(education.top().isFinishing());

        Phone share = Phone.open(ShareActivity.class);
        check(share, share.waitFor(3000, () -> share.shows("二维码分享")));

        Phone settings = Phone.open(SettingActivity.class);
        check(settings, settings.waitFor(3000, () -> settings.shows("系统设置") && settings.shows("返回")));
        settings.tap("关于我们");
        check(settings, settings.waitFor(3000, () -> settings.top() instanceof AboutUsActivity));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
