/*
 * Shows a tabbed notice screen: one tab lists every stored reminder, one lists reminders about the
 * user's option holdings, and an optional first tab shows an HTML notice from a message server.
 * Tabs are RadioButtons whose ids equal their index, so a checked id picks both the tab and the
 * cursor slide. The holdings tab sends a 218 holdings query and a 226 query. One 252 query follows
 * per holding, and the list is drawn only after every 252 reply has been counted. The notice tab
 * runs a register, login, file and text exchange over the message connection. All replies return
 * through handleUiMessage, sorted by msg.what and msg.arg1.
 */
package com.sellalia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.FileInfo;
import com.sellalia.common.bean.Position;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.ReminderItem;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.constant.NoticeManager;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.protocol.RequestSender;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要通告
 */
public class ImportantNoticeActivity extends BaseActivity {

    private static final String TAG = ImportantNoticeActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private ImageView cursorView;
    private ListView listView;
    private RelativeLayout bufferLayout;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Swapped for three titles in initTabs when the important-notice flag is set, so every width
     * derived from its length must be computed after initTabs.
     */
    private String[] tabTitles = {"全部", "我的期权"};//定义数组用来存放TAB按钮的值
    private int cursorOffset = 0;
    private int cursorWidthDp = 60;
    /**
     * -1 means no tab has been selected yet; after that it holds the id, which is also the index,
     * of the current tab.
     */
    private int selectedTab = -1;
    private int tabSpan = 0;

    private ArrayList<ReminderItem> noticeList;
    private NoticeManager dataManager;

    private QlMobileApp mobileApp;
    private String messageText;
    /**
     * Stays 0 until sendLogin reads it from the ini file, and sendFileRequest sends whatever value
     * it holds then.
     */
    private int qsdm;
    private List<PositionItem> holdings = new ArrayList<PositionItem>();
    private List<Position> orders = new ArrayList<Position>();
    /**
     * -1 while no holdings query is under way; onHoldingList sets it to the holding count, and
     * each 252 reply lowers it by one.
     */
    private int pendingCount = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {

        setContentView(R.layout.ql_activity_notice);

    }

    @Override
    protected void initViews() {

        // activity 标题
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(("通告"));

        // 初始化控件
        tabGroup = (RadioGroup) findViewById(R.id.rl_notice_tab);
        cursorView = (ImageView) findViewById(R.id.iv_notice_cursor);
        listView = (ListView) findViewById(R.id.lv_notice_grid);
        listView.setDividerHeight(0);
        bufferLayout = (RelativeLayout) findViewById(R.id.rl_notice_buffer);
        progressBar = (ProgressBar) findViewById(R.id.pb_notice_bar);
        webView = (WebView) findViewById(R.id.webview);

        dataManager = NoticeManager.getInstance(ImportantNoticeActivity.this);

        // 初始化导航Tab
        initTabs();
        // 初始化导航高亮的游标
        initCursor();
        // 初始化通告数据
        loadData();
        //刷新页面
        switchTab(0);
    }

