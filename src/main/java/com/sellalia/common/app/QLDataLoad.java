/*
 * Drives the startup data load. After a splash delay it logs in to a certification server, parses
 * the address list from the reply into saved server lists, and logs in to the quote server. It
 * then requests T-menu data and reports finish or failure to a listener. One instance is kept
 * process-wide and rebinds to the latest Activity through a weak reference. Every step is chained
 * through MessageHandler: network replies arrive as messages whose what and arg1 pick the next
 * step. init must run first, because it sets qlApp, iniFile and the handler that the later steps
 * use. ResaveAddr merges saved address lists with ini config entries and stores them in spUtils.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.bean.AccountRequest;
import com.sellalia.common.bean.HqLoginRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.NoticeManager;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.RequestSender;
import com.sellalia.common.service.ImportantNoticeService;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.NetworkUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 功能:应用数据载入
 */

public class QLDataLoad {
    /**
     * Process-wide instance. getInstance creates it once and afterwards only swaps its Activity
     * reference.
     */
    private static QLDataLoad mQLDataLoad = null;
    private QlMobileApp qlApp;
    /**
     * Splash delay in milliseconds, read from ini splash/time. It defaults to 0, so STOPSPLASH is
     * delivered at once when the key is absent.
     */
    private int mTime;
    private IniConfig iniFile;
    private int certifyTimes = 0;
    public short start = 0;
    private final static String SJTXZ = "sjtxz";
    private static final String TAG = QLDataLoad.class.getSimpleName();
    /**
     * Message code that init posts after the splash delay. MessageHandler answers it by starting
     * the certification login.
     */
    private static final int STOPSPLASH = 10;
    /**
     * Weak, so the singleton does not keep a finished Activity alive. Each method that needs the
     * Activity returns early once it has been cleared.
     */
    private WeakReference<Activity> mActivityReference;
    private MessageHandler mHandler = null;
    private IniConfig iniFile_trade;
    /**
     * Upgrade URL from field 46 of the quote login reply. The upgrade dialog's OK callback reads
     * it again later.
     */
    private String updateUrl;
    public DialogUtils dialogUtils;
    /**
     * Receives onLoadFinish or onLoadFail. It may be null, and every call site checks for that.
     */
    private OnDataLoadFinishListener mListener;

    private QLDataLoad(Activity activity) {
        this.mActivityReference = new WeakReference<Activity>(activity);
    }

    /**
     * 获取登录页数据加载对象
     */
    public static QLDataLoad getInstance(Activity activity) {
        if (mQLDataLoad == null) {
            mQLDataLoad = new QLDataLoad(activity);
        } else if (mQLDataLoad.mActivityReference.get() != activity) {
            mQLDataLoad.mActivityReference = new WeakReference<Activity>(activity);
        }
        return mQLDataLoad;
    }

    /**
     * 初始化
     */
    public void init() {
        Activity a = mActivityReference.get();
        if (a == null) {
            return;
        }
        qlApp = QlMobileApp.getInstance();
        iniFile = qlApp.getMIniFile();
        iniFile_trade = qlApp.getTradMIniFile();
        mTime = iniFile.getInt("splash", "time", 0);
        NoticeManager.getInstance(a);
        mHandler = new MessageHandler(a);
        // 结束启动页
        Message m = new Message();
        m.what = STOPSPLASH;
        // This delayed STOPSPLASH starts the whole login chain. Without a call to init,
        // doCertifyLogin is never triggered.
        mHandler.sendMessageDelayed(m, mTime);
        // Sets "is_add" when the saved watchlist already holds 510180 or 510050. The arg1 36 reply
        // branch then does not add those codes a second time.
        if (qlApp.spUtils != null) {
            if (!qlApp.spUtils.getBoolean("is_add")) {
                for (ZxStockInfo zxStockInfo : qlApp.mZxStockInfos) {
                    if (zxStockInfo.code.equals("510180") || zxStockInfo.code.equals("510050")) {
                        qlApp.spUtils.putBoolean("is_add", true);
                        break;
                    }
                }
            }
        }
    }

    public void EntrySdkHomePage() {
        Activity a = mActivityReference.get();
        if (a == null) {
            return;
        }
        qlApp = QlMobileApp.getInstance();
        iniFile = qlApp.getMIniFile();
        // Opens AuthCodeActivity only when ini login/qsdm is 11, SmsSwitch is 1 and no "phone" is
        // saved. Otherwise it opens QLMainActivity. For example, qsdm 11 with switch 1 and an
        // empty phone gives AuthCodeActivity, while switch 0 gives QLMainActivity.
        int SmsSwitch = iniFile.getInt("SmsSwitch", "switch", 0);
        if (iniFile.getInt("login", "qsdm", 0) == 11
                && SmsSwitch == 1
                && (TextUtils.isEmpty(qlApp.spUtils.getString("phone")))) {
            a.startActivity(new Intent(a, AuthCodeActivity.class));
        } else {
            a.startActivity(new Intent(a, QLMainActivity.class));
        }
    }

