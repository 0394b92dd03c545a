/*
 * Lets the user change one of the account's passwords: the "pwd_type" extra picks the kind (1, 2
 * or 4) and the "modfiy_pwd" extra picks the account side. A click handler validates the three
 * input fields. When every check passes, sendModifyPwd builds a ModifyPwdRequest and sends it over
 * the qq or gp trade connection, after pointing that connection at this activity's handler.
 * Replies arrive in handleUiMessage. A success reply (what 100, arg1 25) updates the cached trade
 * password and clears the fields, and any String payload is shown as a toast.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ModifyPwdRequest;

/**
 * 修改密码
 */
public class ModfiyPwdActivity extends BaseActivity {

    private EditText et_pwd;
    private EditText et_newPwd;
    private EditText et_confirmPwd;
    //pwdType== 1：交易密码，2：资金密码，4：口令密码
    private int pwdType;
    /**
     * Picks both the cached account and the connection: true uses qqAccountInfo with mTradeqqNet,
     * false uses gpAccountInfo with mTradegpNet.
     */
    private boolean isQqAccount = true;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_modfiy_pwd);
    }

    @Override
    protected void initViews() {
        isQqAccount = getIntent().getBooleanExtra("modfiy_pwd", true);
        // Defaults to -1 when the extra is absent. No title branch matches -1, so the title stays
        // empty and every trade-password step is skipped.
        pwdType = getIntent().getIntExtra("pwd_type", -1);
        String pwdTitle = "";
        if (pwdType == 1) {
            pwdTitle = "修改交易密码";
        } else if (pwdType == 4) {
            pwdTitle = "修改口令密码";
        } else if (pwdType == 2) {
            pwdTitle = "修改资金密码";
        }
        ((TextView) findViewById(R.id.tv_title)).setText(pwdTitle);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_newPwd = (EditText) findViewById(R.id.et_newPwd);
        et_confirmPwd = (EditText) findViewById(R.id.et_confirmPwd);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Reply 25 means the change succeeded. For the trade password, the cached password
                // is replaced so that later old-password checks and requests use the new value.
                if (msg.arg1 == 25) {
                    showToast("修改成功");
                    // Read before the fields are cleared below, so the cached password receives
                    // the text that is still in the new-password field.
                    String newPwd = et_newPwd.getText().toString().trim();
                    if (pwdType == 1) {
                        if (isQqAccount)
                            app.qqAccountInfo.account.password = newPwd;
                        else
                            app.gpAccountInfo.account.password = newPwd;
                    }

                    et_pwd.setText("");
                    et_newPwd.setText("");
                    et_confirmPwd.setText("");
                }
                // 无 break，继续显示返回的文字信息
            case 102:
                // Reached for what 102 and, by falling through, for every what 100 reply whatever
                // its arg1. Only String payloads are shown.
                if (msg.obj instanceof String) {
                    Toast.makeText(activity, ((String) msg.obj), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * onClick
     *
     * @param view 点击的控件
     */
    public void modfiyPwd(View view) {
        // Checks run in order and stop at the first failure with a toast, so each click shows at
        // most one message. Values are trimmed, so a field holding only spaces counts as empty.
        String temp = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(temp)) {
            showToast("请输入原密码");
            return;
        }
        // For the trade password, the old password is verified locally against the cached login
        // password before the server is contacted.
        if (pwdType == 1 && !temp.equals(isQqAccount ? app.qqAccountInfo.account.password : app.gpAccountInfo.account.password)) {
            showToast("原密码输入错误");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showToast("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        // Example: old "abc123" with new and confirm both "abc123" passes every earlier check and
        // is rejected here.
        if (TextUtils.equals(newPwd, temp)) {
            showToast("新旧密码一致,请重新输入新交易密码");
            return;
        }
        // The local old-password comparison applies only to pwdType 1. Types 2 and 4 send the
        // typed old password without any local check.
        sendModifyPwd(temp, newPwd, pwdType);
    }

    /**
     * 修改密码
     *
     * @param temp    原密码
     * @param newPwd  新密码
     * @param pwdType 密码类型
     */
    private void sendModifyPwd(String temp, String newPwd, int pwdType) {
        showLoading("");
        if (isQqAccount) {
            // The qq connection's replies are pointed at this activity's handler before the
            // request goes out.
            app.mTradeqqNet.setHandler(handler);
            ModifyPwdRequest bean = new ModifyPwdRequest();
            bean.fundAccount = app.qqAccountInfo.account.fundAccount;
            // For the trade password this equals oldPwd here, because modfiyPwd only calls this
            // method after the typed old password matches the cached one.
            bean.password = app.qqAccountInfo.account.password;
            bean.oldPwd = temp;
            bean.newPwd = newPwd;
            bean.modifyType = pwdType;
            // The qq side sends through sendQuery25 while the gp side below uses sendSubtype25.
            // Both requests carry the same five fields.
            app.mTradeqqNet.sendQuery25(bean);
        } else {
            app.mTradegpNet.setHandler(handler);
            ModifyPwdRequest bean = new ModifyPwdRequest();
            bean.fundAccount = app.gpAccountInfo.account.fundAccount;
            bean.password = app.gpAccountInfo.account.password;
            bean.oldPwd = temp;
            bean.newPwd = newPwd;
            bean.modifyType = pwdType;
            app.mTradegpNet.sendSubtype25(bean);
        }
    }
}
