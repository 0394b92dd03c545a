package com.sellalia.futures.trade.request;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.futures.trade.params.LoginParams;
import com.sellalia.futures.trade.params.ModifyParams;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.RsaKeyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:用于封装账户及登录操作
 */
public class LoginRequest {

    private static final String TAG = LoginRequest.class.getSimpleName();

    private QlMobileApp app = QlMobileApp.getInstance();

    /**
     * Sends the [180,0] handshake: the hardware code goes in field 20 and a newly generated RSA
     * public key in field 21.
     */
    public void connect(String base64str) {
        LogUtils.info(TAG, "开始期货交易连接[180,0]");

        // 期货交易地址取自 futures_trade.ini 的 [QhIp]：num 个地址，ip1..ipN 形如 "ip:port"
        List<String> addrs = new ArrayList<>();
        IniConfig config = app.getFuturesTradeCfg();
        int num = config.getInt("QhIp", "num", 0);
        for (int i = 0; i < num; i++) {
            addrs.add(config.getValue("QhIp", "ip" + (i + 1), ""));
        }
        app.initQhTradeNet(addrs);

        RsaKeyManager manager = RsaKeyManager.getInstance();
        // A new key pair is generated on every connect, so each handshake carries a fresh public
        // key.
        manager.generateKeyPair();

        String publickey = manager.getPublicKeyString();
        manager.getPrivateKey();
        LogUtils.info(TAG, "publickey len:" + publickey.trim().length());

        RecordSet rs = new RecordSet();
        rs.putString(20, base64str);// 硬件特征码
        rs.putString(21, publickey);// 客户RSA公钥
        // The connect is asynchronous: on a new connection [180,0] goes out once it is up (as
        // TradeConnection starts its key exchange); on a live one it goes out now.
        if (!app.mTradeqhNet.isConnected()) {
            app.mTradeqhNet.connect(rs);// 交易连接
        } else {
            app.mTradeqhNet.sendRequest(180, 0, rs);
        }

    }

    /**
     * 期货账户登录
     */
    public int login(LoginParams params) {
        LogUtils.info(TAG, "开始期货交易登陆[180,2]");
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);// 账号类别
        // The caller must fill params.publicKey; this method does not read it from the key
        // manager.
        rs.putString(21, params.publicKey);// 加密公钥串
        rs.putString(22, params.account);// 期货资金账号
        rs.putString(16, params.password);// 期货交易密码
        rs.putString(43, params.ipAddress);// 期货操作IP地址
        rs.putString(44, params.macAddress);// 期货mac地址
        return app.mTradeqhNet.sendRequest(180, 2, rs);
    }

    /**
     * 修改密码
     */
    public int changePassword(ModifyParams params) {
        LogUtils.info(TAG, "开始期货交易登陆[180,3]");
        RecordSet rs = new RecordSet();
        rs.putString(3, params.accountType);// 账号类别
        // The account goes in field 1 here, whereas login puts it in field 22.
        rs.putString(1, params.account);// 期货资金账号
        rs.putString(96, params.oldPassword);// 老密码
        rs.putString(97, params.newPassword);// 新密码
        return app.mTradeqhNet.sendRequest(180, 3, rs);
    }


}
