/*
 * Round-trips RecordSet through save and load. A row of typed values keyed by field number is
 * written to a buffer, read back, merged with further pages by key and walked with a row cursor.
 */
package com.sellalia.common.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordSetTest {

    /**
     * Saves a one-row set and trims the buffer to the length save returns, so load and merge get
     * exactly the saved bytes.
     */
    private static byte[] row(String code, int qty, String name) {
        RecordSet set = new RecordSet();
        set.putString(20, code);
        set.putInt(31, qty);
        set.putUnicode(22, name);
        byte[] buffer = new byte[1024];
        int length = set.save(buffer, 0, buffer.length);
        byte[] saved = new byte[length];
        System.arraycopy(buffer, 0, saved, 0, length);
        return saved;
    }

    @Test
    public void aSavedRowLoadsBackWithItsTypes() {
        byte[] saved = row("10000001", 12, "50ETF购3月");
        RecordSet set = new RecordSet();
        set.load(saved, 0, saved.length);
        assertEquals(1, set.getRowCount());
        assertEquals("10000001", set.getString(20));
        assertEquals(12, set.getInt(31));
        // An int column also reads as text, and a key with no column reads as an empty string
        // rather than failing.
        assertEquals("12", set.getString(31));
        assertEquals("50ETF购3月", set.getString(22));
        assertEquals("", set.getString(99));
    }

    @Test
    public void pagesOfTheSameLayoutMergeIntoRows() {
        byte[] first = row("10000001", 1, "一");
        byte[] second = row("10000002", 2, "二");
        RecordSet set = new RecordSet();
        set.load(first, 0, first.length);
        // merge appends the rows of another saved page; seek moves the cursor to a zero-based row,
        // and first moves it back to row 0.
        set.merge(second, 0, second.length);
        assertEquals(2, set.getRowCount());
        set.seek(1);
        assertEquals("10000002", set.getString(20));
        assertEquals(2, set.getInt(31));
        set.first();
        assertEquals("一", set.getString(22));

        // a page whose columns come in another order lands under the same keys
        RecordSet reversed = new RecordSet();
        reversed.putInt(31, 3);
        reversed.putString(20, "10000003");
        byte[] buffer = new byte[1024];
        int length = reversed.save(buffer, 0, buffer.length);
        // This page's columns are written int first, yet its values come back under keys 20 and 31
        // at row 2.
        set.merge(buffer, 0, length);
        set.seek(2);
        assertEquals("10000003", set.getString(20));
        assertEquals(3, set.getInt(31));
    }

    @Test
    public void anEmptyFirstValueKeepsItsColumnAndTheRequestSaves() {
        // the futures requests start with an empty account type (field 3)
        RecordSet set = new RecordSet();
        set.putString(3, "");
        set.putString(22, "300001");
        byte[] buffer = new byte[1024];
        int length = set.saveTo(0, 1, buffer, 0, buffer.length);
        RecordSet loaded = new RecordSet();
        loaded.load(buffer, 0, length);
        loaded.first();
        // Two columns show that the empty string at key 3 was saved as a column of its own rather
        // than dropped.
        assertEquals(2, loaded.getColumnCount());
        assertEquals("", loaded.getString(3));
        assertEquals("300001", loaded.getString(22));
    }
}