    /**
     * 执行认证登录
     */
    private void doCertifyLogin() {
        Activity a = mActivityReference.get();
        if (a == null) {
            return;
        }
        // With no network it posts what = -100 with the message text. MessageHandler has no case
        // for -100, so the default branch resaves addresses from config and reports finish instead
        // of failure.
        if (!NetworkUtils.isNetworkAvailable(a)) {
            Message m = mHandler.obtainMessage(
                    -100, 0, 0,
                    "当前无法连接网络,请检查网络状态！");
            mHandler.sendMessage(m);
            return;
        }
        // The certification connection must route replies to mHandler before the request is sent,
        // so that its answer reaches MessageHandler.
        qlApp.mCertifyNet.setHandler(mHandler);
        // 在认证服务器登录
        AccountRequest pack = new AccountRequest();
        pack.qsdm = iniFile.getInt("login", "qsdm", 0);
        RequestSender.sendAccountRequest(qlApp.mCertifyNet, pack);
    }

    private void doHqLogin() {
        Activity a = mActivityReference.get();
        if (a == null) {
            return;
        }
        qlApp.mHqNet.setHandler(mHandler);
        // 在行情服务器登录
        HqLoginRequest request = new HqLoginRequest();
        // passport is set from field 71 by the arg1 6 branch just before this method is called. It
        // is also saved under the "sjtxz" preference key.
        request.passport = qlApp.passport;
        String vpn_txz = qlApp.passport;
        PreferenceHelper.getInstance(a).putString(SJTXZ,
                vpn_txz);
        request.qsdm = iniFile.getInt("login", "qsdm", 0);
        request.version = a.getResources().getString(
                R.string.ql_version);
        // Sent over qlApp.mHqNet, which updateConnectAddr has just initialised from the type 1
        // entry and the HqIp ini sector.
        RequestSender.sendStockItemRequest(qlApp.mHqNet, request);
    }

