package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import com.sellalia.options.fragment.TradeOptionsFragmentTest;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 银衍转账 shows the bank account [146,40] and the withdrawable cash [146,217]; a transfer
 * from the bank (with the bank's password) and one back [146,41] appear in the records
 * [146,44]; the bank balance [146,43] and the account's cash show both. On a phone's screen
 * (the runner's), where the records list has room below the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BankTransferActivityTest {

    @Test
    public void transfersBothWaysMoveCashAndAreRecorded() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("银衍转账"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("工商银行") && !LockUnlockActivityTest.text(phone, "et_beak_kzczj").isEmpty()));
        double before = Double.parseDouble(LockUnlockActivityTest.text(phone, "et_beak_kzczj"));

        phone.type("et_beak_zzje", "1000");
        assertTrue(phone.tap("银行转衍生品"));
        assertTrue(phone.waitFor(8000, () -> phone.shows("请输入银行资金密码")));
        phone.type("et_yh", "123456");
        assertTrue(phone.tap("确定"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("转入成功")));

        phone.type("et_beak_zzje", "300");
        // the screen takes a transfer key only 500 ms after the last one
        phone.settle(600);
        assertTrue(phone.tap("衍生品转银行"));
        assertTrue(phone.waitFor(10000, () -> phone.shows("转出成功")));

        assertTrue(phone.tap("btn_beak_cx"));
        phone.type("et_yh", "123456");
        assertTrue(phone.tap("确定"));
        // the bank's 300000.00 less 1000 in, plus 300 back
        assertTrue(phone.waitFor(10000, () -> "299300.00".equals(LockUnlockActivityTest.text(phone, "btn_beak_cx_text"))));

        phone.back();
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,赵六")));
        assertTrue(phone.tap("银衍转账"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof BankTransferActivity && phone.shows("转入成功")
                && Math.abs(Double.parseDouble("0" + LockUnlockActivityTest.text(phone, "et_beak_kzczj")) - before - 700) < 0.001));
    }
}
