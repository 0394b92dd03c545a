/*
 * Drives an options auto-exercise settings screen: a contract chosen in a child tab is passed in
 * through applyContractInfo or restoreOrderSettings, the user picks three options from
 * config-driven dropdowns and enters a strategy value and quantity, and a confirmation dialog
 * sends the request. Network replies come back through handleMessage keyed by msg.arg1, and each
 * send first points app.mTradeqqNet at this fragment's handler so those replies land here. When
 * protocolSwitch is 1, a status query decides whether an agreement page with risk text or the main
 * form is shown, and signing re-runs that query. Two child fragments below the form are switched
 * by a RadioGroup whose cursor image slides between tabs.
 */
package com.sellalia.options.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountQueryRequest;
import com.sellalia.common.bean.ConditionOrderParams;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.StockAccountInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.AssetUtils;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected option positions and contractInfo are shared by the click handlers, the popup
 * listener and the send path, so a contract must be applied before submitting; showOrderConfirm
 * returns early while contractInfo is null.
 */
public class AutoExerciseFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout agreeLayout;
    private LinearLayout mainLayout;
    private TextView contentText;
    private Button agreeButton;

    private TextView contractNameText;
    private LinearLayout settingWayLayout;
    private TextView settingWayText;
    private PopupWindow settingWayPopup;

    private LinearLayout operTypeLayout;
    private TextView operTypeText;
    private PopupWindow operTypePopup;
    private LinearLayout paramLayout;
    private LinearLayout clTypeLayout;
    private TextView clTypeText;
    private PopupWindow clTypePopup;
    private EditText clValueInput;
    private TextView percentText;
    private EditText numInput;
    private Button submitButton;

    private RadioGroup tabGroup;
    private ImageView cursorImage;
    /**
     * Left margin in pixels that centres the cursor image inside one tab; set by initCursor and
     * read when TabCheckListener is constructed.
     */
    private int cursorOffset = 0;
    /**
     * Cursor width in dp, converted to pixels in initCursor and in TabCheckListener.
     */
    private int cursorWidth = 60;
    /**
     * -1 means no tab has been shown yet; onCheckedChanged uses it to choose between hiding the
     * previous child and clearing leftover children.
     */
    private int currentTab = -1;
    private int tabWidth = 0;
    private String[] tabTitles = new String[]{"持仓", "查询"};
    /**
     * Order must match tabTitles, because each tab's RadioButton id is its index and that id is
     * used directly as an index into this list.
     */
    private List<BaseFragment> fragments;
    private AutoExercisePositionFragment positionFragment;

    /**
     * Positions into the three SparseArrays below, read with valueAt; they start at 0, matching
     * the first config entry shown by default.
     */
    private int settingWayIndex = 0;
    private int operTypeIndex = 0;
    private int clTypeIndex = 0;
    /**
     * Filled by createOptionPopup with keys 0..n-1, so valueAt(i) and get(i) name the same item.
     */
    private SparseArray<AutoExerciseFragment.OptionItem> operTypeItems = new SparseArray<>();
    private SparseArray<AutoExerciseFragment.OptionItem> clTypeItems = new SparseArray<>();
    private SparseArray<AutoExerciseFragment.OptionItem> settingWayItems = new SparseArray<>();

    /**
     * Contract being edited; null until applyContractInfo or restoreOrderSettings runs, and later
     * also written by applyUnderlyingInfo.
     */
    private QueryRow contractInfo;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_auto_exercise;
    }

    @Override
    public void initView() {
        agreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_agree);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);
        contractNameText = (TextView) rootView.findViewById(R.id.tv_hyName);
        settingWayLayout = (LinearLayout) rootView.findViewById(R.id.ll_settingWay);
        settingWayLayout.setOnClickListener(this);
        settingWayText = (TextView) rootView.findViewById(R.id.tv_settingWay);
        operTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_operType);
        operTypeLayout.setOnClickListener(this);
        operTypeText = (TextView) rootView.findViewById(R.id.tv_operType);
        paramLayout = (LinearLayout) rootView.findViewById(R.id.ll_parm);
        clTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_clType);
        clTypeLayout.setOnClickListener(this);
        clTypeText = (TextView) rootView.findViewById(R.id.tv_clType);
        clValueInput = (EditText) rootView.findViewById(R.id.et_clValue);
        percentText = (TextView) rootView.findViewById(R.id.tv_percent);
        numInput = (EditText) rootView.findViewById(R.id.et_num);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        if (app.getQSIDFromMIniFile() == 85) {
            rootView.findViewById(R.id.line_policy_num).setVisibility(View.GONE);
        }

        // 动态添加TAB
        getActivity().getBaseContext().getResources();
        ColorStateList colorStateList = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the tab index, so onCheckedChanged receives 0 or 1 and can index
            // fragments and compute cursor positions from it.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colorStateList);
            radioButton.setTextSize(18);
            // Each tab gets an equal share of the screen width; with 1080 px and two titles that
            // is 540 px each.
            tabGroup.addView(radioButton, screenWidth / tabCount, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Children and cursorOffset must be ready before the listener is created, since
        // TabCheckListener computes its offset field from cursorOffset at construction.
        initFragments();
        initCursor();

        // 事件监听
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());
    }

    @Override
    public void initData() {
        View tempView = tabGroup.getChildAt(0);
        if (tempView instanceof RadioButton) {
            ((RadioButton) tempView).setChecked(true);// 注意，这个方法可能会引起OnCheck事件，所以要放在事件注册语句后面
        }

        // Each popup also fills its SparseArray and writes the first label into the matching text
        // view, so the defaults shown equal index 0. A null result leaves that dropdown
        // unopenable, since onClick checks for null.
        settingWayPopup = createOptionPopup("szfs");
        operTypePopup = createOptionPopup("kzkg");
        clTypePopup = createOptionPopup("cllx");
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtils.info("AutoExerciseFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 is handled; within it arg1 selects which reply arrived, and other values
        // are ignored.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 21: // 各市场协议签署状态
                        if (msg.obj instanceof RecordSet) {
                            // Reply to the status query sent by initFragment.
                            updateProtocolVisibility((RecordSet) msg.obj);
                        }
                        break;
                    case 22:
                        if (msg.obj instanceof RecordSet) {
                            // Reply to submitAgreement; re-querying status lets
                            // updateProtocolVisibility swap the agreement page for the form once
                            // the market reads as signed.
                            initFragment();// 协议签约
                        }
                        break;
                    case 231:
                        if (msg.obj instanceof RecordSet) {
                            RecordSet record = (RecordSet) msg.obj;
                            record.first();
                            // Column 19 of the first row is shown as the result message of the
                            // request sent by submitExercise.
                            showToast(record.getString(19));
                            try {
                                // If no tab has been shown yet, currentTab is -1, and the
                                // resulting exception is caught and ignored.
                                BaseFragment f = fragments.get(currentTab);
                                if (f instanceof AutoExercisePositionFragment) {
                                    // 持仓页无需刷新
                                } else if (f instanceof AutoExerciseModifyFragment) {
                                    // 刷新查询页
                                    ((AutoExerciseModifyFragment) f).initFragment();
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 252: // 标的信息
                        if (msg.obj instanceof RecordSet) {
                            if (msg.obj instanceof RecordSet) {
                                // Reply to requestStockInfo.
                                applyUnderlyingInfo((RecordSet) msg.obj);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 初始化滑动光标
     */
    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        // With screenWidth 1080 and two tabs, tabWidth is 540; at density 3 the 60 dp cursor is
        // 180 px, so cursorOffset is (540 - 180) / 2 = 180.
        cursorOffset = (int) ((tabWidth - DisplayUtils.dpToPx(context, cursorWidth)) / 2);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);// 设置初始的偏移量（在大图中居中）
        // The matrix only places the drawn image; later moves are done by TranslateAnimation in
        // TabCheckListener.
        cursorImage.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * Copies the underlying code and name from columns 28 and 29 of the first row into
     * contractInfo; submitExercise reads whatever those fields hold at send time, so a submit
     * before this reply arrives sends the earlier values.
     */
    private void applyUnderlyingInfo(RecordSet rs) {
        rs.first();
        contractInfo.underlyingCode = rs.getString(28);
        contractInfo.underlyingName = rs.getString(29);
        LogUtils.info("AutoExerciseFragment", "标的代码：" + rs.getString(28));
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        // Both children receive this fragment through newInstance; the list order is position then
        // modify, matching tabTitles.
        fragments = new ArrayList<>();
        positionFragment = AutoExercisePositionFragment.newInstance(this);
        AutoExerciseModifyFragment entrustFragment = AutoExerciseModifyFragment.newInstance(this);
        fragments.add(positionFragment);
        fragments.add(entrustFragment);
    }

    /**
     * Sends the status query whose reply (arg1 21) drives updateProtocolVisibility; called on
     * contract selection when protocolSwitch is 1 and again after an agreement reply.
     */
    public void initFragment() {
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest requestParams = new AccountQueryRequest();
        requestParams.fundAccount = app.qqAccountInfo.account.fundAccount;
        requestParams.password = app.qqAccountInfo.account.password;
        app.mTradeqqNet.sendQuery21(requestParams);
    }

    public void updateProtocolVisibility(RecordSet recordSet) {
        // Returns when detached, since reading the risk-text assets needs the activity.
        if (getActivity() == null) {
            return;
        }

        int rows = recordSet.getRowCount();
        // Maps market to status from columns 7 and 26; when a market repeats, the last row wins. A
        // market missing from the reply reads as 0 from SparseIntArray, so it counts as unsigned
        // and shows the agreement page.
        SparseIntArray resultMap = new SparseIntArray();
        for (int i = 0; i < rows; i++) {
            recordSet.seek(i);
            int status = recordSet.getInt(26);
            int market = recordSet.getInt(7);
            resultMap.put(market, status);
        }

        // The switch happens only while the position child has orders; with an empty or null list
        // both layouts keep their current visibility.
        if (positionFragment.orderList != null && positionFragment.orderList.size() > 0) {
            int market = contractInfo.market;
            LogUtils.debug("AutoExerciseFragment", "当前点击的自动行权市场:" + market);
            if (resultMap.get(market) == 1/*市场已签协议*/) {
                agreeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                agreeLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                // Risk text exists for markets 1 and 2 only; any other market shows the agreement
                // page with the previous text left in place.
                if (market == 1) {
                    contentText.setText(AssetUtils.readAsset(getActivity(), "SHAutoRightRisk.txt"));
                } else if (market == 2) {
                    contentText.setText(AssetUtils.readAsset(getActivity(), "SZAutoRightRisk.txt"));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int i = view.getId();
        if (i == R.id.btn_agree) {
            submitAgreement();

        } else if (i == R.id.btn_submit) {
            // Labels containing 删除 or 取消 mark a removal request: no strategy value or quantity is
            // needed, so the dialog gets "0" and an empty quantity and omits those lines.
            String settingWay = operTypeItems.valueAt(operTypeIndex).label;
            if (settingWay.contains("删除") || settingWay.contains("取消")) {
                showOrderConfirm("0", "");
                return;
            }

            String clValue = clValueInput.getText().toString().trim();
            String num = numInput.getText().toString().trim();

            if (TextUtils.isEmpty(clValue)) {
                showToast("请输入策略值");
                return;
            }

            tradeConfig = app.getMIniFile();
            // When the login section's qsdm is 31, the strategy value must parse as a number of at
            // least 5: "4.5" and "abc" are both rejected with the same toast, while "5" passes.
            // Other values skip this check.
            if (tradeConfig.getInt("login", "qsdm", 0) == 31) {
                float clValue_J;
                try {
                    clValue_J = Float.parseFloat(clValue);
                } catch (NumberFormatException e) {
                    showToast("请输入大于等于5的策略值");
                    return;
                }
                if (clValue_J < 5) {
                    showToast("请输入大于等于5的策略值");
                    return;
                }
            }

            // Quantity is only checked for being non-empty; no numeric parsing is done here.
            if (TextUtils.isEmpty(num)) {
                showToast("请输入协议数量");
                return;
            }

            showOrderConfirm(clValue, num);

        } else if (i == R.id.ll_settingWay) {
            // Tapping a dropdown row toggles its popup; a popup that failed to build stays null
            // and the tap does nothing.
            if (settingWayPopup != null && settingWayPopup.isShowing()) {
                settingWayPopup.dismiss();
            } else if (settingWayPopup != null) {
                settingWayPopup.showAsDropDown(settingWayLayout);
            }

        } else if (i == R.id.ll_operType) {
            if (operTypePopup != null && operTypePopup.isShowing()) {
                operTypePopup.dismiss();
            } else if (operTypePopup != null) {
                operTypePopup.showAsDropDown(operTypeLayout);
            }

        } else if (i == R.id.ll_clType) {
            if (clTypePopup != null && clTypePopup.isShowing()) {
                clTypePopup.dismiss();
            } else if (clTypePopup != null) {
                clTypePopup.showAsDropDown(clTypeLayout);
            }
        }
    }

    /**
     * Sends the agreement request for the current contract's market, using the shareholder account
     * found for that market; the reply (arg1 22) re-runs the status query. contractInfo must
     * already be set.
     */
    private void submitAgreement() {
        app.mTradeqqNet.setHandler(handler);
        ConditionOrderParams requestParams = new ConditionOrderParams();
        requestParams.fundAccount = app.qqAccountInfo.account.fundAccount;
        requestParams.password = app.qqAccountInfo.account.password;
        requestParams.market = contractInfo.market;
        requestParams.shareholderAccount = app.qqAccountInfo.findAccountById(requestParams.market);
        app.mTradeqqNet.sendQuery22(requestParams);
    }

    /**
     * 选择了期权之后回调
     */
    public void applyContractInfo(QueryRow contractInfo) {
        // With protocolSwitch 1 the layouts stay as they are until the status reply arrives;
        // otherwise the form is shown at once. The strategy value is cleared and the quantity
        // prefilled with the position quantity.
        this.contractInfo = contractInfo;
        if (app.getTradMIniFile().getInt("AutoExercise", "protocolSwitch", 0) == 1) {
            initFragment();
        } else {
            agreeLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        contractNameText.setText(contractInfo.contractName);
        clValueInput.setText("");
        numInput.setText(contractInfo.positionQuantity);

        // The underlying is fetched only when the row lacks it; the 252 reply fills it into this
        // same object through applyUnderlyingInfo.
        if (TextUtils.isEmpty(this.contractInfo.underlyingCode)) {
            requestStockInfo(contractInfo.market, contractInfo.contractCode);
        }
    }

    public void restoreOrderSettings(QueryRow row) {
        // Loads an existing setting into the form: settingWay is matched as an int and
        // strategyType against the string form of each option value, e.g. optionValue 2 matches
        // "2". When nothing matches, the previous index and label remain; the operation-type
        // selection is not touched.
        contractInfo = row;
        contractNameText.setText(row.contractName);

        for (int i = 0; i < settingWayItems.size(); i++) {
            if (settingWayItems.valueAt(i).optionValue == row.settingWay) {
                settingWayText.setText(settingWayItems.valueAt(i).label);
                settingWayIndex = i;
                break;
            }
        }

        for (int i = 0; i < clTypeItems.size(); i++) {
            if (TextUtils.equals(String.valueOf(clTypeItems.valueAt(i).optionValue), row.strategyType)) {
                clTypeText.setText(clTypeItems.valueAt(i).label);
                percentText.setVisibility(clTypeItems.valueAt(i).label.contains("%") ? View.VISIBLE : View.GONE);
                clTypeIndex = i;
                break;
            }
        }

        clValueInput.setText(row.strategyValue);
        numInput.setText(row.protocolQuantity);
    }

    private void requestStockInfo(int marketType, String hydm) {
        // The reply comes back as arg1 252 and is handled by applyUnderlyingInfo.
        LogUtils.info("AutoExerciseFragment", marketType + " hydm:" + hydm);
        String user = app.qqAccountInfo.account.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery252(user, marketType, hydm, null);
    }

    private void submitExercise(String clValue, String num) {
        // Builds the request from contractInfo plus the option values at the three selected
        // positions; the strategy value travels in branch, the quantity in remark, and the
        // underlying and contract names in extraB and extraA. The reply arrives as arg1 231.
        StockAccountInfo requestParams = new StockAccountInfo();
        requestParams.fundAccount = app.qqAccountInfo.account.fundAccount;
        requestParams.password = app.qqAccountInfo.account.password;
        requestParams.zqType = contractInfo.zqType;
        requestParams.shareholderAccount = contractInfo.shareholderAccount;
        requestParams.sector = contractInfo.contractCode;
        requestParams.market = contractInfo.market;
        requestParams.securityCode = contractInfo.underlyingCode;
        requestParams.hyType = contractInfo.hyType;
        requestParams.settingWay = settingWayItems.valueAt(settingWayIndex).optionValue;
        requestParams.controlSwitch = operTypeItems.valueAt(operTypeIndex).optionValue;
        requestParams.clType = clTypeItems.valueAt(clTypeIndex).optionValue;
        requestParams.branch = clValue;
        requestParams.remark = num;
        requestParams.extraB = contractInfo.underlyingName;
        // The contract name comes from the on-screen text, which applyContractInfo and
        // restoreOrderSettings set from the row.
        requestParams.extraA = contractNameText.getText().toString();
        LogUtils.debug("AutoExerciseFragment", "协议行权设置参数--->" + requestParams.toString());
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendQuery231(requestParams);
    }

    private void showOrderConfirm(final String clValue, final String num) {
        if (contractInfo == null) {
            return;
        }

        // Each line is a label and value pair handed to OrderConfirmDialog under order_content;
        // the send happens only from the confirm callback.
        ArrayList<String> content = new ArrayList<>();
        Bundle bundle = new Bundle();
        content.add("资金账号：" + app.qqAccountInfo.account.fundAccount);
        content.add("股东账号：" + contractInfo.shareholderAccount);
        // Any market other than 1 is labelled 深圳期权.
        content.add("市场类别：" + (contractInfo.market == 1 ? "上海期权" : "深圳期权"));
        content.add("设置方式：" + settingWayItems.valueAt(settingWayIndex).label);
        content.add("合约类别：" + contractInfo.contractCategory);
        // A contract named 全部 shows just that word; otherwise code and name, e.g.
        // "10001234(name)".
        content.add("合约代码：" + (TextUtils.equals(contractInfo.contractName, "全部") ? "全部" : contractInfo.contractCode + "(" + contractInfo.contractName + ")"));

        String settingWay = operTypeItems.valueAt(operTypeIndex).label;
        content.add("操作类别：" + settingWay);
        // Mirrors the onClick rule, so removal requests show no strategy or quantity lines.
        if (!settingWay.contains("删除") && !settingWay.contains("取消")) {
            content.add("策略类别：" + clTypeItems.valueAt(clTypeIndex).label);
            content.add("策略值：" + clValue);
            content.add("协议数量：" + num);
        }

        bundle.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new OrderConfirmCallback(clValue, num));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Holds the values checked in onClick, so submitExercise sends exactly what the dialog showed.
     */
    private class OrderConfirmCallback implements OrderConfirmDialog.OnConfirmListener {
        private String clValue;
        private String num;

        private OrderConfirmCallback(String clValue, String num) {
            this.clValue = clValue;
            this.num = num;
        }

        @Override
        public void onConfirm() {
            submitExercise(clValue, num);
        }
    }

    /**
     * 选项卡切换监听器
     */
    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Distance between cursor positions: 2 * cursorOffset plus the cursor width, which equals
         * tabWidth; with the numbers from initCursor that is 2 * 180 + 180 = 540. Evaluated once,
         * when the listener is constructed.
         */
        private int offset = (int) (2 * cursorOffset + DisplayUtils.dpToPx(context, cursorWidth));// 两个页卡之间的距离

        @Override
        public void onCheckedChanged(RadioGroup group, int tabIndex) {
            // 设置滑动动画
            Animation animation = new TranslateAnimation(offset * currentTab, offset * tabIndex, 0, 0);
            // setFillAfter keeps the cursor at the end position, since the view itself is never
            // moved.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);

            // currentTab starts at -1. On the first check the animation therefore starts one tab
            // width to the left, and only children restored with a recreated activity are removed.
            if (currentTab != tabIndex) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    // 不是第一次显示，那么直接隐藏上次的fragment就行了
                    transaction.hide(fragments.get(currentTab));
                } else {
                    for (Fragment fragment : getChildFragmentManager().getFragments()) {
                        transaction.remove(fragment);
                    }
                }
                // Children are added to fl_query lazily and afterwards only hidden and shown, so
                // each keeps its state across tab switches.
                if (!fragments.get(tabIndex).isAdded()) {
                    transaction.add(R.id.fl_query, fragments.get(tabIndex));
                }
                transaction.show(fragments.get(tabIndex)).commit();
                currentTab = tabIndex;
            }
        }
    }

    /**
     * 创建选项的PopupWindow
     */
    private PopupWindow createOptionPopup(String key) {
        // Any exception, including a non-numeric value field, is logged and yields null.
        try {
            IniConfig configFile = app.getTradMIniFile();

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundResource(R.color.ql_btn_bg);

            // The section named by key gives the count in num and entries filed1..filedN, each
            // split on commas into a label (field 1) and an integer value (field 2).
            int num = configFile.getInt(key, "num", 0);
            for (int i = 0; i < num; i++) {
                //过滤空的对象
                String value = configFile.getValue(key, "filed" + (i + 1), "");
                // An empty entry stops building and returns null, though items already put into
                // the SparseArray remain.
                if (TextUtils.isEmpty(value) || value.length() <= 0)
                    return null;

                AutoExerciseFragment.OptionItem item = new AutoExerciseFragment.OptionItem();
                item.label = StockUtils.extractFieldByIndex(value, 1, ',');
                item.optionValue = Integer.parseInt(StockUtils.extractFieldByIndex(value, 2, ','));
                if (TextUtils.equals(key, "szfs")) {
                    // Keyed by i, so a second call with the same key overwrites entries rather
                    // than appending.
                    settingWayItems.put(i, item);
                } else if (TextUtils.equals(key, "kzkg")) {
                    operTypeItems.put(i, item);
                } else if (TextUtils.equals(key, "cllx")) {
                    clTypeItems.put(i, item);
                }

                // Index 0 becomes the default text, matching the index fields' initial value of 0.
                if (i == 0 && TextUtils.equals(key, "szfs")) {
                    settingWayText.setText(item.label);
                } else if (i == 0 && TextUtils.equals(key, "kzkg")) {
                    operTypeText.setText(item.label);
                } else if (i == 0 && TextUtils.equals(key, "cllx")) {
                    clTypeText.setText(item.label);
                    if (item.label.contains("%")) {
                        percentText.setVisibility(View.VISIBLE);
                    } else {
                        percentText.setVisibility(View.GONE);
                    }
                }

                int pd_top_bottom = 15;

                TextView item_view = new TextView(context);
                item_view.setPadding(0, pd_top_bottom, 0, pd_top_bottom);
                item_view.setGravity(Gravity.CENTER);
                item_view.setText(item.label);
                item_view.setTextSize(16);
                item_view.setTextColor(getResources().getColor(android.R.color.white));

                item_view.setOnClickListener(new OptionClickListener(i, key));

                ll.addView(item_view);

                // Separators go between rows only, so n items get n - 1 lines.
                if (i < num - 1) {
                    LinearLayout spLine = new LinearLayout(context);
                    LinearLayout.LayoutParams spLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) DisplayUtils.dpToPx(context, 1));
                    spLp.setMargins(10, 0, 10, 0);
                    spLine.setLayoutParams(spLp);
                    spLine.setBackgroundColor(Color.WHITE);
                    ll.addView(spLine);
                }
            }

            ScrollView sv = new ScrollView(context);
            // The list is 40% of the screen wide, e.g. 432 px on a 1080 px screen, inside a
            // ScrollView so long lists can scroll.
            sv.addView(ll, screenWidth * 4 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);


            PopupWindow popupWindow = new PopupWindow(sv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable with a transparent background lets a tap outside
            // close the popup.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            return popupWindow;
        } catch (Exception e) {
            LogUtils.error("AutoExerciseFragment", e.toString());
            return null;
        }
    }

    /**
     * Bound to one row of one popup; position is the row index and type the ini key, which selects
     * the index field and text view to update.
     */
    private class OptionClickListener implements View.OnClickListener {
        private int position;
        private String type;

        public OptionClickListener(int position, String type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            if (TextUtils.equals(type, "szfs")) {
                settingWayIndex = position;
                settingWayText.setText(settingWayItems.valueAt(position).label);

                if (settingWayPopup != null && settingWayPopup.isShowing()) {
                    settingWayPopup.dismiss();
                }
            } else if (TextUtils.equals(type, "kzkg")) {
                operTypeIndex = position;
                String settingWay = operTypeItems.valueAt(position).label;
                operTypeText.setText(settingWay);

                if (operTypePopup != null && operTypePopup.isShowing()) {
                    operTypePopup.dismiss();
                }

                // Same removal rule as onClick: the parameter block is hidden for labels with 删除
                // or 取消, and its inputs are then ignored on submit.
                if (settingWay.contains("删除") || settingWay.contains("取消")) {
                    paramLayout.setVisibility(View.GONE);
                } else {
                    paramLayout.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(type, "cllx")) {
                clTypeIndex = position;
                String clType = clTypeItems.valueAt(position).label;
                clTypeText.setText(clType);

                // A label containing % shows the percent suffix next to the value input.
                if (clType.contains("%")) {
                    percentText.setVisibility(View.VISIBLE);
                } else {
                    percentText.setVisibility(View.GONE);
                }

                if (clTypePopup != null && clTypePopup.isShowing()) {
                    clTypePopup.dismiss();
                }
            }
        }
    }

    /**
     * One dropdown entry: the label shown and the integer sent in the request.
     */
    private class OptionItem {
        public int optionValue;
        public String label = "";
    }
}
