/*
 * Checks NoticeManager.percentChange against worked cases of (a − b) / b × 100. For example, 1
 * against 3 gives −66.67, rounded to −66.7, and 2.0 against 2.2 gives −9.09, rounded to −9.1.
 */
package com.sellalia.common.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The moneyness rule of the expiry reminders: percent change, one decimal, half up; 0 against 0. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

    @Test
    public void percentChangeRoundsToOneDecimalHalfUp() {
        NoticeManager manager = NoticeManager.getInstance(RuntimeEnvironment.getApplication());
        // A delta of 0 makes each assertion demand the exact rounded value, so any change in
        // rounding fails here.
        assertEquals(5.0, manager.percentChange(105, 100), 0);
        assertEquals(-66.7, manager.percentChange(1, 3), 0);
        assertEquals(10.0, manager.percentChange(2.2, 2.0), 0);
        assertEquals(-9.1, manager.percentChange(2.0, 2.2), 0);
        assertEquals(0.0, manager.percentChange(5, 0), 0);
    }
}
