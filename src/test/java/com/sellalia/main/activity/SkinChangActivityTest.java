/*
 * Checks the skin switch from settings. The colour of ql_text_main is read from the app before
 * launch. The black skin must resolve that colour to a different value and redraw the title in it.
 * The default skin must bring both the resolved colour and the title back to the app colour.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.AppRun;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinChangActivityTest {

    @Test
    public void theBlackSkinReplacesTheColoursUntilTheDefaultIsPicked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is read from the app's own resources before any skin is picked, so it is the
        // unskinned baseline for both halves of the test.
        int appColour = context.getColor(R.color.ql_text_main);
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        phone.tap("设置");
        assertTrue(phone.waitFor(8000, () -> phone.shows("风格切换")));
        phone.tap("风格切换");
        assertTrue(phone.waitFor(8000, () -> phone.top() instanceof SkinChangActivity));

        phone.tap("黑色皮肤");
        phone.settle(200);
        int skinColour = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        assertTrue(skinColour != appColour);
        // the layouts' colours too: the screen, built again, shows its title in the skin's colour
        assertTrue(phone.waitFor(8000, () -> title(phone) == skinColour));

        phone.tap("默认皮肤");
        phone.settle(200);
        assertEquals(appColour, cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
        // Waiting on the title, rather than asserting at once, gives the screen time to be rebuilt
        // after the switch.
        assertTrue(phone.waitFor(8000, () -> title(phone) == appColour));
    }

    private static int title(Phone phone) {
        // getCurrentTextColor reports the colour drawn now, so it follows a reapplied skin. There
        // is no null check, so the top screen must have tv_title.
        return ((TextView) phone.find("tv_title")).getCurrentTextColor();
    }
}
