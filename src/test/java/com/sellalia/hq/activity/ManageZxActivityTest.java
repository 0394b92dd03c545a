package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;

import com.pingan.paqq.R;
import com.sellalia.AppRun;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.main.activity.QLMainActivity;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch list's 编辑 opens its editor: a drag on a row's handle reorders, 置顶 moves a row
 * up, the remind flag toggles, delete asks first; back on the watch list the edited list is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageZxActivityTest {

    @Test
    public void reorderRemindAndDeleteWithConfirm() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        QlMobileApp app = QlMobileApp.getInstance();
        // a second saved entry beside the one added at the first start
        String first = app.mZxStockInfos.get(0).code;
        ZxStockInfo other = new ZxStockInfo();
        other.code = first.equals("510050") ? "510180" : "510050";
        other.market = app.mZxStockInfos.get(0).market;
        other.name = first.equals("510050") ? "180ETF" : "50ETF";
        app.mZxStockInfos.add(other);

        phone.tap("自选");
        check(phone, phone.waitFor(8000, () -> phone.shows(other.name)));
        phone.tap("编辑");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof ManageZxActivity && phone.shows(other.name)));
        DragSortListView list = (DragSortListView) phone.find("dslv");
        check(phone, phone.waitFor(8000, () -> list.getChildCount() == 2 && list.getChildAt(0).getHeight() > 0));

        // the second row dragged onto the first
        Assert.assertTrue(phone.drag(other.name, app.mZxStockInfos.get(0).name));
        assertEquals(other.code, app.mZxStockInfos.get(0).code);

        // 置顶 on the second row brings the first entry back up
        phone.settle(300);
        list.getChildAt(1).findViewById(R.id.iv_top).performClick();
        assertEquals(first, app.mZxStockInfos.get(0).code);

        list.getChildAt(0).findViewById(R.id.tv_remind).performClick();
        check(phone, phone.waitFor(8000, () -> phone.shows("栏目建设中")));
        Assert.assertTrue(app.mZxStockInfos.get(0).remind);

        // delete asks first; cancel keeps the row, confirm removes it
        list.getChildAt(1).findViewById(R.id.iv_del).performClick();
        check(phone, phone.waitFor(8000, () -> phone.shows("是否确认删除该自选？")));
        phone.tap("btn_toast_no");
        phone.settle(300);
        assertEquals(2, app.mZxStockInfos.size());
        list.getChildAt(1).findViewById(R.id.iv_del).performClick();
        check(phone, phone.waitFor(8000, () -> phone.shows("是否确认删除该自选？")));
        phone.tap("btn_toast_ok");
        check(phone, phone.waitFor(8000, () -> list.getChildCount() == 1 && !phone.shows(other.name)));

        phone.tap("tv_back");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof QLMainActivity));
        Assert.assertFalse(app.spUtils.getString("zx_data").contains(other.code));
        check(phone, phone.waitFor(10000, () -> phone.shows("名称") && !phone.shows(other.name)));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
