/*
 * Shows the about screen as a list of text rows and hides a debug entry behind the version row.
 * Six taps on that row within the time window open a dialog that asks for a name. The name held in
 * the debug secret resource opens a form for a trade server address, while any other non-empty
 * name only shows a thanks message. Saving the form replaces the stored option and stock address
 * lists with that one address and rebuilds both trade links at once.
 */
package com.sellalia.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Start of the current tap window in milliseconds; 0 means no window is open.
     */
    private long firstClickTime = 0;
    /**
     * Taps counted in the current window; cleared when a window starts and when the sixth tap
     * fires.
     */
    private long clickCount = 0;

    private TextView titleView;
    private TextView backView;
    private LinearLayout contentLayout;
    private int textColor;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_about_us);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void initListeners() {
        titleView.setText("关于我们");
        textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        // Reads key qsdm in section login, 0 when absent; only the value 64 adds the two extra
        // contact rows.
        int qsid = iniFile.getInt("login", "qsdm", 0);
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.ql_about_name));
        list.add(getString(R.string.ql_about_version));
        list.add(getString(R.string.ql_company));
        if (qsid == 64) {
            list.add("服务热线：400-000-0000");
            list.add("示例券商官网：wap.broker.example");
        }

        for (String s : list) {
            TextView tv = new TextView(this);
            tv.setText(s);
            tv.setTextSize(16);
            tv.setTextColor(textColor);
            tv.setPadding(20, 20, 0, 0);
            contentLayout.addView(tv);

            // 连续点击版本号6次打开调试入口
            if (s.equals(getString(R.string.ql_about_version))) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date date = new Date();
                        // Starts a window on the first tap or once 100 s have passed since the
                        // window began. Example: taps at 0, 5, 10, 15, 20 and 25 s give counts 1
                        // to 6, and the sixth opens the dialog; a tap at 120 s instead starts over
                        // at count 1.
                        if (firstClickTime == 0 || date.getTime() - firstClickTime >= 1000 * 100) {
                            firstClickTime = date.getTime();
                            clickCount = 0;
                        }

                        // 1000 * 100 ms = 100 s, measured from the first tap. A later tap starts
                        // a new window, and both counters also reset on reaching six.
                        if (date.getTime() - firstClickTime < 1000 * 100) {
                            clickCount++;

                            if (clickCount >= 6) {
                                initApp();
                                firstClickTime = 0;
                                clickCount = 0;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The dialog reads the debug view's name field; pressing OK with it empty closes the dialog
     * with no further step.
     */
    private void initApp() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, 5);
        View debugView = getLayoutInflater().inflate(R.layout.ql_activity_debug_first_view, null);
        final EditText nameEdit = (EditText) debugView.findViewById(R.id.txt_debug_tip_name);
        dialog.setView(debugView);
        dialog.setPositiveButton(getString(R.string.ql_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tip_name = nameEdit.getText().toString();
                String secretName = getString(R.string.txt_debug_secret_key);
                if (!TextUtils.isEmpty(tip_name)) {

                    // Compared exactly, case included, against the string resource.
                    if (tip_name.equals(secretName)) {
                        showDebugAddressDialog();
                    } else {
                        initScreenSize();
                    }
                }
            }
        });

        dialog.create().show();
    }

    private void initScreenSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        TextView tv_tip = new TextView(this);
        tv_tip.setPadding(30, 30, 30, 0);
        tv_tip.setText(getString(R.string.txt_debug_thanks));
        tv_tip.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.notice_black));
        tv_tip.setGravity(Gravity.CENTER);
        builder.setView(tv_tip);
        builder.setPositiveButton(getString(R.string.ql_ok), null);
        builder.create().show();
    }

    private void showDebugAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.ql_activity_debug_secred_view, null);
        final EditText ipEdit = (EditText) v.findViewById(R.id.txt_debug_address);
        final EditText portEdit = (EditText) v.findViewById(R.id.txt_debug_port);
        final Button debugButton = (Button) v.findViewById(R.id.btn_debug_ok);
        builder.setView(v);
        // Built before the listener is attached so the button can dismiss it. Since the button is
        // part of the custom view, not a dialog button, the dialog stays open after an invalid
        // entry.
        final AlertDialog dialog = builder.create();
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = ipEdit.getText().toString();
                String port = portEdit.getText().toString();
                // The IP must match the platform's IP address pattern; the port is only checked
                // for being non-empty, not for being a number.
                if (!TextUtils.isEmpty(ip) && Patterns.IP_ADDRESS.matcher(ip).matches()) {
                    if (TextUtils.isEmpty(port)) {
                        Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_port_tip), Toast.LENGTH_SHORT).show();
                        portEdit.requestFocus();
                    } else {
                        try {
                            // Both old lists are removed and then rewritten with a single entry of
                            // the form host:port followed by a bar and a label. connectTrade in
                            // the login presenter later reads the option list back under the same
                            // key.
                            app.spUtils.remove("addr_trade_qq");
                            app.spUtils.remove("addr_trade_gp");
                            List<String> tradeList = new ArrayList<String>();
                            String host = ip + ":" + port;
                            tradeList.add(host + "|" + "您输入的IP:" + ip + "Port:" + port);
                            app.spUtils.putList(tradeList, "addr_trade_qq");
                            app.spUtils.putList(tradeList, "addr_trade_gp");
                            // Both links are rebuilt right away, so the new address takes effect
                            // without a restart.
                            app.initQqTradeNet(tradeList);
                            app.initGpTradeNet(tradeList);
                            Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_trade_tip), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                } else {
                    Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_ip_tip), Toast.LENGTH_SHORT).show();
                    ipEdit.requestFocus();
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void initEvents() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Only the back text is registered with this listener, so any click here closes the
        // screen.
        finish();
    }
}
