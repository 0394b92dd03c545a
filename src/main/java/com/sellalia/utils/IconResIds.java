/*
 * Holds raw icon resource ids as int arrays.
 */
package com.sellalia.utils;

// 资源 id
public class IconResIds {
    /**
     * These literal ids stay correct only while the build's generated resource table assigns the
     * same values.
     */
    public static final int[] upIconIds = {
            2130837530,
            2130837532,
            2130837519,
            2130837531,
            2130837524
    };

    public static final int[] downIconIds = {
            2130837525,
            2130837526,
            2130837529,
            2130837527,
            2130837528
    };

    public static final int[] tabIconIds = {
            2130903196,
            2130903197,
            2130903198,
            2130903199
    };
}
