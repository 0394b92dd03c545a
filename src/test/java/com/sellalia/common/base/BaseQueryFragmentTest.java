package com.sellalia.common.base;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.bean.QueryRow;
import com.sellalia.options.fragment.ExercisePositionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exercise profit rule (calcProfit) the exercise screens show under 行权盈亏. */
@RunWith(RobolectricTestRunner.class)
public class BaseQueryFragmentTest {

    private static String profit(String type, int side, float cost, String lots, float strike, float underlying) {
        QueryRow row = new QueryRow();
        row.optionType = type;
        row.side = side;
        row.avgPrice = cost;
        row.quantity = lots;
        return new ExercisePositionFragment().calcProfit(row, strike, underlying, 10000);
    }

    @Test
    public void intrinsicValueLessCostTimesLotsAndUnit() {
        // a call 0.25 in the money bought at 0.125: 0.125 a unit on 2 lots of 10000
        assertEquals("2500.00", profit("C", 0, 0.125f, "2", 2.5f, 2.75f));
        // its writer loses what the holder gains
        assertEquals("-2500.00", profit("C", 1, 0.125f, "2", 2.5f, 2.75f));
        // a put out of the money is worth nothing: the cost is lost
        assertEquals("-625.00", profit("P", 0, 0.0625f, "1", 2.5f, 2.75f));
        // a put in the money
        assertEquals("1875.00", profit("P", 0, 0.0625f, "1", 3.0f, 2.75f));
    }
}
