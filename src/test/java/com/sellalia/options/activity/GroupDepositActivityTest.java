package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Accounts;

/**
 * With the held 2650 call and a written 2850 call of one month, 组合保证金 pairs them as a
 * bull call spread (认购牛市价差); combining them [16,112]/[16,113] frees the written leg's margin
 * on the account overview; 拆分 lists the combination [16,114] and splits it back [16,113].
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDepositActivityTest {

    @Test
    public void combineASpreadAndSplitIt() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        // the written leg: 3 lots of the 2850 call sold to open at the market's price
        Accounts.Account account = Accounts.get().find("200001");
        synchronized (account) {
            account.optionOrder("10000009", 2, 1, false, 0, 3, "6");
        }
        phone.back();
        assertTrue(phone.tap("交易"));
        check(phone, phone.waitFor(10000, () -> margin(phone) > 0 && Math.abs(margin(phone) - account.margin()) < 0.01));
        double apart = margin(phone);

        assertTrue(phone.tap("组合保证金"));
        check(phone, phone.waitFor(15000, () -> phone.top() instanceof GroupDepositActivity
                && phone.shows("50ETF购12月2850") && phone.shows("50ETF购12月2650")));
        assertTrue(phone.tap("50ETF购12月2850"));
        check(phone, phone.waitFor(10000, () -> phone.shows("构建组合") && phone.shows("CNSJC") && phone.shows("申报后保证金")));
        refusesPartLots(phone, "构建组合");
        assertTrue(phone.tap("btn_confirm"));
        check(phone, phone.waitFor(10000, () -> phone.shows("委托编号")));
        assertTrue(phone.tap("确定"));

        phone.back();
        // the spread holds no margin: the written call's margin is freed
        check(phone, phone.waitFor(10000, () -> margin(phone) > 0 && margin(phone) < apart - 1000));

        assertTrue(phone.tap("组合保证金"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof GroupDepositActivity));
        // the pairing tab reloads first (its replies share the connection's one handler)
        phone.settle(3000);
        assertTrue(phone.tap("rbtn_2"));
        check(phone, phone.waitFor(10000, () -> phone.shows("认购牛市价差") && phone.shows("策略代码") && rows(phone)));
        assertTrue(phone.tap("认购牛市价差"));
        check(phone, phone.waitFor(10000, () -> phone.shows("解除组合") && phone.shows("组合编号")));
        refusesPartLots(phone, "解除组合");
        assertTrue(phone.tap("btn_confirm"));
        check(phone, phone.waitFor(10000, () -> phone.shows("委托编号")));
        assertTrue(phone.tap("确定"));
        check(phone, phone.waitFor(10000, () -> !rows(phone)));
        phone.back();
        check(phone, phone.waitFor(10000, () -> Math.abs(margin(phone) - apart) < 1));
    }

    /** A lot count that is no whole number is refused and the dialog stays; then the 3 lots are put back. */
    private static void refusesPartLots(Phone phone, String dialog) throws Exception {
        assertTrue(phone.type("et_wtnum", "1.5"));
        assertTrue(phone.tap("btn_confirm"));
        check(phone, phone.waitFor(8000, () -> "委托数量必须为整数!".equals(phone.toast())));
        check(phone, phone.shows(dialog) && !phone.shows("委托编号"));
        assertTrue(phone.type("et_wtnum", "3"));
    }

    /** The 已用保证金 figure of the account overview (0 when not shown). */
    private static double margin(Phone phone) {
        for (List<String> window : phone.texts()) {
            int i = window.indexOf("已用保证金");
            if (i >= 0 && i + 1 < window.size()) {
                try {
                    return Double.parseDouble(window.get(i + 1));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** Whether 拆分 lists a combination of 3 lots. */
    private static boolean rows(Phone phone) {
        for (List<String> window : phone.texts()) {
            if (window.contains("组合时间") && window.contains("3")) {
                return true;
            }
        }
        return false;
    }

    private static void check(Phone phone, boolean ok) {
        assertTrue(phone.top() + " " + phone.texts(), ok);
    }
}
