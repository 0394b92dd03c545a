/*
 * Runs the screen that moves money between a bank account and a trading account, in derivatives
 * mode (isBank true) or securities mode, chosen by the "BankTrans_Stock" intent extra.
 * initVariables must set isBank before initListeners runs, because the title, button texts and
 * request family all depend on it. At startup the code reads column keys and function lists from
 * the trade config and sends the configured queries over the qq connection in derivatives mode or
 * the gp connection in securities mode. Every reply arrives in handleUiMessage, keyed by msg.arg1,
 * and fills the bank list, available funds, balance and the record fragment. Button presses check
 * the selected account's password flags, may prompt through BankInputDialog, and then
 * dispatchRequest sends a balance query or a transfer.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountFundBean;
import com.sellalia.common.bean.BankQueryItem;
import com.sellalia.common.bean.BaseTradeBean;
import com.sellalia.common.bean.CapitalQueryRequest;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.BankInputDialog;
import com.sellalia.options.fragment.BankQueryFragment;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Each network call first points its connection's handler at this activity, so replies reach
 * handleUiMessage on the activity's handler.
 */
public class BankTransferActivity extends BaseActivity implements View.OnClickListener {

	//标题
	private TextView tvTitle;
	//银行图标    银行名称
	private ImageView ivBankIcon;
	private TextView tvBankName;
	private EditText etAvailable;
	private EditText etTransferAmount;
	//查询   信息查询
	private TextView tvQueryButton,tvBalance;
	private Button btnBankToPing;
	private Button btnPingToBank;
	//银行选择
	private RelativeLayout rlBankSelect;
	private BankQueryFragment queryFragment;

	/**
	 * Accounts parsed from reply 40. Entries are appended in reply order and the first one becomes
	 * the default selection. The whole list is handed to BankNameActivity when the bank row is
	 * tapped.
	 */
	List<AccountFundBean> ersultList = new ArrayList<AccountFundBean>();
	/**
	 * Holds the first dialog field, which is sent as bankPassword. It keeps its last value until
	 * the dialog is confirmed again, and stays empty if no prompt was ever needed.
	 */
	private String tradePwd = "";
	/**
	 * Holds the second dialog field, which is sent as fundPassword, with the same lifetime as
	 * tradePwd.
	 */
	private String fundPwd ="";
	/**
	 * Default true, then overwritten in initVariables from the intent extra.
	 */
	private boolean isBank = true;              // true为银衍转账，false为银证转账
	private String[] cns = {"北京","工商银行","光大银行","华夏","建设银行","交通","民生","农业银行","浦发",
							"兴业","邮政","招商","中国银行","中信"};
	private int[] icons = new int[]{R.mipmap.logo1,R.mipmap.logo2,R.mipmap.logo3, R.mipmap.logo4, R.mipmap.logo5,
							R.mipmap.logo6, R.mipmap.logo7, R.mipmap.logo8, R.mipmap.logo9, R.mipmap.logo10,
							R.mipmap.logo11, R.mipmap.logo12, R.mipmap.logo13, R.mipmap.logo14};
	/**
	 * This same list instance is given to the fragment in initListeners, so parseBankQuery clears
	 * and refills it in place rather than replacing it.
	 */
	private List<BankQueryItem> queryResults = new ArrayList<>();
	/**
	 * Column keys from the "opt_银衍转账" config section. parseBankQuery reads positions 0 to 4 as
	 * code, name, time, amount and status.
	 */
	private List<Integer> bankKeys = new ArrayList<>();
	/**
	 * Column keys from "tra_银证转账", used at the same five positions in securities mode.
	 */
	private List<Integer> securitiesKeys = new ArrayList<>();
	/**
	 * Column keys from "f_303". Position 0 is read as the serial number and position 6 as the
	 * balance, so that section needs at least seven columns.
	 */
	private List<Integer> flowKeys = new ArrayList<>();
	/**
	 * currency, bankCode and bankAccount describe the selected account. They are set from reply 40
	 * or from the picker result and are sent with every balance query and transfer.
	 */
	private int currency;
	private String bankCode;
	private String bankAccount;
	private TextView tvQueryText;
	private TextView tvMoneyInfo;
	/**
	 * Loaded lazily, and every reader checks for null first, so any of those methods may be the
	 * first to touch it.
	 */
	private IniConfig tradeCfg = null;
	/**
	 * Rebuilt on each initScreenSize call from "opt_银衍资金表", with cnKeys[i] paired to cnNames[i].
	 */
	private ArrayList<Integer> cnKeys;
	private ArrayList<String> cnNames;
	/**
	 * When true, parseBalance also fills descList through parseBankRows, which resets this flag to
	 * false.
	 */
	private boolean isOpenDeatil=false;
	private ArrayList<String> descList;
	private ArrayList<String> valueList;
	/**
	 * The selected account whose password flags drive requestWithPassword. It stays null until a
	 * reply 40 with at least one row arrives, and until then every query or transfer press only
	 * shows the "no bank account" toast.
	 */
	private AccountFundBean mBankBean;

