package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 横屏 button of a contract's trend opens the landscape chart with its book; 竖屏 comes back.
 * The fund's second row names its values and shows its traded amount. Both 明细 lists show each
 * listed tick's volume in lots, as the pushed ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeActivityTest {

    @Test
    public void trendTurnsToTheLandscapeChartAndBack() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("自选");
        assertTrue(phone.waitFor(8000, () -> phone.shows("50ETF")));
        phone.tap("50ETF");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof SubMainActivity && phone.shows("横屏")));
        phone.tap("rb_detail");
        assertTicksHaveVolume(phone);
        phone.tap("tv_Landscape");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof LandscapeActivity && phone.shows("510050")));
        assertEquals("50ETF", ((TextView) phone.find("tv_zqmc")).getText().toString());
        // the fund's row: 金额 is the traded amount (field 7), as on the portrait page
        assertEquals("金额", ((TextView) phone.find("tv_name6")).getText().toString());
        assertNotEquals("0", ((TextView) phone.find("tv_value6")).getText().toString());
        phone.tap("rb_detail");
        assertTicksHaveVolume(phone);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.top().getResources().getConfiguration().orientation);
        phone.tap("tv_vertical");
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity));
    }

    private static void assertTicksHaveVolume(Phone phone) throws InterruptedException {
        ListView ticks = (ListView) phone.find("lv_detail");
        assertTrue(phone.waitFor(10000, () -> ticks.getChildCount() > 1));
        // the first row is a listed tick (pushed ones are appended at the end)
        TextView volume = ticks.getChildAt(0).findViewById(R.id.tv_item_sub_dj);
        assertTrue(Long.parseLong(volume.getText().toString()) > 0);
    }
}
