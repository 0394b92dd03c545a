/*
 * Hosts the login screen, showing one login fragment at a time in fl_content and letting the title
 * act as a switcher. initListeners puts the option login fragment in place and builds a popup of
 * login types. Tapping the title toggles that popup, and picking an entry retitles the screen and
 * swaps in the matching fragment. Leaving by the back text or the back key posts a sticky
 * LoginEvent with value 0 before finishing.
 */
package com.sellalia.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.futures.trade.fragment.QLFuturesLoginFragment;
import com.sellalia.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QLLoginForAllActivity extends BaseActivity {

    private PopupWindow popupWindow = null;
    private TextView titleView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_forall);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        // Matches the fragment placed first in initListeners and the first popup entry.
        titleView.setText("期权交易登录");
    }

    @Override
    protected void initListeners() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_content, new QLLoginQQFragment());
        fragmentTransaction.commit();

        // Until this builds the popup, taps on the title do nothing.
        initApp();
    }

    @Override
    protected void initEvents() {
        // 返回
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posted sticky, so a subscriber that registers after this activity finishes still
                // receives it.
                EventBus.getDefault().postSticky(new LoginEvent(0));
                finish();
            }
        });

        // 标题栏
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //弹出窗口显示内容
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(titleView, 0, 20);
                } else if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    private void initApp() {
        List<String> tabList = new ArrayList<>();
        tabList.add("期权交易登录");
        tabList.add("股票交易登录");

        // Dismisses any earlier popup before the field is replaced, since the old window would
        // otherwise stay on screen with no reference left to close it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        LinearLayout content = new LinearLayout(appContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.bg_popwindow);

        for (int i = 0; i < tabList.size(); i++) {
            String txt = tabList.get(i);
            TextView item = new TextView(appContext);
            item.setPadding(20, 20, 20, 20);
            item.setGravity(Gravity.CENTER);
            item.setText(txt);
            item.setTextSize(20);
            item.setTextColor(getResources().getColor(android.R.color.white));
            item.setBackgroundResource(R.color.bg_red);
            item.setOnClickListener(new TitleItemClickListener(txt));
            content.addView(item);
            /** 分割线 */
            if (i < tabList.size() - 1) {
                LinearLayout ll = new LinearLayout(appContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(appContext, 1f));
                layoutParams.setMargins(10, 0, 10, 0);
                ll.setLayoutParams(layoutParams);
                ll.setBackgroundColor(Color.LTGRAY);
                content.addView(ll);
            }
        }

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let the popup close on a tap outside it; the transparent
        // background keeps that working without a visible frame.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The sticky event is posted after the default back handling, matching the back text's
        // click handler.
        EventBus.getDefault().postSticky(new LoginEvent(0));
        finish();
    }

    /**
     * Each popup entry gets its own instance holding the entry text, which picks both the new
     * title and the fragment.
     */
    private class TitleItemClickListener implements View.OnClickListener {
        private String text;

        public TitleItemClickListener(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            titleView.setText(text);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment is chosen by a substring of the entry text. Text matching none of the
            // three still commits an empty transaction, which leaves the current fragment in
            // place.
            if (text.contains("期权")) {
                fragmentTransaction.replace(R.id.fl_content, new QLLoginQQFragment());
            } else if (text.contains("股票")) {
                fragmentTransaction.replace(R.id.fl_content, new QLLoginGpFragment());
            }else if (text.contains("期货")) {
                fragmentTransaction.replace(R.id.fl_content, new QLFuturesLoginFragment());
            }
            fragmentTransaction.commit();
        }
    }
}
