package com.sellalia.policy.view;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.policy.balance.PolicyResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules: each strategy view turns its contracts (strike, price, contract unit 10000, four
 * decimals) and the lot count into break-evens and the maximum gain and loss it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyViewTest {

    private final PolicyResult[] shown = new PolicyResult[1];

    private static SecurityInfo option(int strike, int price) {
        SecurityInfo info = new SecurityInfo();
        info.askVolume4 = strike;
        info.state = 4;
        info.flags = 10000;
        info.askPrices[0] = price;
        info.bidPrices[0] = price;
        return info;
    }

    private <T extends PolicyView> T view(Class<T> type) throws Exception {
        T view = type.getConstructor(android.content.Context.class, android.util.AttributeSet.class)
                .newInstance(RuntimeEnvironment.getApplication(), null);
        view.setOnResultListener(result -> shown[0] = result);
        return view;
    }

    private void assertShown(String breakEven1, String breakEven2, String maxGain, String maxLoss) {
        PolicyResult r = shown[0];
        assertEquals("break-even 1", breakEven1, r.breakEven1);
        assertEquals("break-even 2", breakEven2, r.breakEven2);
        assertEquals("max gain", maxGain, r.maxGain);
        assertEquals("max loss", maxLoss, r.maxLoss);
    }

    /** 0 保险策略 (stock held at 2.5000, put bought; 2 and 300 lots) and 1 备兑开仓 (stock held, call sold), 2 lots. */
    @Test
    public void stockAndOption() throws Exception {
        PolicyBhmrView bhmr = view(PolicyBhmrView.class);
        bhmr.setCbj("2.5000");
        bhmr.setHandNum(2);
        bhmr.setStock(option(24500, 300));
        assertShown("2.5300", null, "无限", "-1600.00");
        // 300 lots: the loss in ten-thousandths (-2.4e9) is past an int
        bhmr.setHandNum(300);
        bhmr.setStock(option(24500, 300));
        assertShown("2.5300", null, "无限", "-240000.00");

        PolicyBdmcView bdmc = view(PolicyBdmcView.class);
        bdmc.setCbj("2.5000");
        bdmc.setHandNum(2);
        bdmc.setStock(option(26000, 400));
        assertShown("2.4600", null, "2800.00", "-49200.00");
    }

    /** 2-5: buy call, buy put, sell put, sell call at strike 2.6500 and price 0.0300, 3 lots. */
    @Test
    public void singleOption() throws Exception {
        String[][] expected = {
                {"2.6800", "无限", "-900.00"},
                {"2.6200", "78600.00", "-900.00"},
                {"2.6200", "900.00", "-78600.00"},
                {"2.6800", "900.00", "无限"}};
        for (int type = 2; type <= 5; type++) {
            PolicyOneLegView oneLeg = view(PolicyOneLegView.class);
            oneLeg.setHandNum(3);
            oneLeg.setStock(option(26500, 300), type);
            String[] e = expected[type - 2];
            assertShown(e[0], null, e[1], e[2]);
        }
    }

    /** 6/7 straddle bought and sold: call 2.6500 at 0.0300, put 2.6500 at 0.0200, 1 lot. */
    @Test
    public void straddles() throws Exception {
        PolicyTpView tp = view(PolicyTpView.class);
        tp.setStock(option(26500, 300), option(26500, 200), 6);
        assertShown("2.6000", "2.7000", "无限", "-500.00");
        tp.setStock(option(26500, 300), option(26500, 200), 7);
        assertShown("2.6000", "2.7000", "500.00", "无限");
    }

    /** 8-11 spreads (the bought leg left, the sold leg right), 1 lot. */
    @Test
    public void spreads() throws Exception {
        // 8 bull call: buy 2.6000 call at 0.0500, sell 2.7000 call at 0.0200
        PolicyWzView wz = view(PolicyWzView.class);
        wz.setStock(option(26000, 500), option(27000, 200));
        assertShown("2.6300", null, "700.00", "-300.00");
        // the sold call's unit adjusted to 10265: its premium and payoff count 1.0265 times
        SecurityInfo adjusted = option(27000, 200);
        adjusted.flags = 10265;
        wz.setStock(option(26000, 500), adjusted);
        assertEquals("2.6295", shown[0].breakEven1);
        assertEquals("705.30", shown[0].maxGain);
        // 9 bear put: buy 2.7000 put at 0.0600, sell 2.6000 put at 0.0200
        PolicyWdView wd = view(PolicyWdView.class);
        wd.setStock(option(27000, 600), option(26000, 200));
        assertShown("2.6600", null, "600.00", "-400.00");
        // 10 bull put: buy 2.6000 put at 0.0200, sell 2.7000 put at 0.0600
        PolicyWzzzView wzzz = view(PolicyWzzzView.class);
        wzzz.setStock(option(26000, 200), option(27000, 600));
        assertShown("2.6600", null, "400.00", "-600.00");
        // 11 bear call: buy 2.7000 call at 0.0200, sell 2.6000 call at 0.0500
        PolicyWdzzView wdzz = view(PolicyWdzzView.class);
        wdzz.setStock(option(27000, 200), option(26000, 500));
        assertShown("2.6300", null, "300.00", "-700.00");
    }

    /** 12/13 synthetic long and short: call 2.6500 at 0.0300, put 2.6500 at 0.0200, 1 lot. */
    @Test
    public void synthetics() throws Exception {
        PolicyNzdView nzd = view(PolicyNzdView.class);
        nzd.setStock(option(26500, 300), option(26500, 200), 12);
        assertShown("2.6600", null, "无限", "-26600.00");
        nzd.setStock(option(26500, 300), option(26500, 200), 13);
        assertShown("2.6600", null, "26600.00", "无限");
    }
}
