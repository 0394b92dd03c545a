package com.sellalia.hq.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;
import server.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start logs in through certify and quotes and loads the option underlyings with their prices. */
@RunWith(RobolectricTestRunner.class)
public class QQBDFragmentTest {

    @Test
    public void startLoadsTheUnderlyingsAndTheirLastPrices() throws Exception {
        Phone phone = AppRun.launch();
        assertTrue(phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        // the certify directory pointed the quote client at the stand-in, and its passport was kept
        assertTrue(QlMobileApp.getInstance().passport.length() > 0);

        phone.tap("报价");
        assertTrue(phone.waitFor(10000, () -> phone.shows("510050") && phone.shows("180ETF")));
        TextView price = (TextView) phone.find("tv_listPrice");
        assertTrue(phone.waitFor(10000, () -> price.getText().toString().matches("\\d+\\.\\d+")));
        double shown = Double.parseDouble(price.getText().toString());
        assertEquals(Market.get().find("510050", Market.SH).lastPrice(), shown, 0.02);
    }
}
