/*
 * Shows one of several trading lists for the logged-in stock account inside a host
 * SubjectFragment, chosen by the "sub_child_type" argument: holdings (100) or order-style results
 * (3, 5, 7). onResume sends a query through app.mTradegpNet after pointing its handler at this
 * fragment, and the replies come back through handleUiMessage, which turns RecordSet rows into
 * beans and builds a fresh adapter for listView. Clicking a holding tells the host fragment to
 * load that stock. Clicking a row in the type-7 list opens a confirmation dialog and sends a
 * cancellation, after which the list is queried again.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AccountOrderInfo;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.PositionParams;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class SubPositionFragment extends BaseFragment {
	private static final String TAG46 = SubPositionFragment.class.getSimpleName();

	/**
	 * Set only by newInstance; position clicks call into it without a null check, so instances
	 * made another way must not show holdings.
	 */
	private SubjectFragment subjectFragment = null;
	
	private IniConfig tradeCfg;

	private ListView listView;
	private CommonListAdapter<PositionItem> positionAdapter;
	private CommonListAdapter<QueryRow> dealAdapter;

	private List<PositionItem> positionList = new ArrayList<PositionItem>();
	private List<QueryRow> dealList = new ArrayList<QueryRow>();

	private LinearLayout groupLayout;
	private LinearLayout gdGroupLayout;
	private LinearLayout dlGroupLayout;
	/**
	 * Column numbers for the holdings reply, loaded once from the trade config and kept for later
	 * replies.
	 */
	private int[] columnIndexes;

	private int subChildType;
	private String hyName, hyCode;
	/**
	 * Static, so the value written by the latest newInstance call is shared by every instance;
	 * onResume overwrites it with 0 before a holdings query.
	 */
	private static int queryType = 1;
	/**
	 * Index in positionList of the highlighted holding, or -1 when none is highlighted; reset by
	 * every showPositions call.
	 */
	private int selectedIndex = -1;
	private String entrustType = "买入";
	/**
	 * Stores the host fragment and the query type before the fragment is attached, so both are in
	 * place before any lifecycle callback runs.
	 */
	public static SubPositionFragment newInstance(SubjectFragment fragment, Bundle bundle,int value) {
		SubPositionFragment fragment2 = new SubPositionFragment();
		fragment2.setArguments(bundle);

		fragment2.subjectFragment = fragment;
		queryType = value;
		return fragment2;
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_sub_position;
	}

	@Override
	public void initViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_sub_grid);
		subChildType = getArguments().getInt("sub_child_type");
		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
		gdGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_gd_group);
		dlGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_dl_group);
		// Exactly one of the three header groups is shown for the known types; for any other type
		// the visibility set by the layout is left as it is.
		if (subChildType == 100) { // 股票持仓
			groupLayout.setVisibility(View.VISIBLE);
			gdGroupLayout.setVisibility(View.GONE);
			dlGroupLayout.setVisibility(View.GONE);
		} else if (subChildType == 7 || subChildType == 5) {
			gdGroupLayout.setVisibility(View.VISIBLE);
			groupLayout.setVisibility(View.GONE);
			dlGroupLayout.setVisibility(View.GONE);
		} else if (subChildType == 3) {
			dlGroupLayout.setVisibility(View.VISIBLE);
			gdGroupLayout.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
		}

		if (columnIndexes == null) {
			columnIndexes = loadColumnIndexes();
		}
	}

	/**
	 * Builds one column number per entry c1..cN of the holdings-list config section, where N is
	 * its "cn" value (default 8). Each entry is cut down to its field at index 3 when split on
	 * commas, and then to the integer at index 1 of that piece when split on colons.
	 */
	private int[] loadColumnIndexes() {
		if (tradeCfg == null) {
			tradeCfg = QlMobileApp.getInstance().getTradeCfg();
		}
		// handleUiMessage reads columnIndexes[0] through [7], so this count must be at least 8 or
		// a holdings reply will throw ArrayIndexOutOfBoundsException.
		int size = tradeCfg.getInt("tra_股票持仓列表", "cn", 8);
		int[] temp = new int[size];
		for (int i = 0; i < size; i++) {
			String str = "c" + (i + 1);
			String value = tradeCfg.getValue("tra_股票持仓列表", str, "");
			value = StockUtils.extractFieldByIndex(value, 3, ',');
			temp[i] = StockUtils.extractIntByIndex(value, 1, ':');
		}

		return temp;
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		// Each argument falls back to an empty string when it is absent; hyName is replaced later
		// by the clicked holding's sub-name.
		hyName = getArguments().getString("hyname", "");
		hyCode = getArguments().getString("HYDM", "");
		entrustType = getArguments().getString("MMLB", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queries run only while the stock account is logged in and the fragment is visible, so a
		// hidden tab sends nothing when it resumes.
		if (app.isGpLogin && !isHidden()){
			if (subChildType == 100)
			{
				queryType = 0;
				queryPositions();
			}
			else
				queryPositionsOfType(subChildType);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		LogUtils.error(TAG46,"what:"+msg.what +" arg1:"+msg.arg1);
		// -100 and 102 show error text; 100 is a successful reply whose arg1 names the request
		// type that produced it.
		switch (msg.what) {
			case -100:
				showError2((String) msg.obj);
				break;

			case 100:
				// Rebuilds the whole holdings cache from the reply: each row is read through
				// seek(i) and then the configured columns, plus the fixed columns 1, 7, 8 and 23.
				if (msg.arg1 == 10) { // 股票持仓
					if (msg.obj instanceof RecordSet) {
						RecordSet data = (RecordSet) msg.obj;
						if (getActivity() != null) {
							if (data != null) {
								int rowCount = data.getRowCount();

								List<AccountInfo> lstStock2 = new ArrayList<>();
								for (int i = 0; i < rowCount; i++) {
									AccountInfo acc = new AccountInfo();
									data.seek(i);
									acc.column1 = data.getString(1);
									acc.nameText = data.getString(columnIndexes[0]);
									acc.useAmount = data.getInt(columnIndexes[4]);
									acc.profitSubText = data.getString(columnIndexes[7]);
									acc.column23 = data.getString(23);
									acc.market = data.getInt(7);
									acc.stockCode = data.getString(8);
									acc.nameSubText = data.getString(columnIndexes[1]);
									acc.typeText = data.getString(columnIndexes[2]);
									acc.typeSubText = data.getString(columnIndexes[3]);
									acc.profitText = data.getString(columnIndexes[6]);
									acc.useSubAmount = data.getInt(columnIndexes[5]);
									lstStock2.add(acc);
								}
								// Replacing app.lstStock makes the new holdings visible to any
								// other code that reads the shared application object.
								app.lstStock = lstStock2;
							}

							if (app.lstStock != null){
								showPositions(app.lstStock);
							}
						}
					}
				} else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
					if (msg.obj instanceof RecordSet) {
						RecordSet data = (RecordSet) msg.obj;
						showDealList(data);
					}
				} else if (msg.arg1 == 28) { // 撤单
					if (msg.obj instanceof RecordSet) {
						RecordSet data = (RecordSet) msg.obj;
					}
					Toast.makeText(context, "撤单成功", Toast.LENGTH_LONG).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) {
								queryPositionsOfType(7);
							}
						}
					}, 1000);

				}
				break;

			case 102:
				if (msg.obj instanceof String) {
					showError2((String) msg.obj);
				}
				break;
		}
	}

	/**
	 * Requests the first page (offset 0) of at most 50 holdings; the handler is set first so the
	 * reply reaches this fragment's handleUiMessage.
	 */
	private void queryPositions() { // 持仓查询
		LogUtils.info(TAG46, "[146,10] 查询股票持仓");
		app.mTradegpNet.setHandler(handler);
		PositionParams bean = new PositionParams();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;
		bean.offset = 0;
		bean.queryType = queryType;
		bean.pageSize = 50;
		app.mTradegpNet.sendPositionQuery(bean);
	}

	/**
	 * Sends only the fund account and password, with the type number telling the network layer
	 * which list to return.
	 */
	private void queryPositionsOfType(int type) { // 委托查询
		app.mTradegpNet.setHandler(handler);
		AccountInfo bean = new AccountInfo();
		bean.fundAccount = app.gpAccountInfo.account.fundAccount;
		bean.password = app.gpAccountInfo.account.password;
		app.mTradegpNet.sendBean(bean, type);
	}

	/**
	 * 股票持仓
	 */
	public void showPositions(List<AccountInfo> data) {
		// Copies each AccountInfo into a new PositionItem, so selection state lives only in
		// positionList and a reload clears any highlight.
		PositionItem positionItem;
		positionList.clear();
		selectedIndex = -1;
		for (int i = 0; i < data.size(); i++) {
			positionItem = new PositionItem();
			positionItem.nameText = data.get(i).nameText;
			positionItem.nameSubText = data.get(i).nameSubText;
			positionItem.typeText = data.get(i).typeText;
			positionItem.typeSubText = data.get(i).typeSubText;
			positionItem.useAmount = data.get(i).useAmount;
			positionItem.useSubAmount = data.get(i).useSubAmount;
			positionItem.profitSubText = data.get(i).profitSubText;
			positionItem.profitText = data.get(i).profitText;
			positionItem.stockCode = data.get(i).stockCode;
			positionItem.market = data.get(i).market;
			positionList.add(positionItem);
		}
		// A new adapter is built on every reload; its click listeners keep row positions that
		// index into positionList.
		positionAdapter = new CommonListAdapter<PositionItem>(getActivity(), R.layout.ql_item_listview_sub_position, positionList) {
			@Override
			public void convert(ViewHolder holder, final PositionItem item) {
				holder.setText(R.id.tv_name, item.nameText);
				holder.setText(R.id.tv_name1, item.nameSubText);
				holder.setText(R.id.tv_type, item.typeText);
				holder.setText(R.id.tv_type1, item.typeSubText);
				holder.setText(R.id.tv_use, item.useAmount+"");
				holder.setText(R.id.tv_use1, item.useSubAmount+"");
				holder.setText(R.id.tv_fdyk, item.profitText);
				holder.setText(R.id.tv_fdyk1, item.profitSubText);

				// A selected row is painted opaque red (0xFFFF0000); any other row takes the
				// colour from the second branch.
				holder.getView(R.id.ll_group).setBackgroundColor(item.selected  ? 0xFFFF0000: cn.feng.skin.manager.d.b.b().a(R.color.ql_page_bg));
				holder.getView(R.id.ll_group).setOnClickListener(new PositionClickListener(holder.getPosition()));
			}
		};

		listView.setAdapter(positionAdapter);

	}

	/**
	 * 委托查询结果
	 */
	public void showDealList(RecordSet data) {
		// The old rows are cleared first, so if no activity is attached the list stays empty and
		// the adapter is not replaced.
		dealList.clear();
		if (getActivity() != null) {
			int rowCount = data.getRowCount();
			// Fixed column numbers are read after each seek(i); column 35 is stored twice, as
			// column35 and column35Copy.
			for (int i = 0; i < rowCount; i++) {
				data.seek(i);
				QueryRow row = new QueryRow();
				row.column26 = data.getString(26);
				row.column33 = data.getString(33);
				row.entrustPrice = data.getString(39);// 委托价格
				row.entrustQuantity = data.getString(38);// 委托数量
				row.column36 = data.getString(36);
				row.column46 = data.getString(46);
				row.column43 = data.getString(43);
				row.column42 = data.getString(42);
				row.column69 = data.getString(69);
				row.column25 = data.getString(25);

				row.column23 = data.getString(23);
				row.column24 = data.getString(24);
				row.column35 = data.getString(35);
				row.entrustStatus = data.getString(41);// 委托状态

				row.column22 = data.getString(22);
				row.entrustCategory = data.getString(21);// 委托类别
				row.shareholderAccount = data.getString(5);// 股东账号
				row.market = data.getInt(7);
				row.entrustNo = data.getString(10);// 委托编号
				row.stockCode = data.getString(8);// 证券代码
				row.stockName = data.getString(9);// 证券名称
				row.column35Copy = data.getString(35);
				dealList.add(row);
			}

			// Types 5 and 7 put the same fields into different layouts, and only type 7 makes rows
			// clickable for cancellation. For any other type the rows are parsed but no adapter is
			// set.
			switch (subChildType) {
				case 5:
					dealAdapter = new CommonListAdapter<QueryRow>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo, dealList) {
						@Override
						public void convert(ViewHolder holder, final QueryRow item) {
							holder.setText(R.id.tv_gd_name, item.stockName);
							holder.setText(R.id.tv_gd_name1, item.column36);
							holder.setText(R.id.tv_gd_type, item.entrustPrice);
							holder.setText(R.id.tv_gd_type1, "");
							holder.setText(R.id.tv_gd_use, item.entrustQuantity);
							holder.setText(R.id.tv_gd_use1, item.column22);
							holder.setText(R.id.tv_gd_fdyk, item.entrustCategory);
							holder.setText(R.id.tv_gd_fdyk1, item.entrustStatus);
						}
					};
					listView.setAdapter(dealAdapter);
					break;

				case 3:
					dealAdapter = new CommonListAdapter<QueryRow>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc, dealList) {
						@Override
						public void convert(ViewHolder holder, final QueryRow item) {
							holder.setText(R.id.tv_dl_name, item.stockName);
							holder.setText(R.id.tv_dl_name1, item.column25);
							holder.setText(R.id.tv_dl_type, item.column23);
							holder.setText(R.id.tv_dl_type1, "");
							holder.setText(R.id.tv_dl_use, item.column22);
							holder.setText(R.id.tv_dl_use1, "");
							holder.setText(R.id.tv_dl_fdyk, item.entrustCategory);
							holder.setText(R.id.tv_dl_fdyk1, item.column24);
						}
					};

					listView.setAdapter(dealAdapter);
					break;

				case 7:
					dealAdapter = new CommonListAdapter<QueryRow>(getActivity(), R.layout.ql_item_listview_sub_position_chedan, dealList) {
						@Override
						public void convert(ViewHolder holder, final QueryRow item) {
							holder.setText(R.id.tv_gd_name, item.stockName);
							holder.setText(R.id.tv_gd_name1, item.column36);
							holder.setText(R.id.tv_gd_type, item.entrustPrice);
							holder.setText(R.id.tv_gd_type1, "");
							holder.setText(R.id.tv_gd_use, item.entrustQuantity);
							holder.setText(R.id.tv_gd_use1, item.column22);
							holder.setText(R.id.tv_gd_fdyk, item.entrustCategory);
							holder.setText(R.id.tv_gd_fdyk1, item.entrustStatus);
							holder.getView(R.id.ll_sub_gd_group).setOnClickListener(new RevokeClickListener(holder.getPosition(), item));
						}
					};

					listView.setAdapter(dealAdapter);
					break;

			}
		}
	}

	/**
	 * Selects a holding and hands it to the host fragment; clicking the row that is already
	 * selected does nothing.
	 */
	private class PositionClickListener implements View.OnClickListener {
		private int position;

		public PositionClickListener(int postion) {
			this.position = postion;
		}

		@Override
		public void onClick(View v) {
			if (selectedIndex != position) {
				PositionItem item = positionList.get(position);
				boolean hasStock = false;
				// A linear search of the watch list by stock code; the result updates the menu
				// fragment's "self selected" state when the activity is a SubMainActivity.
				for (ZxStockInfo info : app.mZxStockInfos) {
					if (TextUtils.equals(info.stockCode, item.stockCode)) {
						hasStock = true;
						break;
					}
				}

				if (getActivity() instanceof SubMainActivity) {
					SubMainActivity activity = (SubMainActivity) getActivity();
					if (activity != null && activity.menuFragment != null) {
						activity.menuFragment.setSelfSelected(hasStock);
					}
				}

				LogUtils.error("curinfo:" ,item.stockCode+","+item.market);
				// needRefresh is cleared before refreshStock is called. The market is cast to
				// byte, so only its low 8 bits are passed.
				subjectFragment.needRefresh = false;
				subjectFragment.refreshStock(item.stockCode, (byte)item.market);

				item.selected = true;

				hyName = item.nameSubText;
				// Only one row stays selected: the previous one is cleared before selectedIndex
				// moves, and the adapter is then given the list again so the colours are redrawn.
				if (selectedIndex != -1)
					positionList.get(selectedIndex).selected = false;
				selectedIndex = position;
				positionAdapter.setData(positionList);

				// Marks the host's price as no longer entered by hand, so a newly picked stock
				// does not keep a price the user typed for another one.
				subjectFragment.isPriceManual = false;
			}
		}
	}

	/**
	 * Keeps the clicked order row so the confirmation dialog and the cancellation use the data
	 * that was shown for that row.
	 */
	private class RevokeClickListener implements View.OnClickListener {

    private QueryRow item;
    private int position;

    public RevokeClickListener(int position, QueryRow item) {
      this.position = position;
      this.item = item;
    }

    @Override
    public void onClick(View v) {
      showRevokeConfirm(item);
    }
  }

	/**
	 * 显示确认框
	 */
	private void showRevokeConfirm(final QueryRow row) {

		// The dialog lists account, order number, status, code, name, category, price and quantity
		// under the title "委托撤单", so the user can check the order before cancelling it.
		List<String> list = new ArrayList<>();
		Bundle bundle = new Bundle();
		bundle.putString("order_name", "委托撤单");
		list.add("资金账号：" + app.gpAccountInfo.account.fundAccount);
		list.add("股东账号：" + row.shareholderAccount);
		list.add("委托编号：" + row.entrustNo);

		list.add("委托状态：" + row.entrustStatus);
		list.add("证券代码：" + row.stockCode);
		list.add("证券名称：" + row.stockName);
		list.add("委托类别：" + row.entrustCategory);
		list.add("委托价格：" + row.entrustPrice);
		list.add("委托数量：" + row.entrustQuantity);
		// The cast holds because list was created as an ArrayList just above.
		bundle.putStringArrayList("order_content", (ArrayList<String>) list);
		OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(bundle);
		// Nothing is sent unless the user confirms; dismissing the dialog leaves the order
		// untouched.
		confirmDialog.setOnConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				sendRevokeOrder(row);
			}
		});
		confirmDialog.show(getFragmentManager(), "entrustConfirmDialog");
	}

	/**
	 * 发送撤单委托
	 */
	private void sendRevokeOrder(QueryRow qrow) {
		LogUtils.info(TAG46, "[146,10] 查询股票持仓");
		app.mTradegpNet.setHandler(handler);
		// The order number is sent as contractName and column35 as contractType, together with the
		// row's shareholder account and market.
		AccountOrderInfo accountOrderInfo = new AccountOrderInfo();
		accountOrderInfo.fundAccount = app.gpAccountInfo.account.fundAccount;
		accountOrderInfo.password = app.gpAccountInfo.account.password;
		accountOrderInfo.shareholderAccount = qrow.shareholderAccount;
		accountOrderInfo.market2 = qrow.market;
		accountOrderInfo.contractName = qrow.entrustNo;
		accountOrderInfo.contractType = qrow.column35;
		LogUtils.info(TAG46, "下单bean：" + accountOrderInfo.contractName);
		// The reply comes back through the handler set above; handleUiMessage's arg1 28 branch
		// shows the success toast and schedules the re-query.
		app.mTradegpNet.sendSubtype28(accountOrderInfo);
	}
}
