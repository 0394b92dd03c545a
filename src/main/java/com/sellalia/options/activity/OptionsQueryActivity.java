/*
 * Builds the options query menu from the trade config and opens the query screen the user taps.
 * initApp reads the menu section into two lists that share positions, initScreenSize turns the
 * labels into list rows, and the click listener uses the tapped position to pick the target class
 * and label. initListeners runs these two steps in that order, so the lists exist before the
 * adapter is built. initViews must already have set listView before the adapter or the click
 * listener is attached.
 */
package com.sellalia.options.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;

/**
 * 期权查询菜单
 */
public class OptionsQueryActivity extends BaseActivity  {
	private ListView listView;

	/** 交易配置文件 */
	private IniConfig tradeCfg;

	/**
	 * These two lists are filled together in initApp, so index i in both comes from the same
	 * config entry and matches row i of the list.
	 */
	private ArrayList<String> queryTypes;
	private ArrayList<String> menuClasses;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query);
	}

	@Override
	protected void initVariables() {}

	@Override
	protected void initListeners() {
		initApp();
		initScreenSize();
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(itemClickListener);
	}

    /** ListView 单击事件 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
								long id) {
			try {
				Intent i = new Intent();
				// The row position indexes both lists, so the row order must match the config
				// order c1, c2 and so on.
				String menuClass = menuClasses.get(position);
				// A query fragment named in the menu is shown by the query screen.
				if (menuClass.endsWith("Fragment")) {
					i.putExtra("query_fragment", menuClass);
					menuClass = "OptionsQueryManageActivity";
				}
				// The config gives only a simple class name, so it must name an activity in this
				// package (or a query fragment, handled above). A bad name or a missing entry throws, and the catch just prints it, so
				// the tap then does nothing visible.
				i.setComponent(new ComponentName(OptionsQueryActivity.this, "com.sellalia.options.activity." +
						// 类的名称+包名 得到 跳转界面
						menuClass));
				// The label is prefixed to form the query type; a label containing 历史 makes
				// OptionsQueryManageActivity show its date range.
				i.putExtra("query_type", "opt_" + "期权" + queryTypes.get(position));
				startActivity(i);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void initViews() {
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText("查询");
		
		listView = (ListView)findViewById(R.id.listview);
		View backView = findViewById(R.id.tv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initApp() {
		// The config object is fetched from the app once and kept for later calls.
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}

		queryTypes = new ArrayList<String>();
		menuClasses = new ArrayList<String>();

		// The cn key gives how many entries c1..cN to read; if the key is missing it defaults to 0
		// and the menu stays empty.
		int nSize = tradeCfg.getInt("opt_期权查询菜单", "cn", 0);
		for(int i = 0; i < nSize; ++i){
			String section = "opt_期权查询菜单";
			String strKey = "c" + (i + 1);
			String strValue = tradeCfg.getValue(section, strKey, "");
			// Each entry is a comma-separated line whose field 1 is the label shown in the row and
			// whose field 3 is the target class name.
			String type = StockUtils.extractFieldByIndex(strValue, 1, ',');
			String menuClass = StockUtils.extractFieldByIndex(strValue, 3, ',');
			queryTypes.add(type);
			menuClasses.add(menuClass);
		}
	}
	
	private class QueryItem {
		public boolean selected;
		public String label;

		public QueryItem(boolean selected, String label) {
			this.selected = selected;
			this.label = label;
		}
	}
	
	private void initScreenSize() {
		// With no entries no adapter is set, so the list stays blank.
		if(queryTypes.size() < 1) {
			return;
		}
		
		final ArrayList<QueryItem> queries = new ArrayList<QueryItem>();
		for (int i = 0; i < queryTypes.size(); i++) {
			queries.add(new QueryItem(false, queryTypes.get(i)));
		}
		
		CommonListAdapter adapter = new CommonListAdapter<QueryItem>(this, R.layout.ql_item_opquery_content_black, queries) {
			@Override
			protected void convert(ViewHolder holder, QueryItem data) {
				holder.setText(R.id.tv_label, data.label);
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	protected void handleUiMessage(Message msg) {}

	
}