    @Override
    protected void initListeners() {

        mobileApp = QlMobileApp.getInstance();

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

        LogUtils.info(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:

                // Within what 100, arg1 names the reply type, and each branch also checks that obj
                // is a RecordSet before casting.
                if (msg.arg1 == 218 && msg.obj instanceof RecordSet) {
                    //个股持仓查询
                    onHoldingList((RecordSet) msg.obj);
                } else if (msg.arg1 == 112 && msg.obj instanceof RecordSet) {
                    LogUtils.error(TAG, "145,112");
                    //145,112:注册文本资讯服务器
                    onRegisterResult((RecordSet) msg.obj);
                } else if (msg.arg1 == 110 && msg.obj instanceof RecordSet) {
                    LogUtils.error(TAG, "145,110");
                    //登录文件及文本资讯服务器
                    onFileData((RecordSet) msg.obj);
                } else if (msg.arg1 == 111 && msg.obj instanceof RecordSet) {
                    LogUtils.error(TAG, "145,111");
                    // 文本数据
                    onTextData((RecordSet) msg.obj);
                } else if (msg.arg1 == 226 && msg.obj instanceof RecordSet) {
                    // Each 226 row keeps only fields 20, 23 and 53, and the full list replaces the
                    // manager's rights data.
                    RecordSet rs = (RecordSet) msg.obj;
                    List<QueryRow> rowList = new ArrayList<QueryRow>();
                    int count = rs.getRowCount();
                    for (int i = 0; i < count; i++) {
                        rs.seek(i);
                        QueryRow row = new QueryRow();
                        row.code = rs.getString(20);
                        row.optionType = rs.getString(23);
                        row.field53 = rs.getString(53);
                        rowList.add(row);
                    }

                    dataManager.setRights(rowList);

                } else if (msg.arg1 == 252 && msg.obj instanceof RecordSet) {

                    // The count is lowered before parsing, so a reply that fails to parse still
                    // counts toward completion.
                    pendingCount--;
                    RecordSet rs = (RecordSet) msg.obj;
                    Position po = new Position();

                    po.code = rs.getString(20);
                    po.field28 = rs.getString(28);
                    po.field29 = rs.getString(29);
                    // Field 27 is read as 0 when empty; any other non-numeric text makes
                    // parseDouble throw.
                    if (TextUtils.isEmpty(rs.getString(27))) {
                        po.field27 = 0;
                    } else {
                        po.field27 = Double.parseDouble(rs.getString(27));
                    }
                    po.market = rs.getInt(7);
                    // Only an exact "C" maps to 0; every other value, including empty or null,
                    // maps to 1.
                    po.optionType = "C".equals(rs.getString(23)) ? 0 : 1;

                    orders.add(po);
                    LogUtils.info(po.toString());
                    // Results are handed to the manager only once the last expected 252 reply
                    // arrives; if one never comes, the list is never drawn from this path.
                    if (pendingCount == 0) {

                        dataManager.setPositions(orders);
                        dataManager.setOptions(holdings);

                        noticeList = dataManager.getLoginReminders(true);
                        showResult();
                    }

                } else if (msg.arg1 == 116 && msg.obj instanceof RecordSet) {
                    RecordSet rs = (RecordSet) msg.obj;
                    String result = rs.getString(22);
                    if (!TextUtils.isEmpty(result)) {
                        // The HTML from field 22 is loaded with no base URL, and an empty field
                        // leaves the web view unchanged.
                        webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                        webView.getSettings().setJavaScriptEnabled(true);
                    }
                    // The notice page has come: the spinner goes.
                    progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            case 102:
                switch (msg.arg1) {
                    case 218:
                    case 252:
                    case 226:
                    case 36:
                        // For these four request types, a what 102 message replaces the list with
                        // a single "无相关数据" entry and redraws it.
                        if (noticeList == null) {
                            noticeList = new ArrayList<ReminderItem>();
                        }
                        noticeList.clear();
                        noticeList.add(new ReminderItem(false, "无相关数据", true));
                        showList();
                        break;

                }


                break;
        }

    }

    /**
     * Slides the highlight cursor from the old tab to the new one, then changes content after the
     * 300 ms slide.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Computed when the listener is built, which initTabs does after any swap to three titles.
         */
        private int tabWidth = screenWidth / tabTitles.length;

        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {
            // With screenWidth 1080 and two tabs, tabWidth is 540, so moving from tab 0 to tab 1
            // slides from 0 to 540 px; the first call starts from -540 because selectedTab is
            // still -1.
            Animation a = new TranslateAnimation(tabWidth * selectedTab, tabWidth
                    * checkedId, 0, 0);
            a.setFillAfter(true);
            a.setDuration(300);
            cursorView.startAnimation(a);
            // Re-checking the current tab replays the animation but leaves the content alone.
            if (selectedTab != checkedId) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(checkedId);
                    }
                }, 300);
                selectedTab = checkedId;
            }
        }
    }

    private void initTabs() {

        // A single ColorStateList serves all buttons, so each tab's text color follows the
        // selector for its own checked state.
        ColorStateList colors = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
        if(QlMobileApp.getInstance().IsShowImportNotice){

            tabTitles = new String[]{"重要通告", "我的期权", " 全部 "};

        }
        int len = tabTitles.length;
        for (int i = 0; i < len; i++) {
            RadioButton radioButton = new RadioButton(appContext);
            // Setting the id to the loop index is what lets onCheckedChanged and checkTab treat a
            // checked id as a tab index.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colors);
            radioButton.setTextSize(18f);
            // Each tab gets an equal share of the screen width in pixels, matching the tabWidth
            // used for the cursor.
            tabGroup.addView(radioButton, screenWidth / len, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        checkTab(0);
    }

    public void checkTab(int checkedId) {
        if (tabGroup != null) {
            // Relies on child order matching ids; an index with no child gives null, which fails
            // the instanceof test and does nothing.
            View view = tabGroup.getChildAt(checkedId);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }
    }

    private void initCursor() {
        tabSpan = screenWidth / tabTitles.length;
        // Centers a 60 dp cursor in the first tab; for example, with a 540 px span and 180 px of
        // cursor, the offset is (540 - 180) / 2 = 180 px.
        cursorOffset = (int) ((tabSpan - (DisplayUtils.dpToPx(appContext, cursorWidthDp))) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private void switchTab(int tab) {
// With the flag set, index 0 is the HTML notice, 1 is the options list and 2 is the full list;
// without it, index 0 is the full list and 1 is the options list.
if(QlMobileApp.getInstance().IsShowImportNotice) {
    switch (tab) {
        case 0://重要通告
            bufferLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            initMessage();
            break;
        case 1://我的期权
            bufferLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refresh();
            break;
        case 2://全部
            bufferLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noticeList = dataManager.getReminders();
            showList();
            break;

    }

}else{
    switch (tab) {
        case 0:
            bufferLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            noticeList = dataManager.getReminders();
            showList();
            break;
        case 1:
            // The list becomes visible later, when refresh, showResult or onHoldingList shows it.
            bufferLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            refresh();
            break;
    }

}



    }

    /**
     * 初始化资讯网络连接并发起请求
     */
    private void initMessage() {
        // mobileApp is set in initListeners, so this and the same guards below fetch it lazily in
        // case they run first.
        if (mobileApp == null) {
            mobileApp = QlMobileApp.getInstance();
        }
        // Connects the message channel to the address list saved under "addr_message" before the
        // first request is sent on it.
        mobileApp.initMessageNet(mobileApp.spUtils.getStringList("addr_message"));
        initScreenSize();
    }

    private void handleFileInfo(FileInfo fileInfo) {
        sendFileRequest(fileInfo);
    }

    private void requestLogin() {
        sendLogin();
    }

    private void sendFileRequest(FileInfo fileInfo) {
        if (mobileApp == null) {
            mobileApp = QlMobileApp.getInstance();
        }
        mobileApp.mMessageNet.setHandler(handler);
        String fileName = fileInfo.fileName;
        int fileType = fileInfo.fileType;
        // Only type 0 triggers the text request; other types send nothing, and the spinner stays
        // visible.
        if (0 == fileType) {
            RequestSender.sendStringIntRequest(mobileApp.mMessageNet, fileName, qsdm);
            LogUtils.info(TAG, "正在发送145,111 filedName: " + fileName + " qsdm: " + qsdm);
        }
    }

    private void sendLogin() {
        if (mobileApp == null) {
            mobileApp = QlMobileApp.getInstance();
        }
        mobileApp.mMessageNet.setHandler(handler);
        // Reads the value from the "login" section with 0 as the default, and keeps it for the
        // later file request.
        qsdm = mobileApp.getMIniFile().getInt("login", "qsdm", 0);
        RequestSender.sendIntRequest(mobileApp.mMessageNet, qsdm);
        LogUtils.info(TAG, "正在发送145,110 qsdm: " + qsdm);
    }

    private void loadData() {

        dataManager.initDatabase();

    }

    private class Adapter extends CommonListAdapter<ReminderItem>{

        public Adapter(Context context, List<ReminderItem> mData, MultiItemTypeSupport<ReminderItem> support) {

            super(context, mData, support);

        }

        @Override
        protected void convert(ViewHolder holder, ReminderItem item) {

            if (holder.layoutId == R.layout.ql_item_notice_title) {

                holder.setText(R.id.tv_notice_title, item.text);

            } else if (holder.layoutId == R.layout.ql_item_opquery_content) {

                holder.setText(R.id.tv_label, item.text);

            }

        }
    }

    /**
     * Builds a new adapter over noticeList on every call, so reassigning noticeList takes effect
     * only through this method.
     */
    private void showList() {

        MultiItemTypeSupport<ReminderItem> support = new MultiItemTypeSupport<ReminderItem>() {

            @Override
            public int getLayoutId(int position, ReminderItem item) {

                // Title rows and content rows use different layouts, and Adapter.convert picks the
                // text view by the layout id chosen here.
                return item.isTitle ? R.layout.ql_item_notice_title : R.layout.ql_item_opquery_content;
            }

            @Override
            public int getViewTypeCount() {

                return 2;
            }

            @Override
            public int getItemViewType(int position, ReminderItem item) {

                return item.isTitle ? 1 : 2;
            }
        };

        Adapter adapter = new Adapter(this, noticeList, support);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void refresh() {

        // Logged out, the options tab shows only the manager's logged-out reminders with no
        // network call; otherwise it starts the holdings queries.
        if(app!=null&&!app.isTradeLogin){
            noticeList = dataManager.getLoginReminders(false);
            bufferLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            showList();
        }else{
            requestHoldings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 985 is the result that triggers a new holdings query, whatever the request code.
        if(resultCode==985) {
            requestHoldings();
        }
    }

    private void requestHoldings() {
        initApp();
        queryTrade();
    }

    /**
     * Exceptions, including those from missing account data, are printed and swallowed;
     * requestHoldings still goes on to queryTrade.
     */
    public void initApp() {
        try {
            LogUtils.info(TAG, "[146,218] 个股持仓查询");
            app.mTradeqqNet.setHandler(handler);
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.fundAccount = app.qqAccountInfo.account.fundAccount;
            accountInfo.password = app.qqAccountInfo.account.password;
            app.mTradeqqNet.sendQuery218Alt(accountInfo);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void initScreenSize() {
        try {
            mobileApp.mMessageNet.setHandler(handler);
            RequestSender.sendEmptyRequest(app.mMessageNet);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void queryTradeQq(int marketType, String code, String password) {
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery252(app.qqAccountInfo.account.fundAccount, marketType, code, password);
    }

    private void onRegisterResult(RecordSet rs) {
        // Field 25 equal to 1 moves on to the login request and 0 only logs the failure; any other
        // value is ignored.
        int result = rs.getInt(25);
        if (1 == result) {
            LogUtils.info(TAG, "注册文本资讯服务器成功");
            requestLogin();
        } else if (0 == result) {
            LogUtils.error(TAG, "注册文本资讯服务器失败");
        }
    }

    private void onTextData(RecordSet rs) {
        if (mobileApp == null) {
            mobileApp = QlMobileApp.getInstance();
        }

        // 从缓存读取通告
        messageText= mobileApp.spUtils.getString("MESSAGE");
        LogUtils.info(TAG, "已获取到文本数据: " + messageText);

        if(TextUtils.isEmpty(messageText)) {
            messageText = rs.toString();
        }
        progressBar.setVisibility(View.INVISIBLE);

    }

    private void onFileData(RecordSet rs) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = rs.getString(20);
        fileInfo.fileType = rs.getInt(21);
        LogUtils.info(TAG, "fileInfo.fileName: " + fileInfo.fileName + " fileInfo.fileType:" + fileInfo.fileType);
        // An empty file name means there is nothing to fetch, so the spinner is hidden and the
        // exchange ends.
        if ("".equals(fileInfo.fileName)) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            handleFileInfo(fileInfo);
        }

    }

    public void onHoldingList(RecordSet rs) {

        holdings.clear();
        orders.clear();

        List<SecurityInfo> infos = new ArrayList<SecurityInfo>();

        int count = rs.getRowCount();
        // Sets how many 252 replies to wait for; with zero rows no 252 is sent, and the
        // placeholder entry is shown at once.
        pendingCount = count;
        if (count < 1) {
            try {
                bufferLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                if (noticeList == null) {
                    noticeList = new ArrayList<ReminderItem>();
                }

                noticeList.clear();
                noticeList.add(new ReminderItem(false, "无相关数据", true));
                showList();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            for (int i = 0; i < count; i++) {

                rs.seek(i);
                PositionItem item = new PositionItem();
                item.market = rs.getInt(7);
                item.field5 = rs.getString(5);
                item.code = item.optionCode = rs.getString(20);
                // Field 22 is trimmed before it is stored.
                item.field22 = rs.getString(22).trim();
                item.field46 = rs.getString(46);

                holdings.add(item);

                LogUtils.info(TAG, "持仓列表:" + item.market + "," + item.field5 + "," + item.code + "," + item.field22 + "," + item.field46);

                SecurityInfo info = new SecurityInfo();
                if (item.market == 1) {
                    info.dataType = 18;
                } else if (item.market == 2) {
                    info.dataType = 19;
                }
                info.securityName = rs.getString(20);
                infos.add(info);

                // Called once per row with the growing list, so the manager holds all rows read so
                // far.
                dataManager.setOptions(holdings);
                // One 252 query goes out per holding, with field 5 passed as the last argument.
                queryTradeQq(item.market, item.code, item.field5);

            }
        }
    }

    private void showResult() {

        boolean isLogin = app.isTradeLogin;
        // Rereads reminders with the current login flag, replacing the list the 252 handler just
        // fetched.
        noticeList = dataManager.getLoginReminders(isLogin);

        bufferLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        showList();

    }

    private void queryTrade() {

        // Sends the 226 query with the stored fund account and password; its reply updates the
        // manager's rights data.
        mobileApp.mTradeqqNet.setHandler(handler);
        BaseTradeBean bean = new BaseTradeBean();
        bean.fundAccount = mobileApp.qqAccountInfo.account.fundAccount;
        bean.password = mobileApp.qqAccountInfo.account.password;
        mobileApp.mTradeqqNet.sendQuery226(bean);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logged out, "我的期权" asks for the options login; its result 985 refetches the holdings.
            if (!app.isTradeLogin && selectedTab == 1) {
                startActivityForResult(new Intent(ImportantNoticeActivity.this, LoginForQQActivity.class).putExtra("from_which_page", 15), 1);
            }
        }
    };

}
