/*
 * Guards against a positions reply taking over the quote connection. It opens a 180ETF call's
 * order page and finds the PositionsFragment among the pages' child fragments. It then opens the
 * contract chooser over it, records the quote connection's handler and forces a positions query.
 * The handler must be the same object afterwards.
 */
package com.sellalia.options.fragment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A positions reply that reaches the order page while the chooser stands over it leaves the
 * quote connection to the chooser, whose contract list would otherwise go to the positions.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionsFragmentPausedTest {

    @Test
    public void positionsReplyBehindTheChooserLeavesItTheQuotes() throws Exception {
        Phone phone = TradeOptionsFragmentTest.optionsLogin();
        assertTrue(phone.tap("tv_order"));
        assertTrue(phone.waitFor(10000, () -> OrderOptionsFragmentTest.first(phone, "180ETF购.*") != null));
        assertTrue(phone.tap(OrderOptionsFragmentTest.first(phone, "180ETF购.*")));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof SubMainActivity && phone.shows("权利")));
        PositionsFragment positions = null;
        // The positions fragment sits in a page's child fragment manager, so both levels are
        // searched, and the last match wins.
        for (Fragment page : ((SubMainActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof PositionsFragment) {
                    positions = (PositionsFragment) child;
                }
            }
        }
        assertTrue(phone.tap("ll_contract"));
        assertTrue(phone.waitFor(10000, () -> phone.top() instanceof ChooseContractActivity && phone.shows("180ETF购")));
        Handler chooser = QlMobileApp.getInstance().mHqNet.getHandler();
        // Triggered by hand while the chooser is on top, so the reply arrives while the order page
        // is behind it.
        positions.queryPositions();
        // The settle lets that reply be handled before the handler is compared.
        phone.settle(2000);
        assertSame(chooser, QlMobileApp.getInstance().mHqNet.getHandler());
    }
}
