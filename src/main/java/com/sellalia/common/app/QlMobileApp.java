/*
 * Holds process-wide state for the app as a lazily created singleton: clients for quotes, news,
 * certification and the three trade channels, their address arrays and counts, login flags, and
 * cached market and watchlist data shared between pages. init must run first, because it stores
 * the Context that every asset read, preference lookup and file write here uses, and it seeds the
 * preference-backed field lists and the watchlist. Most INI configs are read from assets again on
 * each call; the trade and futures trade configs are cached until cleared. The init*Net methods
 * copy address lists into arrays and hand each array, with its length, to the matching client.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountInfoResponse;
import com.sellalia.common.bean.BrokerInfo;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.MinuteBar;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.TradeInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.NetConnection;
import com.sellalia.common.protocol.ProtocolClient;
import com.sellalia.common.protocol.TradeConnection;
import com.sellalia.common.protocol.TradeSocketClient;
import com.sellalia.common.receiver.NetworkChangedReceiver;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.ServerAddresses;
import com.sellalia.utils.StockUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.litepal.LitePalApplication;

public class QlMobileApp {
    public static boolean isShow = false;// 网络异常标示
    public static boolean isMove = false;// 移动标示
    public static byte queryCodeType = 0;
    private boolean IsDebug = true;// 是否为测试版本，有测试版本输出log,默认使用为测试版本 true - 测试版本 ,false - 正式版本 。
    private boolean IsSDK = true;
    private static QlMobileApp mQlMobileApp = null;
    public ProtocolClient mHqNet;// 行情
    public ProtocolClient mMessageNet;// 资讯
    public ProtocolClient mCertifyNet;// 认证网络
    public TradeSocketClient mTradegpNet;// 股票交易
    public NetConnection mTradeqhNet;// 期货交易
    public TradeConnection mTradeqqNet;// 期权交易
    private Context mContext;
    private static final String CONFIGPATH = "qlmobile.cfg";
    private static final String TRADEPATH = "trade.cfg";
    private static final String TRADEZTPATH = "trade_zhongtai.cfg";
    public static final String TRADECFG = "trade_server.ini";
    public static final String FUTURES_TRADE_INI = "futures_trade.ini";
    public static final String HQ_LIST_INI = "gphqlist.ini";
    public static final String FUTURES_INI = "futures.ini";
    public List<Activity> mActivityList = new ArrayList<>();
    /**
     * Each count is set to the length of the matching mAddress_* array by the init method that
     * builds it, and is passed to the client together with that array.
     */
    public int mAddrNum_hq = 0, mAddrNum_QQ = 0, mAddrNum_GP = 0, mAddrNum_QH = 0, mAddrNum_Certify = 0,
            mAddrNum_message = 0;
    public String IMEI = "NoPermissionGetIMEI";// 终端标识
    public long lastTimeQQ = 0, lastTimeGP = 0;
    public boolean IsQQTimeOut = false, IsGPTimeOut = false;// 关闭引导页面，进入正常系统时使用
    public boolean IsBackground = false;
    public boolean IsShowImportNotice = false;
    public boolean isQQLogined = false;// 是否已登录期权
    public boolean isTradeLogin = false;
    public boolean isReLoginFinish = true;// 交易服务断开，重联之前 && 登录之后都为false,以防重复登录
    public boolean isGpLogin = false;// 股票服务端是否已经登录
    public boolean isFuturesLogin = false;// 期货服务端是否已经登录
    public List<AccountInfo> lstStock = new ArrayList<AccountInfo>();// 期货信息列表
    public int position = 0;

    public int COUNTQQ = 0, COUNTGP = 0;
    public TradeInfo trade = new TradeInfo();// 委托-成交-持仓-查询的保留keyvalue
    public AccountInfoResponse qqAccountInfo = new AccountInfoResponse(), gpAccountInfo = new AccountInfoResponse(); // 回头取下标 执行买入行为
    public String[] mAddress_QH, mAddress_GP, mAddress_QQ, mAddress_message, mAddress_hq, mAddress_Certify;
    public String passport = ""; // 保存 sessionid
    public OrderCache mTMenu = new OrderCache(); // 保存股票信息OBJ ,从行情到交易
    public List<SecurityInfo> mStockInfos = new ArrayList<SecurityInfo>(); // 定义股票信息集
    public List<MinuteBar> mTrendInfos = new ArrayList<MinuteBar>(); // 定义分时股票信息集
    public ArrayList<KLine> mKLineInfo = new ArrayList<>();
    public List<ZxStockInfo> mZxStockInfos = new ArrayList<>();
    public ConnectAddress mConnectAddress;
    public String QQZJZH = "";// 期权资金账户
    public String GPZJZH = "";// 股票资金账户
    public boolean isPurchase = true, isMarket = true;//是否有购买，是否为商品
    public String ProgressTimeQQ = "30";// 查询响应
    public String ProgressTimeGP = "30";// 查询响应
    public String fileVersion = " ", yybCode = " ";
    public int pkgNum = 5;//普通五档
    public String notificationMsg;
    public String dishPrice = "";
    public boolean isGPDisconnect = false;//股票断开连接的情况下，行情不更新
    public PreferenceHelper spUtils;//用户偏好设置工具类
    public BrokerInfo mBrokersInfo = null;//登录选择券商信息
    public int LoginWay = 0;//登录方式
    public boolean isForTxbj = false;

    /**
     * Cached result of getTradeCfg; saveConfigFile and resetConfigurationFile set it back to null
     * so that the next getTradeCfg call reads the config again.
     */
    private IniConfig mTradeIniFile = null;

    /**
     * The instance is created on the first call and the same one is returned afterwards; none of
     * its state is set up until init is called.
     */
    public static QlMobileApp getInstance() {
        if (mQlMobileApp == null) {
            mQlMobileApp = new QlMobileApp();
        }
        return mQlMobileApp;
    }

    private QlMobileApp() {
    }

    /**
     * 组件初始化
     */
    public void init(Context mContext) {
        // Stored first, because every later step here, and most public methods, read assets,
        // preferences and files through this Context.
        this.mContext = mContext;

        registerNetListener(mContext);

        initSkinManage(mContext);

        // IsDebug has to be changed through IsPrintLog before init for this check to see it; crash
        // reporting is started only when IsDebug is false.
        if (!IsDebug) {//腾讯bugly监控
            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
        }

        // This runs before the field-list setup and creates spUtils if it is still null.
        initCertifyNet();

        // Must come before initHybjFiled and initZxData, which use spUtils without a null check.
        initTxbjFiled();
        initHybjFiled();
        initZxData();
        LitePalApplication.initialize(this.mContext);
        mConnectAddress = new ConnectAddress();
    }

    /**
     * 初始化网络监听服务
     *
     * @param mContext 上下文
     */
    private void registerNetListener(Context mContext) {
        NetworkChangedReceiver mNetworkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter mNetworkFilter = new IntentFilter();
        mNetworkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkChangedReceiver, mNetworkFilter);
    }

    /**
     * 初始化皮肤管理
     *
     * @param mContext 上下文
     */
    private void initSkinManage(Context mContext) {
        cn.feng.skin.manager.d.b.b().a(mContext);
        cn.feng.skin.manager.d.b.b().d();//初始化皮肤
    }

    /**
     * 获取清单中的meta-data值
     */
    public String getMetaData(String key) {
        // Returns null both when the package lookup fails and when the key is absent from the
        // manifest meta-data.
        String value = null;
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(e.toString());
            value = null;
        }
        return value;
    }

    /**
     * 进入主页
     *
     * @param mContext 上下文
     */
    public void EntrySdkHomePage(Context mContext) {
        mContext.startActivity(new Intent(mContext, QLMainActivity.class));
    }

    public void IsPrintLog(boolean param) {
        IsDebug = param;
    }

    public boolean getIsDebug() {
        return IsDebug;
    }

    public void SetOpenSdk(boolean IsOpenSdk) {
        IsSDK = IsOpenSdk;
    }

    public boolean getIsOpenSdk() {
        return IsSDK;
    }

    /**
     * 初始化 港币板块
     */
    private void initHybjFiled() {
        // The list is seeded only once: the flag is written after the list is saved, so later
        // launches leave the stored list unchanged.
        if (!spUtils.hasKey("hybj_is_save")) {//如果没有此字段 则初始化数据
            List<Integer> list = new ArrayList<Integer>();
            list.add(5);//名称
            list.add(17);//卖3 & 买3
            list.add(23);//换手
            list.add(6);//现价
            list.add(160);//昨收
            list.add(72);//最高
            list.add(73);//最低
            list.add(182);//涨速
            list.add(178);//多头行权价
            list.add(179);//多头市值
            list.add(177);//多头备兑
            list.add(180);//空头行权价
            list.add(181);//空头市值
            list.add(171);//正股
            list.add(183);//正股涨幅
            list.add(172);//公允
            list.add(173);//重启价
            list.add(174);//溢折摊比率
            list.add(175);//利息率偏差
            list.add(176);//回补价
            // These are the same twenty codes as in initTxbjFiled, but they are written through
            // saveFieldList, while initTxbjFiled uses saveFieldCodes.
            spUtils.saveFieldList(list);
            spUtils.putBoolean("hybj_is_save", true);
        }
    }

    /**
     * 初始化 股票板块数据
     */
    private void initTxbjFiled() {
        // Fetches spUtils again even if initCertifyNet has already set it.
        spUtils = PreferenceHelper.getInstance(mContext);
        if (!spUtils.hasKey("txbj_is_save")) {//如果没有此字段 则初始化数据
            List<Integer> list = new ArrayList<Integer>();
            list.add(5);//名称
            list.add(17);//卖3 & 买3
            list.add(23);//换手
            list.add(6);//现价
            list.add(160);//昨收
            list.add(72);//最高
            list.add(73);//最低
            list.add(182);//涨速
            list.add(178);//多头行权价
            list.add(179);//多头市值
            list.add(177);//多头备兑
            list.add(180);//空头行权价
            list.add(181);//空头市值
            list.add(171);//正股
            list.add(183);//正股涨幅
            list.add(172);//公允
            list.add(173);//重启价
            list.add(174);//溢折摊比率
            list.add(175);//利息率偏差
            list.add(176);//回补价
            spUtils.saveFieldCodes(list);
            spUtils.putBoolean("txbj_is_save", true);
        }
    }

    public IniConfig getQLMobileMIniFile() {
        IniConfig qlMobileMIni = new IniConfig();
        // The asset is read and parsed on every call, so each caller gets a new IniConfig.
        String str = qlMobileMIni.readAsset(mContext, CONFIGPATH);
        qlMobileMIni.parse(str);
        return qlMobileMIni;
    }

    /**
     * Builds three sections joined by ';', with type 1 for HqIp, 2 for QqIp and 6 for RzIp, e.g.
     * 'type=1,addr1=ip|port|1;type=2,...;type=6,...'. The asset is parsed once for each section.
     */
    public String getAddresWithName() {
        StringBuilder addrList = new StringBuilder();
        appendAddressString("HqIp", "addr", addrList, "1");
        addrList.append(";");
        appendAddressString("QqIp", "addr", addrList, "2");
        addrList.append(";");
        appendAddressString("RzIp", "addr", addrList, "6");
        return addrList.toString();
    }

    // 向StringBuilder中添加地址信息
    private void appendAddressString(String mainKey, String subKey, StringBuilder addrList, String type) {
        IniConfig iniConfig = getQLMobileMIniFile();
        // If num is absent the count is 0, and the section is just 'type=N,'.
        int num = iniConfig.getInt(mainKey, "num", 0);
        addrList.append("type=").append(type).append(",");
        for (int i = 0; i < num; i++) {
            String keyValue = iniConfig.getValue(mainKey, "ip" + (i + 1), "");
            // The ip and port are fields 1 and 2 of the '|'-separated ipN value.
            String ip = StockUtils.extractFieldByIndex(keyValue, 1, '|');
            String port = StockUtils.extractFieldByIndex(keyValue, 2, '|');
            String key = subKey + (i + 1);
            if (!TextUtils.isEmpty(ip)) {
                addrList.append(key);
                addrList.append("=");
                addrList.append(ip);
                addrList.append("|");
            }
            addrList.append(port);
            addrList.append("|");
            addrList.append("1");
            // Entries are separated by commas, with none after the last one; e.g. num 2 gives
            // 'addr1=a|p|1,addr2=b|q|1'.
            if (i != num - 1) {
                addrList.append(",");
            }
        }
    }

    // 读取保存的自选股列表
    private void initZxData() {
        // The watchlist is stored under zx_data as a JSON array of ZxStockInfo. If that value is
        // empty or absent, mZxStockInfos stays the empty list created with the field.
        String zxData = spUtils.getString("zx_data");
        if (!TextUtils.isEmpty(zxData)) {
            mZxStockInfos = new Gson().fromJson(zxData, new TypeToken<List<ZxStockInfo>>() {
            }.getType());
        }
    }

    // 拼接自选股代码列表，市场 1、2 前补0
    public String getZxCodeList() {
        StringBuilder codeList = new StringBuilder();
        for (ZxStockInfo info : mZxStockInfos) {
            // Markets 1 and 2 are written as '01' and '02', and any other market value as is. Each
            // code is followed by a comma, so two entries give e.g. '01A,02B,' and an empty
            // watchlist gives ''.
            codeList.append(info.market != 1 && info.market != 2 ? String.valueOf(info.market) : "0" + (int) info.market);
            codeList.append(info.code);
            codeList.append(",");
        }
        return codeList.toString();
    }

    public int getQSIDFromMIniFile() {
        IniConfig iniConfig = getMIniFile();
        // Returns qsdm from the login section, or 0 when it is absent.
        return iniConfig.getInt("login", "qsdm", 0);
    }

    public IniConfig getMIniFile() {
        IniConfig iniFile = new IniConfig();
        String str = iniFile.readAsset(mContext, CONFIGPATH);
        iniFile.parse(str);
        return iniFile;
    }

    public IniConfig getTradMIniFile() {
        IniConfig iniFile = new IniConfig();
        String str = iniFile.readAsset(mContext, TRADEPATH);
        iniFile.parse(str);
        return iniFile;
    }

    /**
     * A downloaded copy in the files directory is used only when its ver compares greater than the
     * bundled one. Whole-number versions compare as numbers; any other form falls back to
     * String.compareTo.
     */
    public IniConfig getTradeConfigure() {
        String localVer = "";
        IniConfig runningTradIniFile = new IniConfig(mContext, TRADECFG);
        localVer = runningTradIniFile.getValue("base", "ver", "");

        // This is set on every call and always from the bundled file, even when the downloaded
        // copy is the one returned.
        IsShowImportNotice = "yes".equals(runningTradIniFile.getValue("login", "是否显示重要通告", ""));

        // saveConfigFile writes a file of this same name into the files directory, so a download
        // becomes a candidate here.
        File file = new File(mContext.getFilesDir(), TRADECFG);
        // 判断是否存在配置文件
        if (file.exists() && file.isFile()) {
            IniConfig iniFile = new IniConfig();
            iniFile.load(mContext, TRADECFG);
            String serverIniFileVer = iniFile.getValue("base", "ver", "");
            LogUtils.info("initCfgINI--->本地配置文件版本号 = " + localVer + ", 服务器配置文件版本号 = " + serverIniFileVer);
            // Equal versions keep the bundled file; e.g. server '12' against local '11' returns
            // the downloaded copy.
            if (compareVer(serverIniFileVer, localVer) > 0) {
                LogUtils.info("initCfgINI--->目前使用服务器配置文件");
                return iniFile;
            }
        }
        LogUtils.info("initCfgINI--->目前本地服务器配置文件");
        return runningTradIniFile;
    }

    /**
     * Whole numbers compare by value, so '10' beats '9'. If either side is not a whole number,
     * such as '1.10' or an empty string, string order applies, and then '1.10' sorts before '1.9'.
     */
    private static int compareVer(String a, String b) {
        try {
            return Long.valueOf(a.trim()).compareTo(Long.valueOf(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    public IniConfig getTradeCfg() {
        // Built once and reused until cleared. With a broker selected, the asset name carries the
        // broker code, so code X reads trade_serverX.ini and the downloaded copy is never
        // consulted; without a broker, getTradeConfigure chooses between the bundled and
        // downloaded files.
        if (null == mTradeIniFile) {
            mTradeIniFile = new IniConfig();
            if (mBrokersInfo != null) {
                String fileName = "trade_server" + mBrokersInfo.code + ".ini";
                LogUtils.debug("QLMobileApp","读取配置文件:"+fileName);
                String                      str      = mTradeIniFile.readAsset(mContext, fileName);
                mTradeIniFile.parse(str);
            } else {
                mTradeIniFile = getTradeConfigure();
            }
        }

        return mTradeIniFile;
    }

    public IniConfig getTradZtMIniFile() {
        IniConfig iniFile = new IniConfig();
        String str = iniFile.readAsset(mContext, TRADEZTPATH);
        iniFile.parse(str);
        return iniFile;
    }

    private IniConfig mFuturesIni = null;

    public IniConfig getFuturesTradeCfg() {
        // Loaded from assets once; no method in this class clears it, unlike mTradeIniFile.
        if (null == mFuturesIni) {
            mFuturesIni = new IniConfig();
            String str = mFuturesIni.readAsset(mContext, FUTURES_TRADE_INI);
            mFuturesIni.parse(str);
        }
        return mFuturesIni;
    }

    // 初始化认证服务器 地址列表
    private void initCertifyNet() {
        if (null == spUtils) {
            spUtils = PreferenceHelper.getInstance(mContext);
        }
        // Saved certification addresses come first, then the built-in ones; e.g. 2 saved and 3
        // built-in give a 5-entry array with the saved ones at 0 and 1.
        List<String> stringList = spUtils.getStringList("addr_attestation");
        int ServerAddressesLength = ServerAddresses.getServerAddresses().length + stringList.size();
        String[] serverAddressArray = new String[ServerAddressesLength];
        if (stringList.size() > 0) {
            for (int i = 0; i < stringList.size(); i++) {
                serverAddressArray[i] = stringList.get(i);
            }
            for (int i = stringList.size(); i < ServerAddressesLength; i++) {
                serverAddressArray[i] = ServerAddresses.getServerAddresses()[i - stringList.size()];
            }
        } else {
            for (int i = 0; i < ServerAddressesLength; i++) {
                serverAddressArray[i] = ServerAddresses.getServerAddresses()[i];
            }
        }
        mCertifyNet = new ProtocolClient(this);
        mAddress_Certify = serverAddressArray;

        mAddrNum_Certify = mAddress_Certify.length;
        mCertifyNet.setServerAddresses(mAddress_Certify, mAddrNum_Certify);
    }

    public void initMessageNet(List<String> list) {
        if (list == null || list.size() == 0) {
            LogUtils.error("===========无资讯连接地址===========");
            return;
        }
        // Only the first call with a non-empty list builds the news client; later calls are
        // ignored, even when they pass different addresses.
        if (mMessageNet == null) {
            mMessageNet = new ProtocolClient(this);
            mAddrNum_message = list.size();
            mAddress_message = new String[mAddrNum_message];
            int index = 0;
            for (String str : list) {
                mAddress_message[index++] = str;
            }
            mMessageNet.setServerAddresses(mAddress_message, mAddrNum_message);
        }
    }

    public void initHqNet(List<String> list) {
        if (list == null || list.size() == 0) {
            LogUtils.error("======无行情连接地址========");
            return;
        }
        // Unlike the news client, the quote client is replaced on every call with a non-empty
        // list.
        mHqNet = new ProtocolClient(this);
        if (null == spUtils) {
            spUtils = PreferenceHelper.getInstance(mContext);
        }
        // When the saved selection appears inside an address, only the first such address is used;
        // otherwise the whole list is kept, as getAddrList shows.
        String select_addr_hq = spUtils.getString("select_addr_hq");
        List<String> addrList = getAddrList(list, select_addr_hq);
        mAddrNum_hq = addrList.size();
        mAddress_hq = new String[mAddrNum_hq];
        int i = 0;
        for (String str : addrList) {
            mAddress_hq[i] = str;
            i++;
        }
        mHqNet.setServerAddresses(mAddress_hq, mAddrNum_hq);
    }

    public void initQqTradeNet(List<String> list) {
        if (list == null || list.size() == 0) {
            LogUtils.error("=========无期权交易连接地址========");
            return;
        }
        // Each call replaces the connection with a new one, and the filled array is then handed to
        // the client's sort method; the stock and futures methods below follow the same steps.
        mTradeqqNet = new TradeConnection(this);
        int index = 0;
        mAddrNum_QQ = list.size();
        mAddress_QQ = new String[mAddrNum_QQ];
        for (String str : list) {
            LogUtils.debug("期权交易地址---->" + str);
            mAddress_QQ[index++] = str;
        }
        mTradeqqNet.sortAddresses(mAddress_QQ, mAddrNum_QQ);
    }

    public void initGpTradeNet(List<String> list) {
        if (list == null || list.size() == 0) {
            LogUtils.error("=========无股票交易连接地址========");
            return;
        }
        mTradegpNet = new TradeSocketClient(this);
        mAddrNum_GP = list.size();
        mAddress_GP = new String[mAddrNum_GP];
        int index = 0;
        for (String str : list) {
            LogUtils.debug("股票交易地址---->" + str);
            mAddress_GP[index++] = str;
        }
        mTradegpNet.orderAddresses(mAddress_GP, mAddrNum_GP);
    }

    public void initQhTradeNet(List<String> list) {
        if (list == null || list.size() == 0) {
            LogUtils.error("=========无期货交易连接地址========");
            return;
        }
        mTradeqhNet = new NetConnection(this);
        mAddrNum_QH = list.size();
        mAddress_QH = new String[mAddrNum_QH];
        int index = 0;
        for (String str : list) {
            LogUtils.debug("期货交易地址---->" + str);
            mAddress_QH[index++] = str;
        }
        mTradeqhNet.sortServers(mAddress_QH, mAddrNum_QH);
    }

    // 清理activity
    public void clearActivityList() {
        // Finishes every tracked activity, then empties the list so that no finished activity
        // stays in it.
        for (Activity mActivity : mActivityList) {
            mActivity.finish();
        }
        mActivityList.clear();
    }

    // 退出系统
    public void ExitApp() {
        // Activities are finished before the process is ended.
        clearActivityList();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存配置文件
     */
    public void saveConfigFile(String fileName, byte[] body) {
        LogUtils.error("trade", "saveConfigFile--->fileName = " + fileName);
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name. If the file can't be opened,
            // nothing is written and the cached config stays as it is.
            fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            LogUtils.error(e.toString());
            return;
        }
        // The body is decoded with the 'UNICODE' charset and written back as UTF-8 after a
        // byte-order mark.
        String strFile = EncodingUtils.getString(body, "UNICODE");
        try {
            fos.write("\uFEFF".getBytes("UTF-8"));// 加入文件头
            fos.write(strFile.getBytes("UTF-8"));
            fos.close();
            LogUtils.info("initCfgINI--->服务器配置文件下载完成!");
            // The cache is cleared only after a full write, so when no broker is selected the next
            // getTradeCfg call runs getTradeConfigure again and can pick up the new file.
            mTradeIniFile = null;// 为了重新加载配置文件，清空
        } catch (IOException e) {
            LogUtils.error(e.toString());
            // After a write failure the stream is closed and the cache is kept, so the previous
            // config stays in use.
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ======================
// 增加股票行情连接地址配置
// ======================
    public IniConfig getStockHqCfg() {
        IniConfig iniFile = new IniConfig();
        String str = iniFile.readAsset(mContext, HQ_LIST_INI);
        iniFile.parse(str);
        return iniFile;
    }

    public IniConfig getFuturesCfg() {
        IniConfig iniFile = new IniConfig();
        String str = iniFile.readAsset(mContext, FUTURES_INI);
        iniFile.parse(str);
        return iniFile;
    }

    /**
     * 重置配置文件
     */
    public void resetConfigurationFile() {
        // Clearing the cache makes the next getTradeCfg call rebuild it.
        if (null != mTradeIniFile) {
            mTradeIniFile = null;
        }
    }

    /**
     * 获取 拼接IP的list：取第一个包含所选地址的项，没有则返回原列表
     */
    private List<String> getAddrList(List<String> list, String select_addr_hq) {
        // Returns a new one-element list or the input list itself. For example, a selection found
        // in the second and third entries keeps only the second, while an empty selection, or one
        // found in no entry, returns the input list.
        List<String> myList = new ArrayList<>();
        if (!TextUtils.isEmpty(select_addr_hq)) {
            for (String myIP : list) {
                if (myIP.contains(select_addr_hq)) {
                    myList.add(myIP);
                    break;
                }
            }
        }
        return myList.size() != 0 ? myList : list;
    }
}
