package com.sellalia.options.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sellalia.common.bean.CombinationItem;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.options.activity.GroupDepositActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The pairing rule of 组合保证金: legs of one underlying, expiry and unit pair as a spread (a held
 * and a written leg: the held call's strike lower is a bull call spread, the held put's higher a
 * bear put spread), two written legs as a straddle or strangle (call strike equal to or above the
 * put's), each written call alone converts to covered; covered legs and other expiries stay out.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationFragmentTest {

    @Test
    public void pairsLegsByStrategy() {
        GroupDepositActivity activity = Robolectric.buildActivity(GroupDepositActivity.class).setup().get();
        CombinationFragment fragment = (CombinationFragment) activity.getSupportFragmentManager().getFragments().get(0);
        PositionItem heldCall = leg("C", 0, "2.650", "20261223");
        PositionItem writtenCall = leg("C", 1, "2.850", "20261223");
        PositionItem writtenPut = leg("P", 1, "2.650", "20261223");
        PositionItem heldPut = leg("P", 0, "2.700", "20261223");
        PositionItem laterCall = leg("C", 1, "2.600", "20270127");
        PositionItem coveredCall = leg("C", 1, "2.900", "20261223");
        coveredCall.coveredFlag = 1;
        fragment.buildCombinations(Arrays.asList(heldCall, writtenCall, writtenPut, heldPut, laterCall, coveredCall));

        List<List<CombinationItem>> groups = fragment.groupedResults;
        assertEquals(7, groups.size());
        assertPair(groups.get(0), "CNSJC", heldCall, writtenCall);
        assertEquals(0, groups.get(1).size());
        assertEquals(0, groups.get(2).size());
        assertPair(groups.get(3), "PXSJC", heldPut, writtenPut);
        assertEquals(0, groups.get(4).size());
        assertPair(groups.get(5), "KKS", writtenCall, writtenPut);
        // the written calls not covered, each alone, the later month's too
        assertEquals(2, groups.get(6).size());
        assertNull(groups.get(6).get(0).second);
        assertEquals("ZBD", groups.get(6).get(0).strategyCode);
    }

    private static void assertPair(List<CombinationItem> group, String code, PositionItem first, PositionItem second) {
        assertEquals(1, group.size());
        assertEquals(code, group.get(0).strategyCode);
        assertEquals(first, group.get(0).first);
        assertEquals(second, group.get(0).second);
        // as many lots as the smaller leg has
        assertEquals("3", group.get(0).maxCount);
    }

    private static PositionItem leg(String type, int direction, String strike, String expiry) {
        PositionItem p = new PositionItem();
        p.optionType = type;
        p.direction = direction;
        p.strikePrice = strike;
        p.expireDate = expiry;
        p.underlyingCode = "510050";
        p.contractUnit = 10000;
        p.availableCount = direction == 0 ? "5" : "3";
        p.margin = direction == 0 ? "0" : "9000.00";
        p.preSettlePrice = "0.0300";
        return p;
    }
}
