package com.sellalia.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pingan.paqq.R;
import com.sellalia.AppRun;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.login.LoginForQQActivity;

import device.Phone;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The notice service's [145,29] flags reach the notice store (its worker saves them), so 全部
 * lists the newly listed contracts; 重要通告 shows the [145,116] page, and its spinner goes; 我的期权
 * logged out asks for the options login; ImportantRemindActivity shows the reminders it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportantNoticeActivityTest {

    @Test
    public void noticesFromTheQuoteServerAndTheLoginForMyOptions() throws Exception {
        Phone phone = AppRun.launch();
        check(phone, phone.waitFor(40000, () -> phone.top() instanceof QLMainActivity));
        // the service's worker stores the notices a second after the last page
        check(phone, phone.waitFor(20000, () -> DataSupport.count(Notice.class) > 0));
        phone.tap("重要通告");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof ImportantNoticeActivity));

        WebView page = (WebView) phone.top().findViewById(R.id.webview);
        check(phone, phone.waitFor(8000, () -> {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
            return loaded != null && loaded.data.contains("关于50ETF期权合约调整的公告");
        }));
        // the spinner goes once the page has come
        check(phone, phone.top().findViewById(R.id.pb_notice_bar).getVisibility() != View.VISIBLE);

        phone.tap("全部");
        check(phone, phone.waitFor(8000, () -> phone.shows("新挂合约:") && phone.shows("为新挂牌合约")));

        phone.tap("我的期权");
        check(phone, phone.waitFor(8000, () -> phone.shows("未登陆期权账号")));
        phone.tap("未登陆期权账号");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof LoginForQQActivity));

        // ImportantRemindActivity lists the reminders an embedding app hands it in the intent
        QueryRow reminder = new QueryRow();
        reminder.contractName = "50ETF购12月2650";
        reminder.contractCode = "10000001";
        reminder.remark = "合约明日到期";
        phone.open(new Intent(phone.top(), ImportantRemindActivity.class)
                .putExtra("Remind_Query_List", new ArrayList<>(Collections.singletonList(reminder))));
        check(phone, phone.waitFor(8000, () -> phone.shows("50ETF购12月2650(10000001)") && phone.shows("合约明日到期")));
        phone.tap("返回");
        check(phone, phone.waitFor(8000, () -> phone.top() instanceof LoginForQQActivity));
    }

    private static void check(Phone phone, boolean shown) {
        Assert.assertTrue(phone.top().getClass().getSimpleName() + " " + phone.texts(), shown);
    }
}
