/*
 * Pins DecimalUtils' power-of-ten scaling, half-up rounding, integer division and one-tick price
 * stepping to exact results.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecimalUtilsTest {

    @Test
    public void pricesAreScaledAndRoundedHalfUp() {
        assertEquals("123.45", DecimalUtils.divideFloatByPow10(12345f, 2, 2));
        // 125 / 10^4 = 0.0125, rounded half up to three places gives 0.013.
        assertEquals("0.013", DecimalUtils.divideLongByPow10(125L, 4, 3));
        assertEquals(4, DecimalUtils.divideInts(7, 2));
        assertEquals(-4, DecimalUtils.divideInts(-7, 2));
        assertEquals(123, DecimalUtils.multiplyByPow10ToInt(1.23f, 2));
    }

    @Test
    public void aTickStepsByTheSmallestUnitAndCarries() {
        assertEquals("10.00", DecimalUtils.addUnit("9.99", 2));
        assertEquals("0.999", DecimalUtils.subtractUnit("1.000", 3));
        // Empty input comes back empty rather than failing.
        assertEquals("", DecimalUtils.addUnit("", 2));
    }

    @Test
    public void ceilingDivisionKeepsTheDividendScale() {
        assertEquals(4, DecimalUtils.divideIntsRounded(7, 2));
        // Both round toward positive infinity: 3.5 becomes 4 and -3.5 becomes -3, unlike
        // divideInts above, which gives -4.
        assertEquals(-3, DecimalUtils.divideIntsRounded(-7, 2));
    }
}
