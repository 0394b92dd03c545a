/*
 * Activates a phone number by SMS code. getvercode checks the number, starts a 60-second resend
 * countdown and connects to the option or stock trade server chosen by the from_which_page extra.
 * The shared handler sends the SMS request once the connection reports success, and stores the
 * code and code ID the server returns. AuthSmsCode compares the typed code locally and, for
 * brokers 34 and 52, falls back to a server check whose replies also come through the handler. On
 * success the phone is saved in spUtils, bound through bindAccountPhone, and the activity
 * finishes.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PhoneAuthBean;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;

public class AuthCodeActivity extends Activity {
    private EditText phoneEdit;
    private Button getCodeButton;
    private EditText smsCodeEdit;

    private SmsCountDownTimer countDownTimer;
    private QlMobileApp app;

    //获得的服务器验证码
    private String verifyCode = "";
    // 验证码ID
    private String verCodeId = "";
    // 券商編碼
    private int brokerCode;
    //自定义配置文件
    private IniConfig iniFile;
    //输入的手机号
    private String phone;
    // 判断从哪里进入
    private int fromPage;

    /**
     * 获取验证码按钮的倒计时
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables input when the countdown ends, so the user can request a new code.
            phoneEdit.setEnabled(true);
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick locks the phone field and the button and shows whole seconds left; 59500
            // ms remaining displays "59秒" through integer division.
            phoneEdit.setEnabled(false);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Only what 100 is handled, and arg1 tells which reply arrived. Replies whose obj is not a
     * RecordSet are ignored, except arg1 0, which needs no payload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.info("AuthCodeActivity", "what:" + msg.what + " arg1:" + msg.arg1);

            switch (msg.what) {
                case 100: {
                    // 判断是哪一个请求成功了
                    if (msg.arg1 == 253 && msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        // Keeps the code the server sent so that AuthSmsCode can check the entry
                        // locally; the log line masks it.
                        verifyCode = recordSet.getString(21);
                        LogUtils.error("AuthCodeActivity", "验证码:******");
                    } else if (msg.arg1 == 0) {
                        // 交易服务器连接成功
                        if (fromPage == 9 ) {
                            // After a successful connection, the code request is sent with the
                            // phone text as it is in the field now (trimmed), not the phone saved
                            // by getvercode. The else branch does the same on the stock net
                            // through sendSubscribe.
                            app.mTradeqqNet.setHandler(handler);
                            app.mTradeqqNet.sendSmsRequest(phoneEdit.getText().toString().trim(), brokerCode);
                        } else {
                            app.mTradegpNet.setHandler(handler);
                            app.mTradegpNet.sendSubscribe(phoneEdit.getText().toString().trim(), brokerCode);
                        }

                    } else if (msg.arg1 == 121 && msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        LogUtils.info("121====" + recordSet.getString(23));
                    } else if (msg.arg1 == 122 && msg.obj instanceof RecordSet) {

                        RecordSet set = (RecordSet) msg.obj;
                        String result = set.getString(26);
                        // Only the first character of field 26 is the result code, so "0…" gives 0
                        // and success. A non-digit first character makes parseInt throw
                        // NumberFormatException, and an empty string makes substring throw
                        // StringIndexOutOfBoundsException.
                        int reason = Integer.parseInt(result.substring(0, 1));
                        handleVerifyResult(reason);

                    } else if (msg.arg1 == 70 && msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        // Kept for AuthSmsCode, which sends it as extraParam in the server-side
                        // check.
                        verCodeId = recordSet.getString(22);
                        LogUtils.info("verCodeID====" + verCodeId);

                    } else if (msg.arg1 == 71 && msg.obj instanceof RecordSet) {
                        RecordSet recordSet = (RecordSet) msg.obj;
                        int codeNum = recordSet.getInt(23);
                        LogUtils.info("codeNum====" + codeNum);

                        // A count of 1 completes activation the same way as result 0 in
                        // handleVerifyResult; any other value shows the expired-code toast.
                        if (1 == codeNum) {
                            app.spUtils.putString("phone", phone);
                            setResult(RESULT_OK);
                            bindAccountPhone();
                            finish();
                        } else {
                            Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ql_activity_auth_code);
        initViews();
    }

    private void initViews() {
        // brokerCode comes from key qsdm in the login section of the ini file, or 0 if absent.
        // Broker 11 hides the back button and changes where a local match leads in AuthSmsCode.
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        brokerCode = iniFile.getInt("login", "qsdm", 0);

        if (11 == brokerCode) {
            findViewById(R.id.tv_back).setVisibility(View.GONE);
        }

        // Sixty seconds, ticking once per second.
        countDownTimer = new SmsCountDownTimer(60000, 1000);
        ((TextView) findViewById(R.id.tv_title)).setText("手机号码激活");
        // Leaving through the back view reports RESULT_CANCELED.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        getCodeButton = (Button) findViewById(R.id.btn_getVerCode);
        smsCodeEdit = (EditText) findViewById(R.id.et_smsCode);
    }

    private boolean isValidPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Requires exactly eleven digits starting with 1: "13800000000" matches, while a ten-digit
        // number or one starting with 2 fails. Empty input returns false before matching.
        String mobile = "^(1)\\d{10}$";
        return phoneNumber.matches(mobile);
    }

    public void getvercode(View v) {
        phone = phoneEdit.getText().toString().trim();
        if (!isValidPhone(phone)) {
            Toast.makeText(AuthCodeActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The countdown starts before any connection attempt, so the button locks even when no
            // trade address exists.
            countDownTimer.start();

            // 13123456789 不连接交易服务器
            if (!"13123456789".equals(phone)) {

                // 期权或股票 进入
                fromPage = getIntent().getIntExtra("from_which_page", 9);

                if (fromPage == 9) {
                    // 连接期权交易服务器
                    app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));

                    // A null net after initialisation ends the attempt with a toast.
                    if (app.mTradeqqNet == null) {
                        Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
                    } else {
                        // The handler is set before connecting so this activity receives the
                        // replies. An already-connected net is sent requestTradeLogin instead of a
                        // new connect.
                        app.mTradeqqNet.setHandler(handler);
                        if (!app.mTradeqqNet.isConnected()) {
                            app.mTradeqqNet.connect();
                        } else {
                            app.mTradeqqNet.requestTradeLogin("20090514.01");
                        }
                    }
                } else {

                    // 连接股票交易服务器
                    app.initGpTradeNet(app.spUtils.getStringList("addr_trade_gp"));
                    if (app.mTradegpNet == null) {
                        Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
                    } else {
                        app.mTradegpNet.setHandler(handler);
                        if (!app.mTradegpNet.isConnected()) {
                            app.mTradegpNet.connect();
                        } else {
                            app.mTradegpNet.connectTrade("20090514.01");
                        }
                    }
                }
            }
        }
    }

    /**
     * 对服务端返回的验证结果进行处理
     */
    private void handleVerifyResult(int reason) {
        // Codes 1 to 3 only show a toast; any other value does nothing and leaves the screen open.
        switch (reason) {
            case 0:
                app.spUtils.putString("phone", phone);
                setResult(RESULT_OK);
                // 保存用户的手机号
                bindAccountPhone();
                finish();
                break;
            case 1:
                Toast.makeText(AuthCodeActivity.this, "手机号不存在", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(AuthCodeActivity.this, "验证码不存在", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * 验证短信验证码
     */
    public void AuthSmsCode(View v) {
        String smsCode = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(AuthCodeActivity.this, "请输入收到的短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        /**
         * 验证验证码
         */
        if (TextUtils.equals(smsCode, verifyCode)) {
            // A local match depends on the code stored from the arg1 253 reply.
            app.spUtils.putString("phone", phone);
            Toast.makeText(AuthCodeActivity.this, "手机号码已激活", Toast.LENGTH_SHORT).show();

            // Broker 11 opens QLMainActivity instead of returning a result to the caller.
            if (11 == brokerCode) {
                Intent gotoAccountSetting = new Intent(AuthCodeActivity.this, QLMainActivity.class);
                startActivity(gotoAccountSetting);
            } else {
                setResult(RESULT_OK);
            }

            bindAccountPhone();
            finish();
        } else {
            // On a mismatch, only brokers 34 and 52 ask the server to check the code, sending the
            // phone, the typed code and verCodeId; the reply comes back through handler. All other
            // brokers just get the error toast.
            if (34 == brokerCode || 52 == brokerCode) {// 34、52 由服务端校验验证码
                PhoneAuthBean phoneBean = new PhoneAuthBean();
                phoneBean.phone = phoneEdit.getText().toString().trim();
                phoneBean.authCode = smsCode;
                phoneBean.extraParam = verCodeId;

                if (fromPage == 9) {
                    if (app.mTradeqqNet == null) {
                        Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    } else {
                        app.mTradeqqNet.setHandler(handler);
                        app.mTradeqqNet.sendAuthRequest(phoneBean, brokerCode);
                    }
                } else {
                    if (app.mTradegpNet == null) {
                        Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    } else {
                        app.mTradegpNet.setHandler(handler);
                        app.mTradegpNet.sendPhoneAuth(phoneBean, brokerCode);
                    }
                }
            } else {
                Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 保存用户的手机号
     */
    private void bindAccountPhone() {
        // 判断期权还是股票做绑定啊
        if (fromPage == 9) {
            // The branch's trade net is dereferenced without a null check, so it must already
            // exist when activation succeeds.
            app.mTradeqqNet.setHandler(handler);
            app.mTradeqqNet.sendQuery72(phone);
        } else {
            app.mTradegpNet.setHandler(handler);
            app.mTradegpNet.sendSubtype72(phone);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so no tick touches the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
