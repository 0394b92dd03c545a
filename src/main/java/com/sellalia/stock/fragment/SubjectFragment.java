/*
 * A stock order screen: the user picks a security with a six-digit keypad, sees its five-level
 * bid/ask quote and price limits, sets a price or price type and a quantity, and places a buy or
 * sell order after a confirmation dialog. Requests go out through the app-wide quote and trade
 * network objects, each first given this fragment's handler, and every reply comes back through
 * handleUiMessage, keyed by message.what and message.arg1. App-wide flags are shared with other
 * screens: isPurchase, isMarket, isGpLogin and dishPrice, plus the last chosen security saved as
 * JSON under "hyinfo". A tab strip below the order form swaps one SubPositionFragment into
 * fl_query to show holdings, cancellable orders, orders or trades.
 */
package com.sellalia.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.EmptyListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.constant.ByteCodes;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.QueryRequestBean;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.SubjectRow;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.PricePopup;
import com.sellalia.common.view.KeypadPopup;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.ClickFilter;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.IniConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements RefreshListener so SubMainActivity can call onRefresh; bindClickListeners registers
 * it when the host is a SubMainActivity.
 */
public class SubjectFragment extends BaseFragment implements View.OnClickListener,
		SubMainActivity.RefreshListener {

	private static final String TAG = SubjectFragment.class.getSimpleName();

	/**
	 * 是否使用新布局
	 */
	private boolean isNewLayout = true;

	/**
	 * Carries no arguments; the security and market are restored later from the saved "hyinfo"
	 * entry in initData.
	 */
	public static SubjectFragment initFragment() {
		SubjectFragment fragment = new SubjectFragment();
		return fragment;
	}

	// 游标设置
	private Button btnDelete;
	private Button btnAdd;
	private ImageView ivCursor;
	/**
	 * Left margin in pixels that centers the cursor image inside one tab; set in initCursor and
	 * read once by TabChangeListener when it is built.
	 */
	private int cursorOffset = 0;
	/**
	 * Cursor width in dp, converted to pixels both for centering and for the per-tab slide
	 * distance.
	 */
	private int cursorWidthDp = 60;
	/**
	 * Index of the selected tab, which is also the RadioButton id because initData sets each id to
	 * its index.
	 */
	private int currentTab = 0;
	private int tabWidth = 0;
	/**
	 * The order of these titles fixes the tab index that createChildFragment maps to a child type
	 * (0 holdings, 1 cancel, 2 orders, 3 trades).
	 */
	private String[] tabTitles = new String[]{"持仓", "撤单", "委托", "成交"};

	// business fields
	private String stockName = "";
	private String stockCode = "";
	/**
	 * Market of the current security; it picks the shareholder account through findAccountById
	 * and, when it is 1, the default price type "五档即成剩撤".
	 */
	private byte marketType = 1;
	/**
	 * While true, refreshStock also rebuilds the current tab's child fragment; every refresh path
	 * sets it back to true before calling refreshStock.
	 */
	public boolean needRefresh = true;
	private SecurityInfo stockInfo;
	private SubPositionFragment positionFragment;
	/**
	 * Price increment for the +/- buttons, recomputed in updateStopLimits as 1 / 10^state, e.g.
	 * state 3 gives 0.001.
	 */
	private Double priceStep = 0.01;
	private Double priceValue;
	/**
	 * Gates pushed quotes (what 101); showEmptyQuote clears it and the arg1 26 reply branch sets
	 * it again.
	 */
	private boolean listEnabled = true;
	private Button btnBuy;
	private Button btnSell;
	private TextView tvAvailable;
	private EditText etContract;
	private RelativeLayout llMinus;
	private RelativeLayout llPlus;
	private TextView tvStopLimitUp;
	private TextView tvStopLimitDown;
	private EditText etPrice;
	public EditText etMaxNum;
	private Button btnBuySell;
	private ListView lvSellList;
	private RadioGroup rgTab;
	private RelativeLayout rlSubtract;
	private RelativeLayout rlPrice;
	private TextView tvPriceType;
	private TextView tvStopLimitUpValue;
	private TextView tvStopLimitDownValue;

	private EditText etNum;
	/**
	 * These four arrays are replaced by references to the quote's own arrays in showFiveLevels;
	 * prices are kept as scaled integers.
	 */
	int[] buyPrices = new int[5];
	long[] buyVolumes = new long[5];
	int[] sellPrices = new int[5];
	long[] sellVolumes = new long[5];
	private IniConfig tradeCfg;
	/**
	 * Column indexes into the holdings RecordSet, read from the trade config; the holdings branch
	 * of handleUiMessage reads entries 0 to 7.
	 */
	private int[] holdingColumns;
	/**
	 * Broker code read from the login config section; the value 52 sends a looked-up code to
	 * placeGpOrder instead of refreshStock.
	 */
	private int marketCode;
	/**
	 * Formats prices to exactly three decimals, e.g. 10.5 becomes "10.500".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("#0.000");
	/** 委托可买卖数量 */
	public int maxOrderQty = -1;
	private boolean isCounterPrice = true;
	/** 是否保留当前的市价方式 */
	public boolean isPriceManual = false;

	@Override
	public int getLayoutId() {
		// The new layout adds the quick-order quantity field etNum and the -100/+100 buttons.
		return isNewLayout ? R.layout.ql_fragment_subject_new : R.layout.ql_fragment_subject;
	}

	@Override
	public void initViews() {
		// Views are looked up in rootView, so this needs the layout from getLayoutId to be
		// inflated already.
		btnBuy = (Button) rootView.findViewById(R.id.btn_sub_mairu);
		btnSell = (Button) rootView.findViewById(R.id.btn_sub_maichu);
		tvAvailable = (TextView) rootView.findViewById(R.id.tv_ky);
		etContract = (EditText) rootView.findViewById(R.id.tv_contract);
		llMinus = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jian);
		llPlus = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jia);
		tvStopLimitUp = (TextView) rootView.findViewById(R.id.tv_sub_zt);
		tvStopLimitDown = (TextView) rootView.findViewById(R.id.tv_sub_dt);
		etPrice = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);
		etMaxNum = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
		btnBuySell = (Button) rootView.findViewById(R.id.btn_sub_mr);
		lvSellList = (ListView) rootView.findViewById(R.id.lst_sub_Buy);
		rgTab = (RadioGroup) rootView.findViewById(R.id.rl_tab);
		rlSubtract = (RelativeLayout) rootView.findViewById(R.id.rl_sub_subtract);
		rlPrice = (RelativeLayout) rootView.findViewById(R.id.rl_sub_price);
		tvPriceType = (TextView) rootView.findViewById(R.id.et_sub_price);
		tvStopLimitUpValue = (TextView) rootView.findViewById(R.id.tv_sub_zttv);
		tvStopLimitDownValue = (TextView) rootView.findViewById(R.id.tv_sub_dttv);
		// btnDelete, btnAdd and etNum exist only in the new layout, so they are bound only here.
		if (isNewLayout) {
			btnDelete = (Button) rootView.findViewById(R.id.btn_sub_delete);
			btnAdd = (Button) rootView.findViewById(R.id.btn_sub_add);
			etNum = (EditText) rootView.findViewById(R.id.ed_sub_num);
			btnDelete.setOnClickListener(this);
			btnAdd.setOnClickListener(this);
		}
		bindClickListeners();
	}

	private void bindClickListeners() {
		if (getActivity() instanceof SubMainActivity)
			((SubMainActivity) getActivity()).setRefreshListener((SubMainActivity.RefreshListener) this);
		btnBuy.setOnClickListener(this);
		btnSell.setOnClickListener(this);
		etContract.setOnClickListener(this);
		llPlus.setOnClickListener(this);
		llMinus.setOnClickListener(this);
		etPrice.setOnClickListener(this);
		btnBuySell.setOnClickListener(this);
		tvPriceType.setOnClickListener(this);
		tvStopLimitUp.setOnClickListener(this);
		tvStopLimitDown.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Reads "qsdm" from the "login" section, defaulting to 0 when it is missing.
		marketCode = app.getMIniFile().getInt("login", "qsdm", 0);
		// The buy/sell colors follow app.isPurchase, which other screens may have set before this
		// one opened.
		updateBuySellTabs(app.isPurchase);

		// The two price rows are mutually exclusive: the +/- price row shows when app.isMarket is
		// true and the price-type row shows otherwise.
		if (app.isMarket) {
			rlSubtract.setVisibility(View.VISIBLE);
			rlPrice.setVisibility(View.GONE);
		} else {
			rlSubtract.setVisibility(View.GONE);
			rlPrice.setVisibility(View.VISIBLE);
		}

		// Replaces the system keyboard with the custom keypad: TYPE_NULL suppresses the soft
		// input, and returning false still lets the EditText handle the touch. A new popup is
		// built on each press and writes into etContract through keypadListener.
		etContract.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard(etMaxNum);
					etContract.setInputType(InputType.TYPE_NULL);
					etContract.setSelected(true);
					keypadPopup = new KeypadPopup(getActivity(), app.mTradeqqNet);
					keypadPopup.setDisplayText("" + etContract.getText().toString());
					keypadPopup.setOnKeypadListener(keypadListener);
					keypadPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							etContract.setSelected(false);
						}
					});
					keypadPopup.showAt(rootView.findViewById(R.id.ll_subject_main));
				}
				return false;
			}
		});

		// 读取上次保存的合约
		String stockInfo = app.spUtils.getString("hyinfo");
		// Restores the last security that a quote reply saved under "hyinfo". The field shows
		// "code name", and later code takes the first six characters as the code.
		if (!TextUtils.isEmpty(stockInfo)) {
			ZxStockInfo zxStockInfo = new Gson().fromJson(stockInfo, ZxStockInfo.class);
			stockName = zxStockInfo.name;
			stockCode = zxStockInfo.code;
			marketType = zxStockInfo.market;
			etContract.setText("" + stockCode + " " + stockName);
		}

		// 创建委托tab,默认选中持仓
		getActivity().getBaseContext().getResources();
		ColorStateList tabColorSelector = cn.feng.skin.manager.d.b.b().c(R.color.text_main_red_selector);
		int rbCount = tabTitles.length;
		// Each tab gets one quarter of the screen width when there are four titles, and its id
		// equals its index, so checkedId in TabChangeListener works as a tab index.
		for (int i = 0; i < rbCount; i++) {
			RadioButton rb = new RadioButton(context);
			rb.setId(i);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setGravity(Gravity.CENTER);
			rb.setText(tabTitles[i]);
			rb.setTextColor(tabColorSelector);
			rb.setTextSize(18);
			rgTab.addView(rb, screenWidth / rbCount, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Must run before the TabChangeListener is created, because that listener computes
		// slideOffset from cursorOffset in its field initializer.
		initCursor();
		rgTab.setOnCheckedChangeListener(new TabChangeListener());
		// 默认选中第一个
		View view = rgTab.getChildAt(0);
		// Checking the first tab fires TabChangeListener, which commits the holdings child
		// fragment and assigns positionFragment.
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(true);
		}

		// 加载客户持仓的列数
		loadHoldingColumns();
	}

	/**
	 * Reads the column count "cn" (default 0) from section "tra_股票持仓列表". For each key c1..cN it
	 * takes the field at index 3 of the comma-separated value, then the integer at index 1 of that
	 * field split on ':'.
	 */
	private void loadHoldingColumns() {
		// The trade config is fetched lazily from the application and then cached in tradeCfg.
		if (tradeCfg == null)
			tradeCfg = QlMobileApp.getInstance().getTradeCfg();
		int cn = tradeCfg.getInt("tra_股票持仓列表", "cn", 0);
		holdingColumns = new int[cn];
		for (int i = 0; i < cn; i++) {
			String key = "c" + (i + 1);
			String value = tradeCfg.getValue("tra_股票持仓列表", key, "");
			String field = StockUtils.extractFieldByIndex(value, 3, ',');
			int num = StockUtils.extractIntByIndex(field, 1, ':');
			holdingColumns[i] = num;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only when the host's checkedId is 4 and stock login is active; clearing
		// isPriceManual lets the next quote reapply the default price type.
		if (((SubMainActivity) getActivity()).checkedId == 4 && app.isGpLogin) {
			needRefresh = true;
			isPriceManual = false;
			refreshStock(stockCode, marketType);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts the app-wide flag back into price-entry mode for whichever screen opens next.
		app.isMarket = true;
	}

	@Override
	public void handleUiMessage(Message message) {
		// Any reply or push ends the loading indicator. what 100 carries request replies, with
		// arg1 naming the request type; what 101 carries pushed quotes; what 102 clears the
		// quantity.
		dismissLoading();
		switch (message.what) {
			case 100:
				LogUtils.error(TAG, "what:" + message.what + " arg1:" + message.arg1);
				// arg1 10 carries either a holdings RecordSet or a SecurityInfo quote, told apart
				// by the type of message.obj.
				if (message.arg1 == 10) {
					// Holdings are handled only while a holdings child fragment exists to show
					// them.
					if (message.obj instanceof RecordSet && positionFragment != null) {
						RecordSet recordSet = (RecordSet) message.obj;
						if (getActivity() == null) return;
						if (recordSet != null) {
							// Each row maps fixed columns (1 fund account, 7 market, 8 code, 23
							// password) and configured columns holdingColumns[0..7] into one
							// AccountInfo.
							int qunatity = recordSet.getRowCount();
							List<AccountInfo> stockList = new ArrayList<AccountInfo>();
							for (int i = 0; i < qunatity; i++) {
								AccountInfo gpAccountInfo = new AccountInfo();
								recordSet.seek(i);
								gpAccountInfo.fundAccount = recordSet.getString(1);
								gpAccountInfo.nameText = recordSet
										.getString(holdingColumns[0]);
								gpAccountInfo.useAmount = recordSet.getInt(holdingColumns[4]);
								gpAccountInfo.profitSubText = recordSet.getString(holdingColumns[7]);
								gpAccountInfo.password = recordSet.getString(23);
								gpAccountInfo.market = recordSet.getInt(7);
								gpAccountInfo.stockCode = recordSet.getString(8);
								gpAccountInfo.nameSubText = recordSet.getString(holdingColumns[1]);
								gpAccountInfo.typeText = recordSet.getString(holdingColumns[2]);
								gpAccountInfo.typeSubText = recordSet.getString(holdingColumns[3]);
								gpAccountInfo.profitText = recordSet.getString(holdingColumns[6]);
								gpAccountInfo.useSubAmount = recordSet.getInt(holdingColumns[5]);
								stockList.add(gpAccountInfo);
							}
							// Replaces the app-wide holdings list; an empty reply clears the
							// holdings view too.
							app.lstStock = stockList;
						}
						if (app.lstStock != null)
							positionFragment.showPositions(app.lstStock);
					} else if (message.obj instanceof SecurityInfo) { // 请求五档数据
						// Quote reply: fill the five levels, then, when both code and name are
						// present, adopt this security as the current one.
						stockInfo = (SecurityInfo) message.obj;
						if (getActivity() == null) return;
						if (stockInfo != null)
							showFiveLevels(stockInfo);

						if (!TextUtils.isEmpty(stockInfo.securityName)
								&& !TextUtils.isEmpty(stockInfo.fullName)) {
							// securityName holds the code and fullName the name, so the field
							// reads "code name".
							etContract.setText(stockInfo.securityName + " " + stockInfo.fullName);
							stockCode = stockInfo.securityName;
							stockName = stockInfo.fullName;

							if (TextUtils.isEmpty("" + stockInfo.dataType)) {
								if (etContract.getText().toString().contains("000")) {
									marketType = 2;
								} else {
									marketType = 1;
								}
							} else {
								marketType = stockInfo.dataType;
							}

							// Sets the limit labels, the price step and the initial price before
							// the default price type is chosen below.
							updateStopLimits(stockInfo);
							// isPriceManual is true only after onRefresh, which keeps the user's
							// price type; every other path resets the type from the market.
							if (!isPriceManual) {
								if (marketType == 1) {
									isCounterPrice = true;
									tvPriceType.setText("五档即成剩撤");
								} else {
									isCounterPrice = false;
									tvPriceType.setText("对方最优价格");
								}
							}
							// Runs on the main thread 500 ms later, after this handler has updated
							// stockCode and marketType, so the quantity query uses the new
							// security.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									sendPriceRequest();
								}
							}, 500);

							// Saves the selection as JSON so initData and refreshStock can restore
							// it.
							ZxStockInfo zxStockInfo = new ZxStockInfo();
							zxStockInfo.name = stockInfo.fullName;
							zxStockInfo.market = stockInfo.dataType;
							zxStockInfo.code = stockInfo.securityName;
							PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

							// Linear scan of the self-selected list by code; the result sets the
							// menu's self-selected marker.
							boolean contains = false;
							for (ZxStockInfo zxInfo : app.mZxStockInfos) {
								if (TextUtils.equals(zxInfo.code, stockInfo.securityName)) {
									contains = true;
									break;
								}
							}
							if (getActivity() instanceof SubMainActivity) {
								SubMainActivity activity = (SubMainActivity) getActivity();
								if (activity != null && activity.menuFragment != null)
									activity.menuFragment.setSelfSelected(contains);
							}
						}
					}
				} else if (message.arg1 == 11) {
					// Code lookup reply from the keypad: only the first match is used, and an
					// empty list does nothing.
					if (message.obj instanceof StockListResponse) {
						StockListResponse dictionaryList = (StockListResponse) message.obj;
						if (dictionaryList.stocks.size() > 0) {
							String stockCode = dictionaryList.stocks.get(0).securityName;
							byte nMarket = dictionaryList.stocks.get(0).dataType;
							if (marketCode == 52) {
								placeGpOrder(stockCode, (int) nMarket);
							} else {
								refreshStock(stockCode, nMarket);
							}
						}
					}
				} else if (message.arg1 == 26) {
					// obj must be an Integer here. maxOrderQty then bounds the quantity checks in
					// onClick, and the hint wording follows the buy/sell side.
					dismissLoading();
					maxOrderQty = (Integer) message.obj;
					if (getActivity() == null) return;
					if (app.isPurchase)
						etMaxNum.setHint("最大可买:" + maxOrderQty);
					else
						etMaxNum.setHint("最大可卖:" + maxOrderQty);

					// 快速下单界面最大可买卖数量
					if (isNewLayout) {
						if (app.isPurchase)
							etNum.setHint("可买:" + maxOrderQty);
						else
							etNum.setHint("可卖:" + maxOrderQty);
					}
					// Re-enables pushed quotes after showEmptyQuote had turned them off.
					listEnabled = true;
				} else if (message.arg1 == 19) {
					// Takes the code (column 8) and market (column 7) from the first row, shows
					// the column 19 text when it is present, and reloads that security.
					if (message.obj instanceof RecordSet) {
						RecordSet recordSet = (RecordSet) message.obj;
						recordSet.first();
						String sharecode = recordSet.getString(8);
						byte marketType = (byte) (recordSet.getInt(7));
						recordSet.getInt(20);
						String infor = recordSet.getString(19);
						if (!TextUtils.isEmpty(infor)) {
							showError2(infor);
						}
						refreshStock(sharecode, marketType);
					}
				} else if (message.arg1 == 27) {
					// Order result: clear the quantity, re-query the maximum quantity after 500
					// ms, show the column 19 message as a long toast, and rebuild the current tab.
					etNum.setText("");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sendPriceRequest();
						}
					}, 500);

					// The delayed query is scheduled before this check, so it is still queued even
					// if the fragment has detached.
					if (getActivity() == null) return;
					if (message.obj instanceof RecordSet) {
						RecordSet recordSet = (RecordSet) message.obj;
						String showMsg = recordSet.getString(19);
						recordSet.getString(10);
						Toast.makeText(context, showMsg, 1).show();

						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.replace(R.id.fl_query, createChildFragment(currentTab));
						transaction.commit();
					}
				} else if (message.arg1 == 7) {
					// arg1 7, 5 and 3 match the sub_child_type values that createChildFragment
					// gives the cancel, order and trade tabs; each RecordSet is passed to
					// positionFragment.showDealList.
					if (message.obj instanceof RecordSet) {
						RecordSet recordSet = (RecordSet) message.obj;
						if (positionFragment != null) {
							positionFragment.showDealList(recordSet);
						}
					}
				} else if (message.arg1 == 5) {
					if (message.obj instanceof RecordSet) {
						RecordSet recordSet = (RecordSet) message.obj;
						if (positionFragment != null) {
							positionFragment.showDealList(recordSet);
						}
					}
				} else if (message.arg1 == 3) {
					if (message.obj instanceof RecordSet) {
						RecordSet recordSet = (RecordSet) message.obj;
						if (positionFragment != null) {
							positionFragment.showDealList(recordSet);
						}
					}
				}
				break;
			case 101:
				// A pushed quote is drawn only while listEnabled, so a cleared contract is not
				// refilled by a late push.
				if (listEnabled) {
					if (message.arg1 == 10) {
						if (message.obj instanceof SecurityInfo) {
							stockInfo = (SecurityInfo) message.obj;
							if (stockInfo != null)
								showFiveLevels(stockInfo);
						}
					}
				}
				break;
			case 102:
				// Clears the quick-order quantity field.
				etNum.setText("");
				break;
			default:
				break;
		}
	}

	/**
	 * 行情数据显示
	 * @param stockInfo
	 */
	private void showFiveLevels(final SecurityInfo stockInfo) {

		// Skips work once the fragment has detached from its activity.
		if (getActivity() == null) return;
		buyPrices = stockInfo.bidPrices;
		buyVolumes = stockInfo.bidVolumes;
		sellPrices = stockInfo.askPrices;
		sellVolumes = stockInfo.askVolumes;

		// A quote without a code means no valid security, so the whole panel switches to
		// placeholders.
		if (stockInfo.securityName == null) {
			showEmptyQuote();
			return;
		}

		// Eleven rows: ask 5 down to ask 1, a blank separator, then bid 1 to bid 5, so the best
		// ask and the best bid meet in the middle.
		final List<SubjectRow> rows = new ArrayList<>();
		rows.add(new SubjectRow("卖五", StockUtils.makeSignedItem(
				context, stockInfo.askPrices[4], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.askVolumes[4], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("卖四", StockUtils.makeSignedItem(
				context, stockInfo.askPrices[3], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.askVolumes[3], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("卖三", StockUtils.makeSignedItem(
				context, stockInfo.askPrices[2], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.askVolumes[2], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("卖二", StockUtils.makeSignedItem(
				context, stockInfo.askPrices[1], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.askVolumes[1], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("卖一", StockUtils.makeSignedItem(
				context, stockInfo.askPrices[0], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.askVolumes[0], stockInfo.flags.shortValue()), null, null));
		// The separator has a null price, so convert leaves it blank and the click handler ignores
		// it.
		rows.add(new SubjectRow("", null, "", "", null));
		rows.add(new SubjectRow("买一", StockUtils.makeSignedItem(
				context, stockInfo.bidPrices[0], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.bidVolumes[0], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("买二", StockUtils.makeSignedItem(
				context, stockInfo.bidPrices[1], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.bidVolumes[1], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("买三", StockUtils.makeSignedItem(
				context, stockInfo.bidPrices[2], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.bidVolumes[2], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("买四", StockUtils.makeSignedItem(
				context, stockInfo.bidPrices[3], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.bidVolumes[3], stockInfo.flags.shortValue()), null, null));
		rows.add(new SubjectRow("买五", StockUtils.makeSignedItem(
				context, stockInfo.bidPrices[4], stockInfo.digits, stockInfo.state, stockInfo.state),
				ClickFilter.formatVolume(stockInfo.bidVolumes[4], stockInfo.flags.shortValue()), null, null));

		final CommonListAdapter<SubjectRow> rowAdapter =
				new CommonListAdapter<SubjectRow>(context, R.layout.ql_item_subject_lst, rows) {
					@Override
					public void convert(ViewHolder holder, final SubjectRow row) {
						// Binds one row: a null price leaves the price text empty and sets the
						// value color to 0 (transparent). A volume of "0" shows "----" in white,
						// any other non-empty volume shows in gold (200, 152, 53), and an empty
						// volume leaves the cell as it is.
						holder.setText(R.id.tv_item_sub_sell, row.label);

						TextView price = (TextView) holder.getView(R.id.tv_item_sub_num);
						price.setText(row.price == null ? "" : row.price.text);
						if (row.price != null)
							price.setTextColor(row.price.textColor);

						View tv_value = holder.getView(R.id.tv_value);
						if (tv_value instanceof TextView){
							((TextView)tv_value).setTextColor(row.price == null ? 0 : row.price.textColor);
						}

						TextView tvMM = (TextView) holder.getView(R.id.tv_item_sub_dj);
						if(row.volume.equals("0")){
							holder.setText(R.id.tv_item_sub_dj,"----");
							tvMM.setTextColor(Color.WHITE);
						}else
						if(!TextUtils.isEmpty(row.volume)){
							holder.setText(R.id.tv_item_sub_dj,row.volume);
							tvMM.setTextColor(Color.rgb(200,152,53));
						}
					}
				};

		lvSellList.setAdapter(rowAdapter);
		// Tapping a level copies its price into etPrice, e.g. "10.5" becomes "10.500", and
		// re-queries the maximum quantity at that price. The separator row and the "- - - -"
		// placeholder are skipped.
		lvSellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (rows.get(position).price != null){
					if (!rows.get(position).price.text.equals("- - - -")){
						etPrice.setText(priceFormat.format(Double.parseDouble(rows.get(position).price.text)));
						priceValue = Double.parseDouble(rows.get(position).price.text);
						sendPriceRequest();
					}
				}
			}
		});
	}

	/**
	 * 更新涨跌停数据
	 *
	 * @param stockInfo
	 */
	private void updateStopLimits(SecurityInfo stockInfo) {
		// Both limits are rendered with unitSize, and the price step comes from state: state 2
		// gives 0.01 and state 3 gives 0.001.
		ColoredText upperLimit = StockUtils.makeSignedItem(
				context, stockInfo.upperLimit, stockInfo.unitSize, stockInfo.state, stockInfo.state);
		ColoredText lowerLimit = StockUtils.makeSignedItem(
				context, stockInfo.lowerLimit, stockInfo.unitSize, stockInfo.state, stockInfo.state);

		tvStopLimitUp.setText("涨停：" + upperLimit.text);
		tvStopLimitDown.setText("跌停：" + lowerLimit.text);
		priceStep = 1 / (Math.pow(10, stockInfo.state));

		// A tradeDate of 0 makes the initial price come from digits instead. Only state 3 is
		// padded to three decimals; otherwise Double's own text is shown, e.g. "10.5".
		if (stockInfo.tradeDate == 0) {
			if (stockInfo.state == 3) {
				etPrice.setText("" + priceFormat.format(DecimalUtils.divideByPow10Double(stockInfo.digits, stockInfo.state, stockInfo.state)));
			} else {
				etPrice.setText("" + DecimalUtils.divideByPow10Double(stockInfo.digits, stockInfo.state, stockInfo.state));
			}
		} else {
			if (stockInfo.state == 3) {
				etPrice.setText("" + priceFormat.format(DecimalUtils.divideByPow10Double(stockInfo.tradeDate, stockInfo.state, stockInfo.state)));
			} else {
				etPrice.setText("" + DecimalUtils.divideByPow10Double(stockInfo.tradeDate, stockInfo.state, stockInfo.state));
			}
		}

		// A preset price in app.dishPrice overrides the computed one; onPause clears it.
		if (!TextUtils.isEmpty(app.dishPrice)) {
			etPrice.setText(app.dishPrice);
		}

		// priceValue follows tradeDate only when the upper limit is a real value rather than the
		// "----" placeholder.
		if (!upperLimit.text.equals("----"))
			priceValue = DecimalUtils.divideByPow10Double(stockInfo.tradeDate, stockInfo.state, stockInfo.state);

		tvStopLimitUpValue.setText(priceStep + "");
		tvStopLimitDownValue.setText(priceStep + "");
	}

	/**
	 * Centers the cursor in the first tab: offset = (tabWidth - cursor px) / 2. For example, a
	 * 1080 px screen gives tabWidth 270, a 60 dp cursor at density 3 is 180 px, and the offset is
	 * 45.
	 */
	private void initCursor() {
		ivCursor = (ImageView) rootView.findViewById(R.id.cursor);
		tabWidth = screenWidth / tabTitles.length;
		// 初始居中
		cursorOffset = (int) ((tabWidth - DisplayUtils.dpToPx(context, cursorWidthDp)) / 2.0f);
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		ivCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Dispatches on the clicked view's id, using if/else on resource ids rather than a switch.
	 */
	@Override
	public void onClick(View view) {
		int i = view.getId();
		// Switching side updates the shared flag first, because updateBuySellTabs and
		// sendPriceRequest both read app.isPurchase.
		if (i == R.id.btn_sub_mairu) {// 买
			app.isPurchase = true;
			updateBuySellTabs(app.isPurchase);
			sendPriceRequest();
		} else if (i == R.id.btn_sub_maichu) {// 卖
			app.isPurchase = false;
			updateBuySellTabs(app.isPurchase);
			sendPriceRequest();
		} else if (i == R.id.ll_sub_jian) {// 减价
			// Step the price down once and clamp at zero, e.g. 10.000 with step 0.01 becomes
			// 9.990, and 0.005 becomes 0.000.
			if (isInvalidNumber(etPrice.getText().toString().trim())) {
				showToast("请输入购买数量！");
			} else {
				priceValue = Double.parseDouble(etPrice.getText().toString().trim());
				priceValue -= priceStep;
				if (priceValue <= 0)
					priceValue = 0.0;
				etPrice.setText(priceFormat.format(priceValue));
			}
		} else if (i == R.id.ll_sub_jia) {// 加价
			if (isInvalidNumber(etPrice.getText().toString().trim())) {
				showToast("请输入购买数量！");
			} else {
				// Step up with no upper bound applied here; the limit-up price is not enforced.
				priceValue = Double.parseDouble(etPrice.getText().toString().trim());
				priceValue += priceStep;
				etPrice.setText("" + priceFormat.format(priceValue));
			}
		} else if (i == R.id.tv_sub_ztdtjia) {// 委托价格文本框
		} else if (i == R.id.btn_sub_mr) {// 买入/卖出按钮(委托)
			// New layout checks, in order: contract present, quantity present, quantity parses as
			// an int (otherwise "超出可输入数量"), not above maxOrderQty, and above zero. While
			// maxOrderQty is still -1, every positive quantity fails the bound check.
			if (isNewLayout) {
				if (TextUtils.isEmpty(etContract.getText().toString().trim())) {
					showToast("请输入正确的券商代码！");
					return;
				}
				if (TextUtils.isEmpty(etNum.getText().toString().trim())) {
					showToast("请输入委托数量！");
					return;
				}
				try {
					Integer.parseInt(etNum.getText().toString().trim());
				} catch (NumberFormatException e) {
					showToast("超出可输入数量");
					return;
				}
				if (app.isPurchase) {
					if (Integer.parseInt(etNum.getText().toString().trim()) > maxOrderQty) {
						showToast("最大可买超出范围");
						return;
					}
				} else {
					if (Integer.parseInt(etNum.getText().toString().trim()) > maxOrderQty) {
						showToast("最大可卖超出范围");
						return;
					}
				}
				if (Integer.parseInt(etNum.getText().toString().trim()) <= 0) {
					showToast("委托数量不能小于0");
					return;
				}
			} else {
				// The old layout validates etMaxNum instead, with the same parse and maxOrderQty
				// checks.
				if (TextUtils.isEmpty(etMaxNum.getText().toString().trim())) {
					showToast("请输入委托数量！");
					return;
				}
				try {
					Integer.parseInt(etMaxNum.getText().toString().trim());
				} catch (NumberFormatException e) {
					showToast("超出可输入数量");
					return;
				}
				if (isInvalidNumber(etMaxNum.getText().toString().trim())) {
					showToast("委托数量格式有误");
					return;
				}
				if (app.isPurchase) {
					if (Integer.parseInt(etMaxNum.getText().toString().trim()) > maxOrderQty) {
						showToast("最大可买超出范围");
						return;
					}
				} else {
					if (Integer.parseInt(etMaxNum.getText().toString().trim()) > maxOrderQty) {
						showToast("最大可卖超出范围");
						return;
					}
				}
			}

			// An order needs a shareholder account for the current market before the confirmation
			// dialog is shown.
			if (TextUtils.isEmpty(app.gpAccountInfo.findAccountById(marketType))) {
				showToast("股东账号为空");
			} else {
				showOrderConfirm(app.isPurchase);
			}
		} else if (i == R.id.et_sub_price) {
			// Opens the price-type picker; the popup receives whether marketType is 1, and the
			// choice arrives through priceSelectListener.
			hideKeyboard(etMaxNum);
			boolean isBuy = marketType == 1;
			tvPriceType.setSelected(true);
			pricePopup = new PricePopup(getActivity(), isBuy);
			pricePopup.setDisplayText("" + etContract.getText().toString());
			pricePopup.setOnPriceSelectListener(priceSelectListener);
			pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					tvPriceType.setSelected(false);
				}
			});
			pricePopup.showAt(rootView.findViewById(R.id.ll_subject_main));
		} else if (i == R.id.tv_sub_zt) {// 涨停
			// The limit labels copy the raw limit, scaled by state, into etPrice at three
			// decimals; they do nothing before the first quote.
			if (stockInfo != null) {
				etPrice.setText(priceFormat.format(
						DecimalUtils.divideByPow10Double(stockInfo.upperLimit, stockInfo.state, stockInfo.state)));
			}
		} else if (i == R.id.tv_sub_dt) {// 跌停
			if (stockInfo != null)
				etPrice.setText(priceFormat.format(DecimalUtils.divideByPow10Double(stockInfo.lowerLimit, stockInfo.state, stockInfo.state)));
		} else if (i == R.id.btn_sub_delete) {
			// Subtract 100 only while the value is above 100: 300 goes to 200, then 100, then
			// stays; 150 goes to 50, then stays.
			if (isInvalidNumber(etNum.getText().toString().trim())) {
				showToast("请输入购买数量！");
			} else {
				try {
					Integer.parseInt(etNum.getText().toString().trim());
				} catch (NumberFormatException e) {
					showToast("超出可输入数量");
					return;
				}
				int num = Integer.parseInt(etNum.getText().toString().trim());
				if (num > 100) {
					num -= 100;
					etNum.setText("" + num);
				}
			}
		} else if (i == R.id.btn_sub_add) {
			// Adds 100; an empty or non-numeric field becomes "100". A value too large for int,
			// such as "9999999999", passes the regex but fails parseInt, so it gets the toast.
			if (isInvalidNumber(etNum.getText().toString().trim())) {
				etNum.setText("100");
			} else {
				try {
					Integer.parseInt(etNum.getText().toString().trim());
				} catch (NumberFormatException e) {
					showToast("超出可输入数量");
					return;
				}
				int num = Integer.parseInt(etNum.getText().toString().trim());
				num += 100;
				etNum.setText("" + num);
			}
		}

	}

	/**
	 * Placeholder state used when no security is known: the prices show "----", pushed quotes stay
	 * off until the arg1 26 reply, and level clicks are disabled.
	 */
	private void showEmptyQuote() {
		etPrice.setText("----");
		tvStopLimitUp.setText("涨停：----");
		tvStopLimitDown.setText("跌停：----");
		etNum.setHint("");
		listEnabled = false;

		EmptyListAdapter emptyAdapter = new EmptyListAdapter(getActivity());
		lvSellList.setAdapter(emptyAdapter);
		lvSellList.setOnItemClickListener(null);
	}

	@Override
	public void onRefresh() {
		// Unlike the other refresh paths, this one keeps the chosen price type by setting
		// isPriceManual.
		this.needRefresh = true;
		isPriceManual = true;
		refreshStock(stockCode, marketType);
	}

	/**
	 * Moves the cursor under the checked tab and swaps the child fragment for that tab.
	 */
	private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
		// 调整位置偏移量以适应各种分辨率
		private int slideOffset = (int) (cursorOffset * 2 + DisplayUtils.dpToPx(context, cursorWidthDp));

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Slides from the old tab's x position to the new one; fillAfter keeps the cursor
			// there after the 300 ms animation.
			Animation animation = new TranslateAnimation(
					slideOffset * currentTab, slideOffset * checkedId, 0, 0);
			currentTab = checkedId;
			animation.setFillAfter(true);
			animation.setDuration(300);
			ivCursor.startAnimation(animation);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_query, createChildFragment(checkedId));
			transaction.commit();
		}
	}

	/**
	 * Maps the tab to a sub_child_type: 0 to 100 (holdings, also kept in positionFragment), 1 to 7
	 * (cancel, with code, name and the buy/sell button text as MMLB), 2 to 5, 3 to 3, and anything
	 * else to 100.
	 */
	private BaseFragment createChildFragment(int type) {
		BaseFragment localFragment = null;
		Bundle args = new Bundle();
		switch (type) {
			case 0:
				args.putInt("sub_child_type", 100);
				args.putString("hyname", stockName);
				positionFragment = SubPositionFragment.newInstance(this, args, marketType);
				localFragment = positionFragment;
				break;
			case 1:
				args.putInt("sub_child_type", 7);
				args.putString("HYDM", stockCode);
				args.putString("hyname", stockName);
				args.putString("MMLB", "" + btnBuySell.getText().toString().trim());
				localFragment = SubPositionFragment.newInstance(this, args, marketType);
				break;
			case 2:
				args.putInt("sub_child_type", 5);
				localFragment = SubPositionFragment.newInstance(this, args, marketType);
				break;
			case 3:
				args.putInt("sub_child_type", 3);
				localFragment = SubPositionFragment.newInstance(this, args, marketType);
				break;
			default:
				args.putInt("sub_child_type", 100);
				localFragment = SubPositionFragment.newInstance(this, args, marketType);
				break;
		}
		return localFragment;
	}

	/**
	 * Highlights the active side button; the order button reads 买入 on red for a buy and 卖出 on
	 * green for a sell.
	 */
	private void updateBuySellTabs(boolean isBuy) {
		if (isBuy) {
			btnBuy.setBackgroundColor(getResources().getColor(R.color.sub_btn_qbg));
			btnSell.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
			btnBuy.setTextColor(getResources().getColor(R.color.sub_text_white));
			btnSell.setTextColor(getResources().getColor(R.color.sub_text_red));
			btnBuySell.setText("买入");// 买卖按钮
			btnBuySell.setBackgroundColor(getResources().getColor(R.color.red));
		} else {
			btnBuy.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
			btnSell.setBackgroundColor(getResources().getColor(R.color.sub_btn_qbg));
			btnBuy.setTextColor(getResources().getColor(R.color.sub_text_red));
			btnSell.setTextColor(getResources().getColor(R.color.sub_text_white));
			btnBuySell.setText("卖出");// 买卖按钮
			btnBuySell.setBackgroundColor(getResources().getColor(R.color.sub_text_green));
		}
	}

	/**
	 * Rebuilt on each contract touch; the keypad listener uses it to echo the text back.
	 */
	private KeypadPopup keypadPopup;
	private PricePopup pricePopup;

	/**
	 * "##" deletes one character when the text is 1 to 6 long, or cuts a longer "code name" text
	 * to its first six characters. "**" clears the field and the quote. Other keys append only
	 * while the text is shorter than 6, and reaching exactly 6 sends code lookup 11, whose reply
	 * lands in arg1 11.
	 */
	private KeypadPopup.OnKeypadListener keypadListener =
			new KeypadPopup.OnKeypadListener() {
				@Override
				public void onKey(String txt) {
					if (txt.equals("##")) {//删除
						String txt2 = etContract.getText().toString();
						if (txt2.length() > 0 && txt2.length() <= 6) {
							if (txt2.length() > 0) {
								txt2 = txt2.substring(0, txt2.length() - 1);
								etContract.setText("" + txt2);
							}
						} else if (txt2.length() > 6) {
							txt2 = txt2.substring(0, 6);
							etContract.setText("" + txt2);
						}
					} else if (txt.equals("**")) {
						etContract.setText("");
						showEmptyQuote();
					} else {
						if (etContract.getText().toString().length() < 6) {
							etContract.getText().append(txt);
							if (etContract.getText().toString().length() == 6) {
								needRefresh = true;
								isPriceManual = false;
								QuoteRequests.sendCodeMarketQuery11(
										app.mHqNet, etContract.getText().toString(), ByteCodes.secondCodes);
							}
						}
					}
					keypadPopup.setDisplayText("" + etContract.getText().toString());// 同步显示
				}
			};

	/** 订阅合约代码 */
	public void subscribeQuote(String newSecurityName, byte newDataType) {
		// 查询实时行情
		app.mHqNet.setHandler(handler);
		// Routes quote replies to this fragment first; the reply comes back as an arg1 10
		// SecurityInfo.
		QuoteRequests.sendCodeNameQuery10(app.mHqNet, newDataType, newSecurityName);
	}

	/**
	 * Sends a transfer query with the code as queryKey, the market in offset, and limit 1 for a
	 * buy or 2 for a sell.
	 */
	public void placeGpOrder(String stockCode, int nMarket) {
		app.mHqNet.setHandler(handler);
		QueryRequestBean requestBean = new QueryRequestBean();
		requestBean.fundAccount = app.gpAccountInfo.account.fundAccount;
		requestBean.password = app.gpAccountInfo.account.password;
		requestBean.queryKey = stockCode;
		requestBean.offset = nMarket;
		requestBean.limit = app.isPurchase ? 1 : 2;
		app.mTradegpNet.sendTransfer(requestBean);
	}

	/** 显示委托确认页面 */
	private void showOrderConfirm(boolean isBuy) {
		// Builds the text lines for the confirmation dialog; confirming calls submitEntrust.
		ArrayList<String> contents = new ArrayList<>();
		Bundle bundle = new Bundle();
		bundle.putString("order_name", "委托下单");
		contents.add("资金账号：" + app.gpAccountInfo.account.fundAccount);
		contents.add("股东账号：" + app.gpAccountInfo.findAccountById(marketType));
		// Re-derives stockCode from the contract field's first six characters, e.g. "600000 NAME"
		// becomes "600000".
		stockCode = etContract.getText().toString().trim();
		if (stockCode.length() > 6)
			stockCode = stockCode.substring(0, 6);
		LogUtils.info(TAG, "合约代码 ：" + stockCode);
		contents.add("标的代码：" + stockCode + "(" + stockName + ")");
		if (isBuy)
			contents.add("买卖类型：买入");
		else
			contents.add("买卖类型：卖出");
		// Price-entry mode shows the typed price; otherwise the dialog shows the chosen price
		// type.
		if (app.isMarket)
			contents.add("委托价格：" + etPrice.getText().toString().trim());
		else
			contents.add("市价方式：" + tvPriceType.getText().toString().trim());
		if (isNewLayout)
			contents.add("委托数量：" + etNum.getText().toString().trim());
		else
			contents.add("委托数量：" + etMaxNum.getText().toString().trim());
		bundle.putStringArrayList("order_content", contents);
		OrderConfirmDialog orderDialog = OrderConfirmDialog.newInstance(bundle);
		orderDialog.setOnConfirmListener(confirmListener);
		orderDialog.show(getFragmentManager(), "entrustConfirmDialog");
	}

	/** 按当前价格查询可委托数量 */
	private void sendPriceRequest() {
		// Asks for the order capacity at the current price. It stops with a toast when there is no
		// shareholder account for the market, and stops silently when the fund account or password
		// is empty. The arg1 26 branch of handleUiMessage is where maxOrderQty and the hints are
		// set.
		etNum.setHint("");
		app.mTradegpNet.setHandler(handler);
		AccountOrderInfo bean = new AccountOrderInfo();
		String sharecodeStr = app.gpAccountInfo.findAccountById(marketType);
		if (TextUtils.isEmpty(sharecodeStr)) {
			showToast("股东账号不能为空");
			return;
		}
		if (TextUtils.isEmpty(app.gpAccountInfo.account.fundAccount)
				|| TextUtils.isEmpty(app.gpAccountInfo.account.password)) {
			return;
		}
		bean.shareholderAccount = sharecodeStr;
		bean.market2 = marketType;
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;

		bean.optionCode = stockCode;
		// Placeholder prices are left out of the request.
		if (!"---".equals(etPrice.getText().toString().trim())
				&& !"----".equals(etPrice.getText().toString().trim()))
			bean.price = etPrice.getText().toString().trim();
		if (app.isPurchase) {
			bean.side = 1;
		} else {
			bean.side = 2;
		}
		bean.dummy = 22;
		String priceType = "0";
		// Outside price-entry mode the type comes from the label, so the label must be set before
		// this runs.
		if (!app.isMarket)
			priceType = priceTypeCode();
		app.mTradegpNet.sendEntrust(bean, 1, priceType);
	}

	/**
	 * Maps the price-type label by substring to a code: 对方最优价格 01, 本方最优价格 02, 即时成交剩余撤销 03, 五档即成剩撤
	 * 04, 全额成交或撤销 05, 五档即成剩转限价 06, and anything else "0". The first match wins.
	 */
	private String priceTypeCode(){
		String priceType = "0";
		if(tvPriceType.getText().toString().trim().contains("对方最优价格")){
			priceType = "01";
		}else
		if(tvPriceType.getText().toString().trim().contains("本方最优价格")){
			priceType = "02";
		}else
		if(tvPriceType.getText().toString().trim().contains("即时成交剩余撤销")){
			priceType = "03";
		}else
		if(tvPriceType.getText().toString().trim().contains("五档即成剩撤")) {
			priceType = "04";
		}else
		if(tvPriceType.getText().toString().trim().contains("全额成交或撤销")){
			priceType = "05";
		}else
		if(tvPriceType.getText().toString().trim().contains("五档即成剩撤")) {
			priceType = "04";
		}else
		if(tvPriceType.getText().toString().trim().contains("五档即成剩转限价")) {
			priceType = "06";
		}
		return priceType;
	}

	/**委托下单 */
	private void submitEntrust() {
		// Sends the confirmed order after checking that there is a price text, a shareholder
		// account, a fund account and a code, each with its own toast.
		if (TextUtils.isEmpty(etPrice.getText().toString().trim())) {
			Toast.makeText(context, "委托价格无效", 1).show();
			return;
		}
		AccountOrderInfo bean = new AccountOrderInfo();

		String sharecodeStr = app.gpAccountInfo.findAccountById(marketType);
		if (TextUtils.isEmpty(sharecodeStr)) {
			Toast.makeText(context, "股东账号不能为null", 1).show();
			return;
		}
		if (TextUtils.isEmpty(app.gpAccountInfo.account.fundAccount)) {
			Toast.makeText(context, "资金帐号不能为null", 1).show();
			return;
		}
		if (TextUtils.isEmpty(stockCode)) {
			Toast.makeText(context, "交易市场不能为null", 1).show();
			return;
		}
		app.mTradegpNet.setHandler(handler);
		bean.shareholderAccount = sharecodeStr;
		bean.market2 = marketType;
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;
		bean.optionCode = stockCode;
		// An empty quantity field falls back to maxOrderQty.
		if (isNewLayout) {
			if (TextUtils.isEmpty(etNum.getText().toString().trim()))
				bean.quantity = maxOrderQty;
			else
				bean.quantity = Integer.parseInt(etNum.getText().toString().trim());
		} else {
			if (TextUtils.isEmpty(etMaxNum.getText().toString().trim()))
				bean.quantity = maxOrderQty;
			else
				bean.quantity = Integer.parseInt(etMaxNum.getText().toString().trim());
		}
		//此处需要判断是哪种委托
		String priceType = "0";
		// isMarket true is the price-entry mode, in which initData shows the +/- price row. The
		// order is sent with type "0", and a "---" or "----" price leaves bean.price unset.
		if (app.isMarket) {
			if (!"---".equals(etPrice.getText().toString().trim())
					&& !"----".equals(etPrice.getText().toString().trim())) {
				bean.price = etPrice.getText().toString().trim();
				priceType = "0";
			}
		} else { // 非市价 用户选的价格类型
			// In price-type mode the price is sent empty, and a blank type label abandons the
			// order without any message.
			bean.price = "";
			if (TextUtils.isEmpty(tvPriceType.getText().toString().trim()))
				return;

			if (tvPriceType.getText().toString().trim().contains("对方最优价格")) {
				priceType = "01";

			} else if (tvPriceType.getText().toString().trim().contains("本方最优价格")) {
				priceType = "02";

			} else if (tvPriceType.getText().toString().trim().contains("即时成交剩余撤销")) {
				priceType = "03";
			} else if (tvPriceType.getText().toString().trim().contains("五档即成剩撤")) {
				priceType = "04";
			} else if (tvPriceType.getText().toString().trim().contains("全额成交或撤销")) {
				priceType = "05";

			} else if (tvPriceType.getText().toString().trim().contains("五档即成剩撤")) {
				priceType = "04";

			} else if (tvPriceType.getText().toString().trim().contains("五档即成剩转限价")) {
				priceType = "06";

			}
		}


		if (app.isPurchase) {
			bean.side = 1;
		} else {
			bean.side = 2;
		}
		LogUtils.error("买入下单：", "" + priceType);
		LogUtils.error("  bean.wtPrice ：", "" + bean.price);
		// The order is sent through sendCancel with mode 0; sendPriceRequest uses sendEntrust with
		// mode 1.
		app.mTradegpNet.sendCancel(bean, 0, priceType);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again it re-subscribes the current quote, or opens stock
		// login if the user is not logged in.
		super.onHiddenChanged(hidden);
		LogUtils.info(TAG, "onHiddenChanged");

		// 行情
		if (!hidden && app.isGpLogin) {
			subscribeQuote(stockCode, marketType);
		} else if (!hidden && !app.isGpLogin) {
			// 先登陆股票再来
			startActivity(new Intent(getActivity(), LoginForGPActivity.class));
		}
	}

	/**
	 * 判断String数据是否不能转换成数字
	 *
	 * @param str
	 * @return
	 */
	public boolean isInvalidNumber(String str) {
		// 正数,负数,小数验证
		Pattern pattern = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)");
		// Accepts an optional minus, then digits with an optional point and decimals, or a
		// point-led decimal: "12", "-3." and ".5" match, while "", "1e3" and "1,000" do not.
		Matcher isNum = pattern.matcher(str);
		if (TextUtils.isEmpty(str) || !isNum.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 刷新数据
	 *
	 * @param stockCode
	 * @param nMarket
	 */
	public void refreshStock(String stockCode, byte nMarket) {

		// Acts only while attached, logged in and visible, and only when a selection was saved. It
		// subscribes with the arguments passed in, not the saved code, and rebuilds the current
		// tab when needRefresh is set.
		if (getActivity() != null && app.isGpLogin && !isHidden()) {
			String stockInfo = app.spUtils.getString("hyinfo");
			if (!TextUtils.isEmpty(stockInfo)) {
				ZxStockInfo zxStockInfo = new Gson()
						.fromJson(stockInfo, ZxStockInfo.class);
				if (!TextUtils.isEmpty(zxStockInfo.code)) {
					showLoading("请求数据,请稍后...");
					subscribeQuote(stockCode, nMarket);
				}
				if (needRefresh) {
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.fl_query,
							createChildFragment(currentTab));
					transaction.commit();
				}
			}
		}
	}

	/**
	 * 隐藏系统键盘
	 *
	 * @param editText 主要用于获取context
	 */
	public static void hideKeyboard(View editText) {
		// Any view works as the argument, since only its context and window token are used;
		// nothing happens when the input method is not active.
		InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the app-wide preset price so a later updateStopLimits does not apply it again.
		app.dishPrice = "";
	}

	@Override
	public void onEvent(PayloadHolder holder) {
		super.onEvent(holder);
		// An event with code 3 and payload "DisconnectGPSucceed" triggers a full refresh, but only
		// while logged in, visible and resumed.
		if (holder.getCode() == 3) {
			if (holder.getPayload() instanceof String) {
				if (TextUtils.equals("DisconnectGPSucceed", (String) holder.getPayload())) {
					if (app.isGpLogin && !isHidden() && isResumed) {
						needRefresh = true;
						isPriceManual = false;
						refreshStock(stockCode, marketType);
					}
				}
			}
		}
	}

	private PricePopup.OnPriceSelectListener priceSelectListener = new PricePopup.OnPriceSelectListener() {
		@Override
		public void onPriceSelected(String price) {
			// The label is set first because sendPriceRequest derives the price type code from it.
			tvPriceType.setText("" + price);
			sendPriceRequest();
		}
	};

	private OrderConfirmDialog.OnConfirmListener confirmListener = new OrderConfirmDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			// Runs only after the user confirms the dialog built by showOrderConfirm.
			submitEntrust();
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Refreshes before the superclass records visibility; this needs an attached activity and
		// an active stock login.
		if (isVisibleToUser) {
			if (getActivity() == null) return;
			if (app.isGpLogin) {
				needRefresh = true;
				isPriceManual = false;
				refreshStock(stockCode, marketType);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
