package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.fragment.OrderOptionsFragmentTest;
import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Accounts;

/**
 * The covered write: on the order page 备兑 turns the first key into 锁定解锁, which
 * lists the shares options are written on [146,245] and picks the first, its lockable amount
 * [146,215]; + and - step the quantity; locking [146,216] moves shares from lockable to locked,
 * unlocking moves them back. Back on the order page, 备兑开仓 writes a call on the locked shares
 * instead of margin, held as 备兑.
 */
@RunWith(RobolectricTestRunner.class)
public class LockUnlockActivityTest {

    @Test
    public void lockingAndUnlockingMoveSharesBetweenAvailableAndLocked() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        OrderOptionsFragmentTest.openOrderPage(phone, "50ETF");
        checkCovered(phone);
        assertTrue(phone.tap("ll_order1"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof LockUnlockActivity));
        // 200001 holds 100000 shares of 510050, none locked
        assertTrue(phone.waitFor(10000, () -> "510050".equals(text(phone, "et_zqdm")) && "100000".equals(text(phone, "et_kssl"))));

        // + and - step the quantity by 10000, + no further than the lockable amount
        phone.type("et_sdsl", "95000");
        assertTrue(phone.tap("btn_sub_add"));
        assertTrue(phone.waitFor(8000, () -> "100000".equals(text(phone, "et_sdsl"))));
        assertTrue(phone.tap("btn_sub_delete"));
        assertTrue(phone.waitFor(8000, () -> "90000".equals(text(phone, "et_sdsl"))));

        order(phone, "20000", "操作类别:锁定");
        assertTrue(phone.waitFor(10000, () -> "80000".equals(text(phone, "et_kssl")) && "20000".equals(text(phone, "tv_locked"))));

        assertTrue(phone.tap("rbtn_2"));
        assertTrue(phone.waitFor(10000, () -> "20000".equals(text(phone, "et_kssl"))));
        order(phone, "5000", "操作类别:解锁");
        assertTrue(phone.waitFor(10000, () -> "15000".equals(text(phone, "et_kssl")) && "15000".equals(text(phone, "tv_locked"))));
        // a code cut short names no stock: nothing to confirm
        phone.type("et_zqdm", "51005");
        phone.type("et_sdsl", "5000");
        assertTrue(phone.tap("btn_perform"));
        phone.settle(2000);
        assertFalse(phone.shows("操作类别:解锁"));

        // a covered write of one lot (10000 shares): no margin held, listed as 备兑
        Accounts.Account account = Accounts.get().find("200001");
        double margin = account.margin();
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity));
        checkCovered(phone);
        phone.type("et_hand", "1");
        OrderOptionsFragmentTest.order(phone, "ll_order2");
        assertTrue(phone.waitFor(8000, () -> phone.shows("备兑标识：备兑")));
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> covered(account) == 1 && phone.texts().get(0).lastIndexOf("备兑") > phone.texts().get(0).indexOf("备兑")));
        assertEquals(margin, account.margin(), 1e-6);
    }

    /** Checks 备兑 once the positions [146,218] are in (their reply clears the box). */
    private static void checkCovered(Phone phone) throws Exception {
        assertTrue(phone.waitFor(10000, () -> phone.shows("权利")));
        phone.settle(2000);
        if (!((CheckBox) phone.find("cb_covered")).isChecked()) {
            assertTrue(phone.tap("cb_covered"));
        }
        assertTrue(phone.waitFor(8000, () -> phone.shows("备兑开仓")));
    }

    /** Lots of covered writes held. */
    private static int covered(Accounts.Account account) {
        int lots = 0;
        synchronized (account) {
            for (Accounts.Position p : account.positions.values()) {
                lots += p.direction == 2 ? p.quantity : 0;
            }
        }
        return lots;
    }

    private static void order(Phone phone, String quantity, String kind) throws Exception {
        phone.type("et_sdsl", quantity);
        assertTrue(phone.tap("btn_perform"));
        assertTrue(phone.waitFor(8000, () -> phone.shows(kind)));
        assertTrue(phone.tap("确定"));
    }

    public static String text(Phone phone, String id) {
        android.view.View view = phone.find(id);
        return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : "";
    }
}
