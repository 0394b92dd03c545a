/*
 * Drives one flow in the launched app. Once the home screen is up, the picker is opened by class
 * name and 180ETF is tapped. Only after control is back on the home screen is the T-quote opened
 * with no underlying, so the pick has to be stored before anything reads it. Each wait goes
 * through check, whose failure message names the top screen's class and lists its texts.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.AppRun;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M4: the default T-quote underlying (TxbjTitleManageActivity, which an embedding app opens): the
 * one picked is kept, and the T-quote opened without an underlying opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TxbjTitleManageActivityTest {

    @Test
    public void theTQuoteOpensOnTheUnderlyingPicked() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.open("TxbjTitleManageActivity"));
        check(phone, phone.waitFor(8000, () -> phone.shows("50ETF") && phone.shows("180ETF")));
        assertTrue(phone.tap("180ETF"));
        // The home screen returning means the picker has closed, so the choice is final before the
        // T-quote opens.
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));

        assertTrue(phone.open("TxbjActivity"));
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof TxbjActivity
                && phone.shows("180ETF") && phone.shows("3.0500")));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
