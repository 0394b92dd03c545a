package com.sellalia.options.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.ExerciseActivityTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 自动行权 asks for the market's protocol [146,21] and signs it [146,22]; the held call's
 * automatic exercise is set [146,231], listed under 查询 [146,232] and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoExerciseFragmentTest {

    private static boolean toast(String text) {
        return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text);
    }

    @Test
    public void signSetListAndDeleteTheAutomaticExercise() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("行权"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ExerciseActivity));
        // the options connection answers one request at a time: the exercise tab's own queries
        // come first, as a user sees the list before turning to the next tab
        assertTrue(phone.waitFor(15000, () -> phone.texts().toString().contains("50ETF购")));
        assertTrue(phone.tap("自动行权"));
        assertTrue(phone.waitFor(15000, () -> phone.find("btn_agree") != null));
        assertFalse(phone.find("btn_submit") != null);
        assertTrue(phone.tap("btn_agree"));
        assertTrue(phone.waitFor(15000, () -> phone.find("btn_submit") != null && phone.find("btn_agree") == null));
        assertTrue(phone.shows("50ETF购"));

        phone.type("et_clValue", "500");
        assertTrue(phone.tap("btn_submit"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("策略值：500")));
        assertTrue(phone.tap("btn_confirm"));
        assertTrue(phone.waitFor(15000, () -> toast("自动行权设置成功")));

        assertTrue(phone.tap("查询"));
        assertTrue(phone.waitFor(15000, () -> phone.shows("有效")));
        assertTrue(ExerciseActivityTest.tapShown(phone, "iv_right"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("操作类别：删除设置")));
        assertTrue(phone.tap("btn_confirm"));
        assertTrue(phone.waitFor(15000, () -> toast("已删除") && !phone.shows("有效")));
    }
}
