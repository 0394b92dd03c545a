package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * O8: 锁定/解锁 lists the shares options are written on [146,245] and picks the first, its
 * lockable amount [146,215]; + and - step the quantity; locking [146,216] moves shares from
 * lockable to locked, unlocking moves them back.
 */
@RunWith(RobolectricTestRunner.class)
public class LockUnlockActivityTest {

    @Test
    public void lockingAndUnlockingMoveSharesBetweenAvailableAndLocked() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("锁定/解锁"));
        assertTrue(phone.waitFor(5000, () -> phone.top() instanceof LockUnlockActivity));
        // 200001 holds 100000 shares of 510050, none locked
        assertTrue(phone.waitFor(10000, () -> "510050".equals(text(phone, "et_zqdm")) && "100000".equals(text(phone, "et_kssl"))));

        // + and - step the quantity by 10000, + no further than the lockable amount
        phone.type("et_sdsl", "95000");
        assertTrue(phone.tap("btn_sub_add"));
        assertTrue(phone.waitFor(2000, () -> "100000".equals(text(phone, "et_sdsl"))));
        assertTrue(phone.tap("btn_sub_delete"));
        assertTrue(phone.waitFor(2000, () -> "90000".equals(text(phone, "et_sdsl"))));

        order(phone, "20000", "操作类别:锁定");
        assertTrue(phone.waitFor(10000, () -> "80000".equals(text(phone, "et_kssl")) && "20000".equals(text(phone, "tv_locked"))));

        assertTrue(phone.tap("rbtn_2"));
        assertTrue(phone.waitFor(10000, () -> "20000".equals(text(phone, "et_kssl"))));
        order(phone, "5000", "操作类别:解锁");
        assertTrue(phone.waitFor(10000, () -> "15000".equals(text(phone, "et_kssl")) && "15000".equals(text(phone, "tv_locked"))));
    }

    private static void order(Phone phone, String quantity, String kind) throws Exception {
        phone.type("et_sdsl", quantity);
        assertTrue(phone.tap("btn_perform"));
        assertTrue(phone.waitFor(3000, () -> phone.shows(kind)));
        assertTrue(phone.tap("确定"));
    }

    static String text(Phone phone, String id) {
        android.view.View view = phone.find(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : "";
    }
}