	private static final String TAG21 = BankTransferActivity.class.getSimpleName();
	@Override
	protected void initData(Bundle savedInstanceState) {
		// The content view has to exist before initViews can look up the widgets.
		setContentView(R.layout.ql_activity_beak);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		ivBankIcon = (ImageView) findViewById(R.id.iv_beak_ic);
		tvBankName = (TextView) findViewById(R.id.tv_beak_yh);
		etAvailable = (EditText) findViewById(R.id.et_beak_kzczj);
		etTransferAmount = (EditText) findViewById(R.id.et_beak_zzje);
		tvQueryButton = (TextView) findViewById(R.id.btn_beak_cx);
		tvBalance = (TextView) findViewById(R.id.btn_beak_xxcx);
		
		btnBankToPing = (Button) findViewById(R.id.btn_beak_yhtoping);
		btnPingToBank = (Button) findViewById(R.id.btn_beak_pingtoyh);
		
		rlBankSelect = (RelativeLayout) findViewById(R.id.rl_beak_yh);

		tvQueryText = (TextView)findViewById(R.id.btn_beak_cx_text);
		tvMoneyInfo = (TextView)findViewById(R.id.txt_money_info);
	}

	@Override
	protected void initListeners() {
		// Keys are loaded before any request goes out so that reply parsing can index into them.
		// Each loader appends, so it runs once per screen.
		loadTransferKeys();
		loadSecuritiesKeys();
		loadFlowKeys();

		String title = "";
		if (isBank) {
			title = "银衍转账";
			btnBankToPing.setText("银行转衍生品");
			btnPingToBank.setText("衍生品转银行");
		} else {
			title = "银证转账";
			btnBankToPing.setText("银行转证券");
			btnPingToBank.setText("证券转银行");
		}
		tvTitle.setText(title + "");
		setQueryButtonVisible(true);

		// The loading overlay is dismissed at the top of handleUiMessage by whichever message
		// arrives first.
		showLoading("请求数据,请稍后...");
		if (isBank) {
			handleOptFuncs();
		} else {
			handleSecFuncs();
		}
		// Sends the transfer-record query when "f_303" lists main type 146 with sub type 44. Its
		// reply, arg1 44, fills the fragment.
		checkFlowFunc();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isBank", isBank);
		// The fragment receives the shared queryResults list plus the mode flag.
		queryFragment = BankQueryFragment.newInstance(bundle, queryResults);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_beak_query, queryFragment).commit();

		//券商ID为34时显示可转出资金，不提供信息查询
		if(QlMobileApp.getInstance().getQSIDFromMIniFile() == 34){
			tvMoneyInfo.setText("可转出资金:");
			tvBalance.setText("");
			tvBalance.setBackgroundResource(0);
		}

