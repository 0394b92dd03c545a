/*
 * Checks IniConfig reading a config asset through the app context and parsing text directly,
 * covering sections, keys, defaults, surrounding spaces, a byte order mark, line endings and a
 * non-numeric value.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IniConfigTest {

    @Test
    public void readsTheConfigAssetThroughTheAppContext() {
        IniConfig config = new IniConfig(RuntimeEnvironment.getApplication(), "qlmobile.cfg");
        assertEquals(5, config.getInt("main", "num", 0));
        assertEquals("首页,0", config.getValue("main", "menu1", ""));
        assertEquals("none", config.getValue("main", "absent", "none"));
        // A missing asset leaves nothing to read, so the default comes back.
        assertEquals(-1, new IniConfig(RuntimeEnvironment.getApplication(), "no-such.cfg").getInt("main", "num", -1));
    }

    @Test
    public void linesEndAtCarriageReturnsAndASectionEndsAtTheNext() {
        IniConfig config = new IniConfig();
        // The text starts with a byte order mark, and the last header has no closing bracket.
        config.parse("\uFEFF[a]\r\nx=1\r\ny = 2\r\n[b]\r\nz=3\r\n[bad\r\n");
        assertEquals(1, config.getInt("a", "x", 0));
        // Spaces around = stay part of both key and value.
        assertEquals(" 2", config.getValue("a", "y ", ""));
        assertEquals("", config.getValue("a", "y", ""));
        // z belongs to [b], so looking it up under [a] yields the default.
        assertEquals("-", config.getValue("a", "z", "-"));
        assertEquals("3", config.getValue("b", "z", ""));
        // A null section yields an empty string rather than the given default.
        assertEquals("", config.getValue(null, "x", "-"));

        // Bare line feeds don't end lines: the whole text is one section header.
        config.parse("[a]\nx=1\ny=2");
        assertEquals("-", config.getValue("a", "x", "-"));
    }

    @Test(expected = NumberFormatException.class)
    public void aNonNumberThrowsFromGetInt() {
        IniConfig config = new IniConfig();
        config.parse("[a]\r\nx=one\r\n");
        // Only reaching getInt matters here, which throws on parsing "one".
        assertTrue(config.getInt("a", "x", 0) > 0);
    }
}
