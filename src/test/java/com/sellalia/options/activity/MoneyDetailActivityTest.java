/*
 * Checks two entry points that show the options account's cash. 总资产 on the overview opens the fund
 * detail screen, and after backing out, 银衍转账 then 信息查询 opens the fund info screen. Each screen
 * must show the balance label, 1000000.00 and the used-margin label.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The overview's funds open 资金信息详情 (opt_银衍资金表 fields of [146,217]); 银衍转账's
 * 信息查询 opens 资金信息 ([146,254] label and value pairs).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyDetailActivityTest {

    @Test
    public void fundDetailsShowTheAccountsCash() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("总资产"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof MoneyDetailActivity
                && phone.shows("资金余额") && phone.shows("1000000.00") && phone.shows("已用保证金")));

        // Back must reach the overview, which the greeting shows, before 银衍转账 can be tapped there.
        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,赵六")));
        assertTrue(phone.tap("银衍转账"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof BankTransferActivity));
        assertTrue(phone.tap("信息查询"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof MoneyInfoActivity
                && phone.shows("资金余额") && phone.shows("1000000.00") && phone.shows("已用保证金")));
    }
}