		// Only acts when the broker id is 34. In that case the balance loads without a button
		// press.
		checkAutoQuery();
	}

	/**
	 * true shows the clickable query view and hides the text view. false hides the button and
	 * shows tvQueryText, which parseFlowReply fills with the balance.
	 */
	private void setQueryButtonVisible(boolean visible) {
		if (visible) {
			tvQueryText.setVisibility(View.GONE);
			tvQueryButton.setVisibility(View.VISIBLE);
		} else {
			tvQueryText.setVisibility(View.VISIBLE);
			tvQueryButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.tv_back).setOnClickListener(this);

		tvQueryButton.setOnClickListener(this);
		btnBankToPing.setOnClickListener(this);
		btnPingToBank.setOnClickListener(this);
		rlBankSelect.setOnClickListener(this);

		//券商ID为34时信息查询不响应点击
		if (QlMobileApp.getInstance().getQSIDFromMIniFile() != 34)
		{
			tvBalance.setOnClickListener(this);
		}
	}

	@Override
	protected void initVariables() {
		// A missing extra yields true, so derivatives mode is the default.
		isBank = getIntent().getBooleanExtra("BankTrans_Stock",true);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Runs for every message, including error code 102, so any single reply clears the
		// overlay.
		dismissLoading();
		switch (msg.what) {

			case 100://应答数据
				// arg1 tells which request the reply answers. Each branch returns early when obj
				// is not a RecordSet, which leaves the screen unchanged.
				LogUtils.info(TAG21, "what:"+msg.what + " arg1:"+msg.arg1);
				if(msg.arg1==40){
					if(!(msg.obj instanceof RecordSet)) return;
					RecordSet rs = (RecordSet) msg.obj;
					if ( rs != null) {
						parseAccountList(  rs );
					}
				} else if (msg.arg1==217) {
					if(!(msg.obj instanceof RecordSet)) return;
					parseBalance((RecordSet) msg.obj);
				} else if (msg.arg1==2) {
					if(!(msg.obj instanceof RecordSet)) return;
					parseBalance((RecordSet) msg.obj);
				} else if (msg.arg1==43) {
					if(!(msg.obj instanceof RecordSet)) return;
					RecordSet rs = (RecordSet) msg.obj;
					parseFlowReply( rs );
				} else if(msg.arg1==41){
					if(!(msg.obj instanceof RecordSet)) return;
					handleFlowNumber((RecordSet) msg.obj);
				} else if(msg.arg1 ==44) {
					dismissLoading();
					if(msg.obj instanceof RecordSet)
						parseBankQuery((RecordSet) msg.obj);
				} else if(msg.arg1==2){
					if(!(msg.obj instanceof RecordSet)) return;
					parseBalance((RecordSet) msg.obj);
				} else if(msg.arg1==254) {
					if(!(msg.obj instanceof RecordSet)) return;
					parseTransferRows((RecordSet) msg.obj);
				}
				break;

			case 102://是否重发
				// Only an error for arg1 43 whose text contains "流水号" is retried: checkFlowFunc
				// runs again after 2000 ms. Every other error is dropped here.
				if (  msg.obj instanceof String) {
					String strErrorMessage = (String) msg.obj;
					if (msg.arg1 == 43 && strErrorMessage.contains("流水号")) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkFlowFunc();
							}
						}, 2000);
					}
				}
				break;

		}
	}

	private void parseBankRows(RecordSet rs){
		// For each row, the value of every configured column is appended to descList, row by row.
		// For example, 2 rows and 3 keys give 6 strings in the order row0 key0..2, then row1
		// key0..2. valueList is recreated empty.
		rs.first();
		int rowCount = rs.getRowCount();
		LogUtils.info(TAG21, rowCount+"---------------------");
		descList = new ArrayList<String>();
		valueList = new ArrayList<String>();
		// Rebuilds cnKeys from config on every call, so config changes take effect on the next
		// parse.
		initScreenSize();

		for (int i = 0; i < rowCount; i++) {
			rs.seek(i);
			for (int j = 0; j < cnKeys.size(); j++) {
				String value = rs.getString(cnKeys.get(j));
				descList.add(value);
			}
		}
		isOpenDeatil = false;
	}

	private void initScreenSize() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		// A count of cn=3 makes the loop read entries c1, c2 and c3. Each entry is
		// comma-separated: the field at index 1 is the title, and the field at index 3 is
		// colon-separated with its part at index 1 parsed as the integer column key.
		int cnCount = tradeCfg.getInt("opt_银衍资金表", "cn", 0);
		cnKeys = new ArrayList<Integer>();
		cnNames = new ArrayList<String>();
		for (int i = 0; i < cnCount; i++) {
			String columCn = "c" + (i + 1);
			String columInfo = tradeCfg.getValue("opt_银衍资金表", columCn, "");
			String info = StockUtils.extractFieldByIndex(columInfo,1,',');
			String filedKey = StockUtils.extractFieldByIndex(columInfo,3,',');
			int keyValue = StockUtils.extractIntByIndex(filedKey,1,':');
			LogUtils.info(TAG21, "filedKey:" + keyValue);
			cnKeys.add(keyValue);
			cnNames.add(info);
		}
	}

	private void parseTransferRows(RecordSet rs) {
		// Every row yields three description/value pairs from columns 20/21, 22/23 and 24/25.
		// descList[k] pairs with valueList[k], so n rows give 3n entries in each list.
		rs.first();
		int rowCount = rs.getRowCount();
		LogUtils.info(TAG21, rowCount+"---------------------");
		descList = new ArrayList<String>();
		valueList = new ArrayList<String>();
		for (int i = 0; i < rowCount; i++) {
			rs.seek(i);
			String des1 = rs.getString(20);
			String value1 = rs.getString(21);

			String des2 = rs.getString(22);
			String value2 = rs.getString(23);

			String des3 = rs.getString(24);
			String value3 = rs.getString(25);

			descList.add(des1);
			descList.add(des2);
			descList.add(des3);

			valueList.add(value1);
			valueList.add(value2);
			valueList.add(value3);

			LogUtils.info(TAG21, " des1:"+des1 + " des2:"+des2 + " des3:"+des3);
			LogUtils.info(TAG21, " value1:"+value1 + " value2:"+value2 + " value3:"+value3);

		}
	}

	private void checkAutoQuery() {
		// In securities mode the capital query goes out through initApp. In derivatives mode the
		// same balance request as the startup 217 query goes out.
		if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 34) {
			if (!isBank) {
				//自动查询银证转账资金账户信息
				initApp();
			} else {
				//自动查询银衍转账信息
				queryQqTransfers();
			}
		}
	}

	private void openDetail(){
		// Securities mode opens MoneyDetailActivity with a query type and is_stock=true.
		// Derivatives mode opens MoneyInfoActivity with no extras.
		if(!isBank)
		{
			Intent intent = new Intent(this, MoneyDetailActivity.class);
			intent.putExtra("query_type", "tra_资金信息详情");
			intent.putExtra("is_stock", true);
			startActivity(intent);

		}else{
			Intent yinShengIntent = new Intent(BankTransferActivity.this,MoneyInfoActivity.class);
			startActivity(yinShengIntent);

		}

	}
	public void initApp() {
		// Shows its own loading overlay because it can run outside the startup sequence.
		showLoading("请求数据,请稍后...");
		app.mTradegpNet.setHandler(handler);

		CapitalQueryRequest bean = new CapitalQueryRequest();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;

		// Order type 0 here, while queryGpTransfers sends the same kind of request with type 1 on
		// the same connection.
		app.mTradegpNet.sendOrder(bean,0);
		LogUtils.debug(TAG21, "send_146_2bean.zjzh:"+bean.fundAccount);
	}

	private void parseAccountList(RecordSet rs){
		// The list is not cleared, so rows from a repeated reply are appended after the earlier
		// ones.
		rs.first();
		int rowCount = rs.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			rs.seek(i);
			AccountFundBean aBean = new AccountFundBean();
			// The selection fields are overwritten on every row, then reset to the first entry
			// after the loop.
			bankAccount = rs.getString(22);                     //银行账号
			String yhname = rs.getString(21);                      //银行名称
			bankCode = rs.getString(20);                        //银行编号
			currency = rs.getInt(6);                         //银行币种
			String bzname = rs.getString(15);                   //币种名称
			// The six flags feed getPasswordHints. The query pair is used for type 0, the "in"
			// pair for type 1 and the "out" pair for type 2.
			aBean.queryBankPwdFlag = rs.getInt(23);                     //余额查询银行密码标志
			aBean.queryBrokerPwdFlag = rs.getInt(42);                     //余额查询券商密码标志
			aBean.outFundPwdFlag = rs.getInt(24);                     //券转银资金密码标志
			aBean.outBankPwdFlag = rs.getInt(25);                     //券转银银行密码标志
			aBean.inFundPwdFlag = rs.getInt(26);                     //银转券资金密码标志
			aBean.inBankPwdFlag = rs.getInt(27);                     //银转券银行密码标志
			aBean.kkfs = rs.getInt(29);
			LogUtils.info(TAG21, "yhname:"+yhname + ",yhbm:"+bankCode + ",bz:"+currency + ",bzname:"+bzname);
			LogUtils.info(TAG21, "余额查询 银行密码标志:"+ aBean.queryBankPwdFlag
					+ ",余额查询 券商密码标志:" + aBean.queryBrokerPwdFlag
					+ ",券转银 资金密码标志:" + aBean.outFundPwdFlag
					+ ",券转银 银行密码标志:" + aBean.outBankPwdFlag
					+ ",银转券 资金密码标志:" + aBean.inFundPwdFlag
					+ ",银转券 银行密码标志:" + aBean.inBankPwdFlag );
			aBean.bankName = yhname;
			aBean.bankCode = bankCode;
			aBean.currency = currency;
			aBean.bankAccount = bankAccount;
			ersultList.add(aBean);
		}

		// With zero rows the selection and mBankBean keep their earlier values, which is null on
		// first load.
		if (ersultList.size() > 0) {
			setBankName(ersultList.get(0).bankName);
			bankCode = ersultList.get(0).bankCode;
			bankAccount = ersultList.get(0).bankAccount;
			currency = ersultList.get(0).currency;
			mBankBean = ersultList.get(0);
		}
	}

	private List<String> getPasswordHints(int yhbz,int qsbz) {
		// The bank hint is always added before the broker hint, so the list has 0, 1 or 2 entries.
		// Flag values other than 1 or 2 add nothing, except that 3 on both sides adds the single
		// "不能查询" marker. For example, yhbz 2 and qsbz 1 give the bank fund-password hint, then the
		// fund-password hint. yhbz 3 and qsbz 1 give only the fund-password hint.
		List<String> passwordHints = new ArrayList<>();
		switch (yhbz) {
			case 1:
				passwordHints.add("请输入银行查询密码");
				break;
			case 2:
				passwordHints.add("请输入银行资金密码");
				break;
		}
		switch (qsbz) {
			case 1:
				passwordHints.add("请输入资金密码");
				break;
			case 2:
				passwordHints.add("请输入交易密码");
				break;
		}
		if (yhbz == 3 && qsbz == 3) {
			passwordHints.add("不能查询");
		}
		LogUtils.error("yhbz==" + yhbz + "qsbz==" + qsbz);
		return passwordHints;
	}

	private void setBankName(String bankName) {
		tvBankName.setText(""+bankName);
		// The same icon is used for every bank name.
		ivBankIcon.setBackgroundResource(R.mipmap.login_icon);
	}

	private void loadTransferKeys() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		// Uses the same cN entry format as initScreenSize, reading from the derivatives transfer
		// section. Only the key is kept.
		int cnCount = tradeCfg.getInt("opt_银衍转账", "cn", 0);
		for (int i = 0; i < cnCount; i++) {
			String columCn = "c" + (i + 1);
			String columInfo = tradeCfg.getValue("opt_银衍转账", columCn, "");
			String info = StockUtils.extractFieldByIndex(columInfo,1,',');
			String filedKey = StockUtils.extractFieldByIndex(columInfo,3,',');
			int keyValue = StockUtils.extractIntByIndex(filedKey,1,':');
			LogUtils.info(TAG21, "filedKey:" + keyValue);
			bankKeys.add(keyValue);
		}
	}

	private void loadSecuritiesKeys() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		// Same parse for the securities transfer section, filling securitiesKeys.
		int cnCount = tradeCfg.getInt("tra_银证转账", "cn", 0);
		for (int i = 0; i < cnCount; i++) {
			String columCn = "c" + (i + 1);
			String columInfo = tradeCfg.getValue("tra_银证转账", columCn, "");
			String info = StockUtils.extractFieldByIndex(columInfo,1,',');
			String filedKey = StockUtils.extractFieldByIndex(columInfo,3,',');
			int keyValue = StockUtils.extractIntByIndex(filedKey,1,':');
			LogUtils.info(TAG21, "filedKey:" + keyValue);
			securitiesKeys.add(keyValue);
		}
	}

	private void loadFlowKeys() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		// Same parse for "f_303". parseFlowReply and handleFlowNumber depend on these keys.
		int count = tradeCfg.getInt("f_303", "cn", 0);
		for (int i = 0; i < count; i++) {
			String columCn = "c" + (i + 1);
			String columInfo = tradeCfg.getValue("f_303", columCn, "");
			String info = StockUtils.extractFieldByIndex(columInfo,1,',');
			String filedKey = StockUtils.extractFieldByIndex(columInfo,3,',');
			int keyValue = StockUtils.extractIntByIndex(filedKey,1,':');
			LogUtils.info(TAG21, "filedKey:" + keyValue);
			flowKeys.add(keyValue);
		}
	}

	private void handleOptFuncs() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		//按配置的功能号发送银衍转账所需的查询
		int funcNum = tradeCfg.getInt("opt_银衍转账", "funcnum", 0);
		// Reads func1 to funcN. Each entry is comma-separated with the main type at index 1 and
		// the sub type at index 2. Pairs other than 146/40 and 146/217 are ignored, and the
		// matches are sent in config order.
		for (int i = 0; i < funcNum; i++) {
			String columNum = "func" + (i + 1);
			String colum = tradeCfg.getValue("opt_银衍转账", columNum, "");
			int stockType = StockUtils.extractIntByIndex(colum,1,',');
			int subType = StockUtils.extractIntByIndex(colum,2,',');
			LogUtils.info(TAG21, "mainType:"+stockType + " childType:"+subType);
			if (stockType == 146 && subType == 40) {
				sendQqAccountQuery();
			}
			if (stockType == 146 && subType == 217) {
				queryQqTransfers();
			}
		}
	}

	private void handleSecFuncs() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		// Securities-mode counterpart: 146/40 queries the bank accounts and 146/2 queries the
		// transfer balance on the gp connection.
		int funcNum = tradeCfg.getInt("tra_银证转账", "funcnum", 0);
		for (int i = 0; i < funcNum; i++) {
			String columNum = "func" + (i + 1);
			String colum = tradeCfg.getValue("tra_银证转账", columNum, "");
			int stockType = StockUtils.extractIntByIndex(colum,1,',');
			int subType = StockUtils.extractIntByIndex(colum,2,',');
			LogUtils.info(TAG21, "mainType:"+stockType + " childType:"+subType);
			if (stockType == 146 && subType == 40) {
				//查询银行账户
				sendGpAccountQuery();
			}
			if (stockType == 146 && subType == 2) {
				this.queryGpTransfers();
			}
		}
	}

	private void checkFlowFunc() {
		if(tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
			// "f_303" has one func entry rather than a numbered list. Only 146/44 sends anything,
			// and the mode picks the connection.
			String colum = tradeCfg.getValue("f_303", "func", "");
			int stockType = StockUtils.extractIntByIndex(colum,1,',');
			int subType = StockUtils.extractIntByIndex(colum,2,',');
			LogUtils.info(TAG21, "mainType:"+stockType + " childType:"+subType);
			if (stockType == 146 && subType == 44) {
				if (isBank) {
					queryQqFunds();
				} else {
					queryGpFunds();
				}
			}
	}

	public void parseBalance(RecordSet rs){
		rs.first();
		// Column 20 is read as withdrawable funds, shown in a read-only field.
		String kqzj = rs.getString(20);                         // 可取资金
		LogUtils.info(TAG21, "kqzj:"+kqzj);
		etAvailable.setEnabled(false);//不可编辑
		etAvailable.setText(""+kqzj);

		// For broker 34, securities mode shows column 21 and derivatives mode repeats column 20,
		// with "0.00" when the value is empty. The text colour is copied from the label so the
		// value reads as plain text instead of a link.
		if(QlMobileApp.getInstance().getQSIDFromMIniFile() == 34){
			if (!isBank) {
				String ye = TextUtils.isEmpty(rs.getString(21)) ? "0.00" : rs.getString(21);
				tvBalance.setText(ye);
			} else {
				String ye = TextUtils.isEmpty(kqzj) ? "0.00" : kqzj;
				tvBalance.setText(ye);
			}
			tvBalance.setTextColor(tvMoneyInfo.getCurrentTextColor());
		}
		if(isOpenDeatil){
			parseBankRows(rs);
		}

	}
	
	private void parseFlowReply(RecordSet rs) {
		rs.first();
		// Uses flowKeys positions 0 and 6. An "f_303" with fewer than seven columns makes get
		// throw.
		String liushuihao = rs.getString(flowKeys.get(0));//流水号
		String ye = rs.getString(flowKeys.get(6));
		setQueryButtonVisible(false);
		tvQueryText.setText(""+ye);
		LogUtils.info(TAG21, "liushuihao:"+liushuihao + ";ye:"+ye);
	}

	private void handleFlowNumber(RecordSet rs) {
		rs.first();
		String liushuihao = rs.getString(flowKeys.get(0));
		// An empty serial number means the transfer failed. A null serial number reaches the else
		// branch, but the isEmpty check inside it stops the refresh.
		if ("".equals(liushuihao)) {
			showToast("银行信息错误");
		} else {
			LogUtils.info(TAG21, "liushuihao:"+liushuihao);
			showToast("流水号：" + liushuihao);
			if (!TextUtils.isEmpty(liushuihao)) {
				checkFlowFunc();
			}
		}
	}

	//银证，银衍查询
	private void parseBankQuery(RecordSet rs) {
		// Rebuilds the shared list, then asks the fragment to redraw. The five key positions come
		// from bankKeys or securitiesKeys according to the mode, and position 3 becomes the item's
		// amount.
		rs.first();
		queryResults.clear();
		int count = rs.getRowCount();
		for (int i = 0; i < count; i++) {
			rs.seek(i);
			BankQueryItem item = new BankQueryItem();
			String bankCode;
			String bankName;
			String time;
			String price;
			String status;
			if (isBank) {
				bankCode = rs.getString(bankKeys.get(0));
				bankName = rs.getString(bankKeys.get(1));
				time = rs.getString(bankKeys.get(2));
				int transferType = rs.getInt(38);
				price = rs.getString(bankKeys.get(3));
				status = rs.getString(bankKeys.get(4));
				item.amount = price;
			} else {
				bankCode = rs.getString(securitiesKeys.get(0));
				bankName = rs.getString(securitiesKeys.get(1));
				time = rs.getString(securitiesKeys.get(2));
				String securities = rs.getString(securitiesKeys.get(3));
				status = rs.getString(securitiesKeys.get(4));
				item.amount = securities;
			}
			item.bankCode = bankCode;
			item.bankName = bankName;
			item.time = time;
			item.status = status;
			queryResults.add(item);
		}
		queryFragment.refreshAdapter(queryResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_back) {
			finish();
		} else if (id == R.id.btn_beak_cx) {
			// Type 0 is the balance query and uses the account's query password flags.
			requestWithPassword(0);
		} else if (id == R.id.btn_beak_yhtoping) {             //****************银行转平生**************
			// tradeOut is set before the time check, so it changes even when the click is ignored.
			tradeOut = 1;
			Date dateyp = new Date();
			// Clicks within 500 ms of the previous click are ignored, and mdate is updated on
			// every click. For example, taps at 1000, 1300 and 1700 ms with mdate 0: the first is
			// accepted, the second is ignored (300 ms), and the third is ignored (400 ms after
			// 1300). The empty-amount check comes after the time check, so an empty tap also
			// restarts the window.
			if(dateyp.getTime() - mdate > 500){
				mdate = dateyp.getTime();
				if (TextUtils.isEmpty(etTransferAmount.getText().toString().trim())) {
					showToast("请输入转账金额！");
					return;
				}
				requestWithPassword(1);
			}
			mdate= dateyp.getTime();
		} else if (id == R.id.btn_beak_pingtoyh) {             //***************平生转银行***************
			tradeOut = 0;
			Date date = new Date();
			if(date.getTime() - mdate > 500){
				mdate = date.getTime();
				if (TextUtils.isEmpty(etTransferAmount.getText().toString().trim())) {
					showToast("请输入转账金额！");
					return;
				}
				requestWithPassword(2);
			}
			mdate= date.getTime();
		} else if (id == R.id.rl_beak_yh) {
			// With no accounts loaded the picker does not open. Its result comes back under
			// request code 0.
			if(ersultList.size() > 0){
				Intent bankInte = new Intent(this, BankNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Bank_Lst", (ArrayList<AccountFundBean>)ersultList);
				bankInte.putExtras(bundle);
				startActivityForResult(bankInte, 0);
			}
		} else if (id == R.id.btn_beak_xxcx) {
			openDetail();
		}
	}

	/**
	 * 1 for the bank-to-account button and 0 for the reverse. Derivatives mode passes it as the
	 * transfer direction.
	 */
	private int tradeOut = 0;
	/**
	 * Time of the last transfer-button click in milliseconds, used by the 500 ms window in
	 * onClick.
	 */
	private long mdate = 0;

	/**
	 * 根据不同标志位判断查询或转账时需要的密码
	 */
	private void requestWithPassword(final int type) {
		Random random = new Random();
		// Without a selected account nothing can be sent.
		if (mBankBean == null) {
			showToast("没有银行账号!");
			return ;
		}
		int yhbz = 0;
		int qsbz = 0;
		// Type 1 (into the account) uses the "in" flags and type 2 uses the "out" flags. Any other
		// type leaves both flags 0, which yields no hints.
		switch (type) {
			case 0:
				yhbz = mBankBean.queryBankPwdFlag;
				qsbz = mBankBean.queryBrokerPwdFlag;
				break;
			case 1:
				yhbz = mBankBean.inBankPwdFlag;
				qsbz = mBankBean.inFundPwdFlag;
				break;
			case 2:
				yhbz = mBankBean.outBankPwdFlag;
				qsbz = mBankBean.outFundPwdFlag;
				break;
			default:
				break;
		}
		List<String> passwordHints = getPasswordHints(yhbz,qsbz);
		// With no hints the request goes out at once, reusing whatever tradePwd and fundPwd
		// already hold.
		if (passwordHints.size() < 1) {
			dispatchRequest(type);
		} else {
			String tips1 = "";
			String tips2 = "";
			// A single bank hint goes to the dialog's first field and any other single hint to the
			// second. The "不能查询" marker aborts with a toast, and it only ever appears alone.
			if (passwordHints.size() == 1) {
				if (passwordHints.get(0).contains("银行")) {
					tips1 = passwordHints.get(0);
					tips2 = "";
				} else if (passwordHints.get(0).contains("不能查询")) {
					showToast("不支持查询！");
					return;
				} else {
					tips2 = passwordHints.get(0);
					tips1 = "";
				}
			} else if (passwordHints.size() == 2) {
				tips1 = passwordHints.get(0);
				tips2 = passwordHints.get(1);
			}
			final BankInputDialog dialog = new BankInputDialog(this);
			dialog.setTitleText("请输入密码");
			dialog.setHints(tips1, tips2, new BankInputDialog.ConfirmListener() {
				@Override
				public void onConfirm(String editPwd, String zjPwd) {
					showLoading("请求数据,请稍后...");
					// The first field is stored as tradePwd and later sent as bankPassword. The
					// second is stored as fundPwd and sent as fundPassword.
					fundPwd = zjPwd;
					tradePwd = editPwd;
					dispatchRequest(type);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 根据业务类型查询银证或银衍转账查询
	 */
	private void dispatchRequest(int type){
		// Type 0 queries the bank balance, type 1 moves money from bank to account and type 2
		// moves it back. For derivatives type 1 the direction is tradeOut, which the
		// bank-to-account button sets to 1. Both modes send direction 0 for type 2.
		if (isBank) {
			switch (type) {
				case 0:
					queryQqBankBalance();
					break;
				case 1:
					transferQqSecurities(tradeOut);
					break;
				case 2:
					transferQqSecurities(0);
					break;
				default:
					break;
			}

		} else {
			switch (type) {
				case 0:
					queryGpBankBalance();
					break;
				case 1:
					transferGpSecurities(1);
					break;
				case 2:
					transferGpSecurities(0);
					break;
				default:
					break;
			}
		}
	}

	//查询银行账号
	private void sendQqAccountQuery() {
		app.mTradeqqNet.setHandler( handler);

		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.qqAccountInfo.account.fundAccount;
		bean.password = app.qqAccountInfo.account.password;
		// An empty bankCode asks for the account list with no bank filter. The reply, arg1 40,
		// goes to parseAccountList.
		bean.bankCode = "";
		app.mTradeqqNet.sendQuery40(bean);
	}

	private void sendGpAccountQuery() {
		app.mTradegpNet.setHandler(handler);

		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;
		bean.bankCode = "";
		// Same request on the gp connection, with its reply also handled as arg1 40.
		app.mTradegpNet.sendFundQuery40(bean);
	}

	private void queryQqTransfers() {
		app.mTradeqqNet.setHandler( handler);
		
		// The reply comes back as arg1 217 and is shown by parseBalance.
		BaseTradeBean bean = new BaseTradeBean();
		bean.fundAccount = app.qqAccountInfo.account.fundAccount;
		bean.password = app.qqAccountInfo.account.password;
		//银衍余额查询
		app.mTradeqqNet.sendQuery217( bean);

	}

	private void queryGpTransfers() {
		app.mTradegpNet.setHandler( handler);

		// Sent as order type 1. Startup calls this when the securities function list contains
		// 146/2.
		CapitalQueryRequest bean = new CapitalQueryRequest();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;

		//银证转账余额查询
		app.mTradegpNet.sendOrder(bean,1);

	}

	private void queryQqBankBalance() {
		app.mTradeqqNet.setHandler( handler);

		// Combines the selected account with the dialog passwords. The reply is handled as arg1 43
		// and fills the balance text.
		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.qqAccountInfo.account.fundAccount;                 //资金账号
		bean.password = app.qqAccountInfo.account.password;                 //账号密码
		bean.bankCode = bankCode;                              //银行编码
		bean.bankAccount = bankAccount;                           //银行账号
		bean.bankPassword = tradePwd;                                  //资金输入密码
		bean.fundPassword = fundPwd;
		bean.currency = currency;                              // 币种
		LogUtils.info("查询银行余额--yhbm:", "" + bankCode);
		app.mTradeqqNet.sendQuery43( bean);
	}

	private void queryGpBankBalance(){
		app.mTradegpNet.setHandler( handler);

		// gp counterpart of the bank balance query, with the same field mapping.
		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;                 //资金账号
		bean.password = app.gpAccountInfo.account.password;                 //账号密码
		bean.bankCode = bankCode;                              //银行编码
		bean.bankAccount = bankAccount;                           //银行账号
		bean.bankPassword = tradePwd;                              //资金输入密码
		bean.fundPassword = fundPwd;
		bean.currency = currency;                              //币种
		LogUtils.info("查询银行余额--yhbm:", "" + bankCode);
		app.mTradegpNet.sendFundQuery43(bean);
	}


	private void queryQqFunds() {
		app.mTradeqqNet.setHandler( handler);

		// Asks for the record list. The reply, arg1 44, refills the fragment.
		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.qqAccountInfo.account.fundAccount;
		bean.password = app.qqAccountInfo.account.password;

		app.mTradeqqNet.sendQuery44( bean);
	}

	private void queryGpFunds() {
		app.mTradegpNet.setHandler( handler);

		// gp counterpart of the record query.
		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;

		app.mTradegpNet.sendFundQuery44( bean);
	}

	private void transferQqSecurities(int flag){
		app.mTradeqqNet.setHandler( handler);

		// The amount is read, trimmed, from the field at send time, not at click time. The reply,
		// arg1 41, yields a serial number.
		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.qqAccountInfo.account.fundAccount;                 //资金账号
		bean.password = app.qqAccountInfo.account.password;                 //账号密码
		bean.bankCode = bankCode;                              //银行编码
		bean.fundPassword = fundPwd;                                  //资金密码
		bean.bankAccount = bankAccount;                           //银行账号
		bean.bankPassword = tradePwd;                              //资金输入密码
		bean.currency = currency;                              //币种
		bean.transferAmount = etTransferAmount.getText().toString().trim();              //金额
		bean.transferType = flag;                                  //划转方向
		LogUtils.info(TAG21, "证券银行互转: 资金账号： "+bean.fundAccount + "银行账号："+bean.bankAccount);
		LogUtils.info(TAG21, "证券银行互转： 银行编码 :"+bean.bankCode + " 币种 "+currency + "划转方向"+flag);
		app.mTradeqqNet.sendQuery41( bean);
	}
	
	private void transferGpSecurities(int flag){
		app.mTradegpNet.setHandler( handler);

		// gp counterpart of the transfer, with the same fields and the same direction meaning.
		AccountFundBean bean = new AccountFundBean();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;                 //资金账号
		bean.password = app.gpAccountInfo.account.password;                 //账号密码
		bean.bankCode = bankCode;                              //银行编码
		bean.fundPassword = fundPwd;
		bean.bankAccount = bankAccount;                           //银行账号
		bean.bankPassword = tradePwd;                              //资金输入密码
		bean.currency = currency;                              //币种
		bean.transferAmount = etTransferAmount.getText().toString().trim();  //金额
		bean.transferType = flag;                                  //划转方向
		LogUtils.info("证券银行互转-zjzh:", "" + bean.fundAccount);
		LogUtils.info("证券银行互转-yhbm:", bankCode + bean.currency+"");
		app.mTradegpNet.sendFundQuery41( bean);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data and leaves the selection unchanged.
		if(data!=null){
			String bankName = data.getStringExtra("Bank_Name");
			switch (requestCode) {
				case 0:
					setBankName(bankName);
					// The first account whose name equals the returned name becomes the selection,
					// so with duplicate names the earliest wins. With no match the label changes
					// but the selected account fields stay as they were.
					for(int i=0; i<ersultList.size(); i++){
						if(bankName.equals(ersultList.get(i).bankName)){
							bankCode = ersultList.get(i).bankCode;
							currency = ersultList.get(i).currency;
							bankAccount = ersultList.get(i).bankAccount;
							mBankBean = ersultList.get(i);
							break;
						}
					}
					break;
			}
		}
	}
}
