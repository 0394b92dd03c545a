package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.stock.fragment.TradeStockFragmentTest;

import device.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L2 forced change (pwdFlag), K2: the stock account home -> 持仓 -> the positions [146,10] of the account, with the funds. */
@RunWith(RobolectricTestRunner.class)
public class StockOpenActivityTest {

    @Test
    public void positionsOfTheAccountShow() throws Exception {
        Phone phone = TradeStockFragmentTest.tapStockLogin("100002", "222222");
        // 100002 has pwdFlag 1 in the accounts file: the login asks for a new token first [146,25]
        assertTrue(phone.waitFor(15000, () -> phone.shows("修改口令")));
        assertTrue(phone.top() instanceof QLLoginForAllActivity);
        phone.type("et_pwd", "222222");
        phone.type("et_newPwd", "8888");
        phone.type("et_confirmPwd", "8888");
        assertTrue(phone.tap("btn_ok"));
        assertTrue(phone.waitFor(15000, () -> phone.top() instanceof QLMainActivity));
        assertTrue(phone.waitFor(10000, () -> phone.shows("欢迎您,李四")));
        assertTrue(phone.waitFor(10000, () -> !TradeStockFragmentTest.text(phone, "tv_zzc").isEmpty()));
        assertTrue(phone.tap("持仓"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof StockOpenActivity));
        // the one position of 100002 in the accounts file, at its quantity
        assertTrue(phone.waitFor(10000, () -> phone.shows("中国平安") && phone.shows("601318")));
        assertTrue(phone.shows("1000"));
        // the 人民币账户 panel's floating P/L [146,2]
        List<String> texts = phone.texts().get(0);
        String pl = texts.get(texts.indexOf("盈亏") + 1);
        assertTrue(pl, pl.matches("-?\\d+\\.\\d\\d"));
        assertEquals(pl, texts.get(texts.indexOf("浮动盈亏") + 1));
    }
}
