package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The account overview's 行权 opens the exercise screen; the held call is chosen with its
 * exercisable lots [146,226]/[146,252]/[146,212]; an exercise order [146,213] takes lots from
 * them and is listed under 行权撤单 [16,11], where it is cancelled [16,4] and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    private static String hint(Phone phone) {
        EditText field = (EditText) phone.find("et_num");
        return field == null || field.getHint() == null ? "" : field.getHint().toString();
    }

    /** Taps the shown view with this id name (a list row's own, where hidden tabs hold others). */
    public static boolean tapShown(Phone phone, String idName) {
        Activity top = phone.top();
        View view = shown(top.getWindow().getDecorView(), top.getResources().getIdentifier(idName, "id", top.getPackageName()));
        return view != null && view.performClick();
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void exerciseTheHeldCallThenCancelIt() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("行权"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ExerciseActivity));
        assertTrue(phone.waitFor(15000, () -> hint(phone).equals("可行权10手")));
        assertTrue(phone.shows("50ETF购") && phone.shows("行权盈亏"));

        phone.type("et_num", "4");
        assertTrue(phone.tap("btn_ok"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("行权数量：4")));
        assertTrue(phone.tap("btn_confirm"));
        assertTrue(phone.waitFor(15000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功")));

        assertTrue(phone.tap("行权撤单"));
        assertTrue(phone.waitFor(15000, () -> phone.shows("已报")));
        assertTrue(tapShown(phone, "iv_right"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("撤单") && phone.find("btn_confirm") != null));
        assertTrue(phone.tap("btn_confirm"));
        // the cancelled order leaves the list of cancelable ones
        assertTrue(phone.waitFor(15000, () -> phone.shows("委托编号:")));
        assertTrue(phone.waitFor(15000, () -> !phone.shows("已报")));
    }
}