    /**
     * 更新连接地址
     *
     * @param addr
     */
    private void updateConnectAddr(String addr) {
        // addr is a ';'-separated list of entries, each made of comma-separated key=value pairs
        // with a "type" key and up to nine addrN keys. sum is 6 when addr is null or holds no ';',
        // otherwise the entry count. The loop also ends at the first empty field.
        int sum = 6;
        int num;
        String str;
        int type;
        if (addr != null) {
            if (addr.contains(";")) {
                sum = addr.split(";").length;
            }
        }
        for (int i = 0; i < sum; i++) {
            str = StockUtils.extractFieldByIndex(addr, i + 1, ';');
            if (TextUtils.isEmpty(str)) {
                break;
            }
            LogUtils.info(TAG, str);
            String addr_name;
            String temp_addr;
            type = StockUtils.extractIntValue(str, "type", '=', ',');
            // Example: "type=1,addr1=a,addr2=b;type=6,addr1=c" gives sum 2. The first entry saves
            // [a, b] under addr_hq. The second saves [c] under addr_attestation, but only if that
            // entry's text contains "认证".
            switch (type) {
                // 期权利行情
                case 1:
                    List<String> addr_hq = new ArrayList<>();
                    // Type 1 scans addr1 to addr9 and, unlike the other types, skips empty slots
                    // instead of stopping. So addr1 and addr3 are both kept even when addr2 is
                    // missing.
                    for (num = 1; num < 10; num++) {
                        addr_name = "addr" + num;
                        temp_addr = StockUtils.extractValue(str,
                                addr_name, '=', ',');
                        if (!TextUtils.isEmpty(str)
                                && !TextUtils
                                .isEmpty(temp_addr)) {
                            LogUtils.info(TAG, "行情地址：" + temp_addr);
                            addr_hq
                                    .add(temp_addr);
                        }
                    }
                    qlApp.spUtils.putList(addr_hq, "addr_hq");
                    // The saved quote list is merged with the HqIp ini entries before initHqNet,
                    // so the quote connection gets both sources.
                    qlApp.initHqNet(ResaveAddr("addr_hq", "HqIp"));
                    break;
                // 股票接口
                case 2:
                    List<String> addr_trade_qq = new ArrayList<>();
                    List<String> addr_trade_gp = new ArrayList<>();
                    // Stops at the first empty addrN. Each address is routed by its own text: one
                    // containing "期权" goes to the option trade list, one containing "股票" goes to
                    // the stock list, and any other is dropped. The outer check only needs the
                    // entry as a whole to mention either word.
                    for (num = 1; num < 10; num++) {
                        addr_name = "addr" + num;
                        temp_addr = StockUtils.extractValue(str,
                                addr_name, '=', ',');
                        if (TextUtils.isEmpty(str)
                                || TextUtils.isEmpty(temp_addr)) {
                            break;
                        }
                        LogUtils.debug(TAG, "addr:" + temp_addr);
                        if (str.contains("期权")
                                || str.contains("股票")) {
                            if (temp_addr.contains("期权")) {
                                addr_trade_qq.add(temp_addr);
                            } else if (temp_addr.contains("股票")) {
                                addr_trade_gp.add(temp_addr);
                            }
                        }
                    }
                    qlApp.spUtils.putList(
                            addr_trade_qq, "addr_trade_qq");
                    qlApp.spUtils.putList(
                            addr_trade_gp, "addr_trade_gp");
                    // Merges both trade lists with their ini sectors and saves them again, without
                    // initialising a connection here.
                    ResaveAddr("addr_trade_qq", "QqIp");
                    ResaveAddr("addr_trade_gp", "GpIp");
                    break;
                // 资讯服务
                case 3:
                    List<String> addr_message = new ArrayList<>();
                    for (num = 1; num < 10; num++) {
                        addr_name = "addr" + num;
                        temp_addr = StockUtils.extractValue(str,
                                addr_name, '=', ',');
                        if (TextUtils.isEmpty(temp_addr)) {
                            break;
                        }
                        LogUtils.error(TAG, "addr: " + temp_addr);
                        // An address is kept only when its entry text contains "资讯". Otherwise the
                        // list is saved empty, and initMessageNet still receives it.
                        if (str.contains("资讯")) {
                            addr_message.add(temp_addr);
                        }
                    }
                    qlApp.spUtils.putList(
                            addr_message, "addr_message");
                    qlApp.initMessageNet(addr_message);
                    break;
                // 认证服务
                case 6:
                    List<String> addr_gateway = new ArrayList<>();
                    for (num = 1; num < 10; num++) {
                        addr_name = "addr" + num;
                        temp_addr = StockUtils.extractValue(str,
                                addr_name, '=', ',');
                        if (TextUtils.isEmpty(temp_addr)) {
                            break;
                        }
                        LogUtils.info(TAG, "addr: "
                                + temp_addr);

                        // Kept only when the entry mentions "认证". The saved addr_attestation list
                        // is merged with the RzIp sector in the default branch of MessageHandler.
                        if (str.contains("认证")) {
                            addr_gateway.add(temp_addr);
                        }
                    }
                    qlApp.spUtils.putList(
                            addr_gateway, "addr_attestation");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One handler serves the splash timer and the replies from the certification and quote
     * connections. what 10 ends the splash, 102 and 106 are failures, and 100 carries data with
     * arg1 naming the step. Every other code falls to default, which finishes loading with the
     * saved and configured addresses.
     */
    private class MessageHandler extends Handler {
        private WeakReference<Activity> activityReference;

        public MessageHandler(Activity a) {
            this.activityReference = new WeakReference<Activity>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity context = activityReference.get();
            if (context == null) {
                return;
            }
            LogUtils.info(TAG, "what:" + msg.what + " arg1:"
                    + msg.arg1);
            switch (msg.what) {
                // 启动页面消失
                case STOPSPLASH:
                    doCertifyLogin();
                    break;
                // 102 falls through to 106. Both report failure with msg.obj as text, and
                // String.valueOf turns a null obj into "null".
                case 102:

                case 106:
                    Log.d(TAG, "handleMessage: 行情登陆错误");
                    if (mListener != null) {
                        mListener.onLoadFail(msg.what, String.valueOf(msg.obj));
                    }
                    break;
                case 100:
                    if (msg.arg1 == 7) {
                        LogUtils.info(TAG, "行情登陆成功");
                        if (msg.obj instanceof RecordSet) {
                            LogUtils.info(TAG, "解析行情登陆数据");
                            RecordSet recordSet = (RecordSet) msg.obj;
                            // 接收版本信息

                            updateUrl = recordSet.getString(46);
                            LogUtils.info(TAG, "版本更新地址："
                                    + updateUrl);
                            // With no upgrade URL, or when getIsOpenSdk is true, the T-menu is
                            // requested at once. Otherwise the upgrade dialog decides: OK leaves
                            // the app, Cancel requests the T-menu.
                            if (TextUtils
                                    .isEmpty(updateUrl)
                                    || qlApp
                                    .getIsOpenSdk()) {
                                requestTMenu();
                            } else {
                                String upgradeMsg = recordSet
                                        .getString(28);
                                showVersionUpgradeDialog(upgradeMsg);
                            }
                            // 是否存在新的通知消息
                            qlApp.notificationMsg = recordSet.getString(38);
                        }
                    } else if (msg.arg1 == 6) {
                        if (msg.obj instanceof RecordSet) {
                            RecordSet recordSet = (RecordSet) msg.obj;
                            String LoginIP = recordSet.getString(36);
                            qlApp.passport = recordSet.getString(71);
                            // Address lists must be saved and the quote connection initialised
                            // before doHqLogin, which sends over qlApp.mHqNet.
                            updateConnectAddr(LoginIP);
                            doHqLogin();
                        }
                    } else if (msg.arg1 == 36) {
                        LogUtils.debug(TAG, "T型数据获取成功--->进入主页");
                        int index = 0;
                        // T-menu reply. Entries pair by index with mTMenu.pendingOrders, so that
                        // list must hold at least as many items as the reply, or get throws.
                        for (SecurityInfo securityInfo : (List<SecurityInfo>) msg.obj) {
                            qlApp.mTMenu.pendingOrders.get(index).name = securityInfo.securityCode;
                            // Price is tradeDate scaled down by 10 to the power of state. For
                            // example, tradeDate 2750 with state 3 gives 2.75.
                            qlApp.mTMenu.pendingOrders.get(index).price = 1.0 * securityInfo.tradeDate / Math.pow(10, securityInfo.state);
                            // The check runs per entry and "is_add" is set right after an add. So
                            // only the first of 510180 or 510050 met in the list is added.
                            // securityName is compared and stored as the code, and securityCode as
                            // the name.
                            if (!qlApp.spUtils.getBoolean("is_add")) {

                                if (securityInfo.securityName.equals("510180")) {
                                    ZxStockInfo zxStockInfo = new ZxStockInfo();
                                    zxStockInfo.code = securityInfo.securityName;
                                    zxStockInfo.name = securityInfo.securityCode;
                                    zxStockInfo.market = securityInfo.dataType;
                                    qlApp.mZxStockInfos.add(zxStockInfo);
                                    qlApp.spUtils.putBoolean("is_add", true);
                                } else if (securityInfo.securityName.equals("510050")) {
                                    ZxStockInfo zxStockInfo = new ZxStockInfo();
                                    zxStockInfo.code = securityInfo.securityName;
                                    zxStockInfo.name = securityInfo.securityCode;
                                    zxStockInfo.market = securityInfo.dataType;
                                    qlApp.mZxStockInfos.add(zxStockInfo);
                                    qlApp.spUtils.putBoolean("is_add", true);
                                }
                            }
                            index++;
                        }
                        Gson gson = new Gson();
                        // The filled T-menu is cached as JSON under "txbj_menu".
                        qlApp.spUtils.putString("txbj_menu", gson.toJson(qlApp.mTMenu));
                        //判断下 是否 需要 打开 重要提示
                        if (qlApp.getMIniFile().getInt("OpenImportantNotice", "openNotice", -1) == 0) {
                            if (context != null) {
                                Intent intent = new Intent(context, ImportantNoticeService.class);
                                context.startService(intent);
                            }
                        }
                        if (mListener != null) {
                            mListener.onLoadFinish();
                        }
                        // The certification connection is closed only after the listener has been
                        // told loading finished.
                        qlApp.mCertifyNet.disconnect();
                    }
                    break;
                default:
                    // Reached for the -100 no-network message and for any unrecognised what. Each
                    // saved list is merged with its ini sector, so config entries exist even
                    // without a certification reply.
                    ResaveAddr("addr_attestation", "RzIp");
                    ResaveAddr("addr_hq", "HqIp");
                    ResaveAddr("addr_trade_qq", "QqIp");
                    ResaveAddr("addr_trade_gp", "GpIp");
                    if (mListener != null) {
                        mListener.onLoadFinish();
                    }
                    if (qlApp.mCertifyNet != null) {
                        qlApp.mCertifyNet.disconnect();
                    }
                    break;
            }
        }
    }

    /**
     * 请求T型菜单数据
     */
    private void requestTMenu() {
        LogUtils.info(TAG, "开始请求T型菜单数据");
        // Returns without sending when the quote connection has not been created yet.
        if (qlApp.mHqNet == null) {
            Log.i(TAG, "requestTMenu:  qlApp.mHqNet is null");
            return;
        }
        // Rebuilds the handler when init never ran, so the reply still reaches MessageHandler. If
        // the Activity is gone, mHandler stays null.
        if (mHandler == null) {
            Activity a = mActivityReference.get();
            if (a != null) {
                mHandler = new MessageHandler(a);
            }
        }
        qlApp.mHqNet.setHandler(mHandler);
        // The ini market/bd value, default 0, is passed as the set code of query 26.
        int mSetcode = qlApp.getMIniFile().getInt("market", "bd", 0);
        QuoteRequests
                .sendIndexQuery26(qlApp.mHqNet, mSetcode, 0);
    }

    public void DialogShow(String title, String message,
                           boolean isShowTitle) {
        try {
            Activity a = mActivityReference.get();
            if (a == null) {
                return;
            }
            // Closes a dialog that is still showing before creating the new one. Any exception on
            // this path is only logged.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(a, title, message, null,
                    isShowTitle);
            dialogUtils.show();
        } catch (Exception e) {
            LogUtils.error(TAG, "DialogShow--->"
                    + e.toString());
        }
    }

    public void DialogShow(String message) {
        // The one-argument form passes its text as the title and an empty string as the message.
        DialogShow(message, "", true);
    }

    public void setOnDataLoadFinishListener(OnDataLoadFinishListener mListener) {
        this.mListener = mListener;
    }

    public void setDestoryOnDataLoadFinishListener() {
        this.mListener = null;
    }

    /**
     * 显示版本更新对话框
     *
     * @param upgradeMsg 更新信息
     */
    private void showVersionUpgradeDialog(String upgradeMsg) {
        String text = upgradeMsg;
        // Null upgrade text becomes an empty string.
        if (TextUtils.isEmpty(upgradeMsg)) {
            text = "";
        }
        try {
            final Activity a = mActivityReference.get();
            if (a == null) {
                return;
            }
            dialogUtils = new DialogUtils(a, "版本更新", text, null, false);
            // Neither back nor an outside touch closes it, so the user must choose OK or Cancel.
            dialogUtils.setCancelable(false);
            dialogUtils.setCanceledOnTouchOutside(false);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                    LogUtils.debug(TAG, "updateUrl："
                            + updateUrl);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(updateUrl));
                    // Opens updateUrl in a viewer and then exits the app, so loading never
                    // continues on this path.
                    a.startActivity(intent);
                    qlApp.ExitApp();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                    // Cancel resumes the normal chain by requesting the T-menu.
                    requestTMenu();
                }
            });
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception--->"
                    + e.toString());
        }
    }

    private List<String> ResaveAddr1(String key, String sector) {
        // 合并已保存的地址与配置文件中的地址
        List<String> tempLists = qlApp.spUtils.getStringList(key);
        int num = iniFile.getInt(sector, "num", 0);
        for (int i = 0; i < num; i++) {
            String ip = "ip" + (i + 1);
            String ipvalue = iniFile.getValue(sector, ip, "");
            boolean flag = false;
            for (String list : tempLists) {
                if (list.contains(ipvalue)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                tempLists.add(ipvalue);
            }
        }
        HashSet h = new HashSet(tempLists);
        tempLists.clear();
        tempLists.addAll(h);
        qlApp.spUtils.putList(tempLists, key);
        return tempLists;
    }

    private List<String> ResaveAddr(String key, String sector) {
        // 合并已保存的地址与配置文件中的地址，按"|"前的部分去重
        List<String> tempLists = qlApp.spUtils.getStringList(key);
        Map<String, String> map = new HashMap<>();
        for (String list : tempLists
                ) {
            String[] s = list.split("\\|");
            map.put(s[0], list);
        }
        int num = iniFile.getInt(sector, "num", 0);
        for (int i = 0; i < num; i++) {
            String ip = "ip" + (i + 1);
            String ipvalue = iniFile.getValue(sector, ip, "");
            String[] s1 = ipvalue.split("\\|");
            map.put(s1[0], ipvalue);
        }
        tempLists.clear();
        // The result follows HashMap iteration order, not the saved or ini order. With ini num 0,
        // the result is just the saved entries with duplicates removed.
        for (Map.Entry<String, String> item : map.entrySet()) {
            tempLists.add(item.getValue());
            Log.d(TAG, "ResaveAddr: " + item.getValue());
        }
        map.clear();
        qlApp.spUtils.putList(tempLists, key);
        return tempLists;
    }
}
