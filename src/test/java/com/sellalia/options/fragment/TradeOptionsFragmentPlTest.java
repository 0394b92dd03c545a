package com.sellalia.options.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pingan.paqq.R;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import server.Accounts;
import server.Market;

/**
 * The floating P/L rule of the account overview: the sum over the option positions [146,218] of
 * (last - cost) x lots x the quoted contract unit [145,36], the other way round for a written
 * one. Prices move each second, so the figure shown must be the sum at one of the seconds the
 * login took.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOptionsFragmentPlTest {

    @Test
    public void floatingPlIsTheSumOverThePositions() throws Exception {
        long from = Market.get().now();
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        TextView shown = phone.top().findViewById(R.id.tv_fdyk);
        assertTrue(phone.waitFor(10000, () -> shown.getText().toString().matches("-?\\d+\\.\\d+")
                && plAtSomeSecond(Double.parseDouble(shown.getText().toString()), from)));
    }

    private static boolean plAtSomeSecond(double shown, long from) {
        Accounts.Account account = Accounts.get().find("200001");
        for (long t = from; t <= Market.get().now(); t++) {
            double sum = 0;
            synchronized (account) {
                for (Accounts.Position p : account.positions.values()) {
                    Market.Instrument i = p.instrument();
                    if (i == null || !i.isOption()) {
                        continue;
                    }
                    double last = new BigDecimal(i.price(t)).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
                    sum += (p.direction == 0 ? last - p.cost : p.cost - last) * p.available * i.multiplier;
                }
            }
            if (Math.abs(sum - shown) < 0.005) {
                return true;
            }
        }
        return false;
    }
}
