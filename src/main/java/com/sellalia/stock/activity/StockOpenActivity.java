/*
 * Shows the logged-in stock account's holdings. The top area is a swipeable three-page pager
 * holding StockRmbFragment, StockUsFragment and StockHkFragment, each built from an AccountInfo
 * intent extra and marked by a row of dots; below it is a list of positions. initScreenSize sends
 * a position query through app.mTradegpNet with this activity's handler. handleMessage turns a
 * reply with what 100 and arg1 10 into AccountInfo rows, using column indexes that initApp reads
 * from the trade config, stores them in app.lstStock and rebuilds the list through showPositions.
 * Tapping a row highlights it and expands its action bar, whose buy, sell and quote buttons save
 * the stock as JSON under "hyinfo" and open SubMainActivity.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.PositionItem;
import com.sellalia.common.bean.PositionParams;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stock.fragment.StockHkFragment;
import com.sellalia.stock.fragment.StockRmbFragment;
import com.sellalia.stock.fragment.StockUsFragment;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *股票持仓
 */
public class StockOpenActivity extends BaseActivity {
    private ListView lvPosition;
    private CommonListAdapter<PositionItem> positionAdapter;
    private List<PositionItem> positionDatas = new ArrayList<>();
    /**
     * Index in positionDatas of the expanded, highlighted row, or -1 when no row is selected; each
     * re-query resets it to -1.
     */
    private int selectedPositionIndex = -1;

    private AccountInfo tradeStock;
    private AccountInfo tradeStockUs;
    private AccountInfo tradeStockHk;

    private IniConfig tradeCfg;
    /**
     * Record-set column indexes for the configured position fields, filled once by initApp.
     * handleMessage reads entries 0 to 7, so the array must hold at least eight.
     */
    private int[] stockPositionColumn;
    List<Fragment> fragments;
    private ViewPager mViewPager;
    private ViewGroup viewGroup;
    private ImageView imageView;
    private ImageView[] mImageViews;
    /**
     * Page number sent with each position query. This file only reads it, so every request here
     * asks for page 0.
     */
    private static int startIndex = 0;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_stock_open);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("股票持仓");
        lvPosition = (ListView) findViewById(R.id.lv_stock_grid);
        mViewPager = (ViewPager) findViewById(R.id.myPager);
        viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

        // initApp must run before any reply reaches handleMessage, which indexes this array; the
        // null check keeps a second initView from reloading it.
        if (stockPositionColumn == null) {
            stockPositionColumn = initApp();
        }
    }

    @Override
    protected void initData() {
        // Sends the position query; the reply arrives later through handleMessage.
        initScreenSize();

        fragments = new ArrayList<Fragment>();
        // Each page gets the account passed in the intent for its market. The order in which pages
        // are added fixes both the page order and the dot order.
        StockRmbFragment tabFragment1 = StockRmbFragment.newInstance(tradeStock);
        StockUsFragment tabFragment2 = StockUsFragment.newInstance(tradeStockUs);
        StockHkFragment tabFragment3 = StockHkFragment.newInstance(tradeStockHk);
        fragments.add(tabFragment1);
        fragments.add(tabFragment2);
        fragments.add(tabFragment3);

        mImageViews = new ImageView[fragments.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            // Each dot is 15 by 15 pixels with a 15-pixel gap on its right. Only the first dot
            // starts selected, to match page 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(0, 0, 15, 0);
            imageView = new ImageView(this);
            imageView.setLayoutParams(params);

            mImageViews[i] = imageView;
            if (i == 0) {
                mImageViews[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                mImageViews[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }
            viewGroup.addView(mImageViews[i]);
        }
        mViewPager.setAdapter(new FragmentAdapter(fragments,getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Marks the selected page's dot and resets every other dot, so exactly one dot
                // shows as selected after any page change.
                for (int i = 0; i < mImageViews.length; i++) {
                    mImageViews[arg0].setBackgroundResource(R.mipmap.label_circle_select);
                    // 不是当前选中的page，其小圆点设置为未选中

                    if (arg0 != i) {
                        mImageViews[i].setBackgroundResource(R.mipmap.label_circle_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        // getSerializableExtra returns null for an absent key, so a page can receive a null
        // account.
        tradeStock = (AccountInfo) intent.getSerializableExtra("TradeStock_Stock");
        tradeStockUs = (AccountInfo) intent.getSerializableExtra("TradeStock_Stock_US");
        tradeStockHk = (AccountInfo) intent.getSerializableExtra("TradeStock_Stock_HK");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries only while the stock session is logged in. The expanded row is cleared first,
        // because its index may not match the fresh rows.
        if(app.isGpLogin){
            selectedPositionIndex = -1;
            initScreenSize();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        LogUtils.error("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // -100 carries an error message in obj.
            case -100:
                showError((String) msg.obj);
                break;
            // 100 is a reply, and arg1 10 marks the position result, matching the "[146,10]"
            // request logged in initScreenSize. Loading is dismissed for any 100 reply, whatever
            // its arg1.
            case 100:
                dismissLoading();
                if (msg.arg1 == 10 && msg.obj instanceof RecordSet) {
                    RecordSet re = (RecordSet) msg.obj;
                    if (re != null) {
                        int count = re.getRowCount();
                        List<AccountInfo> lstStock = new ArrayList<AccountInfo>();
                        for (int recno = 0; recno < count; recno++) {
                            AccountInfo accountInfo = new AccountInfo();
                            re.seek(recno);
                            // Fund account, holder, market and code come from fixed columns 1, 23,
                            // 7 and 8. Name, type, usable and profit fields use the configured
                            // indexes in stockPositionColumn, so those eight depend on the layout
                            // of the trade config.
                            accountInfo.fundAccount = re.getString(1);
                            accountInfo.name = re.getString(stockPositionColumn[0]);
                            accountInfo.usable = re.getInt(stockPositionColumn[4]);
                            accountInfo.floatProfitExtra = re.getString(stockPositionColumn[7]);
                            accountInfo.holder = re.getString(23);
                            accountInfo.market = re.getInt(7);
                            accountInfo.code = re.getString(8);
                            accountInfo.nameExtra = re.getString(stockPositionColumn[1]);
                            accountInfo.type = re.getString(stockPositionColumn[2]);
                            accountInfo.typeExtra = re.getString(stockPositionColumn[3]);
                            accountInfo.floatProfit = re.getString(stockPositionColumn[6]);
                            accountInfo.usableExtra = re.getInt(stockPositionColumn[5]);
                            lstStock.add(accountInfo);
                        }
                        // The shared list is replaced as a whole and shown, even with zero rows,
                        // so rows that no longer exist are cleared.
                        app.lstStock = lstStock;
                    }
                    if (re != null) {
                        showPositions(app.lstStock);
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    showError((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    //取配置中的字段
    private int[] initApp() {
        if (tradeCfg == null)
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        // Reads the column count from "tra_股票持仓列表", defaulting to 8; each entry "cN", with N
        // counting from 1, yields one index.
        int columns = tradeCfg.getInt("tra_股票持仓列表", "cn", 8);//从配置中获取列数
        int[] stockPositionColumn = new int[columns];
        for (int i = 0; i < columns; i++) {
            String columnName = "c" + (i + 1);
            String value = tradeCfg.getValue("tra_股票持仓列表", columnName, "");
            // Takes field 3 of the comma-separated entry, then the integer at position 1 of that
            // field split on ':'. The result is the record-set column for that configured field.
            String colStr = StockUtils.extractFieldByIndex(value, 3, ',');
            int headColumn = StockUtils.extractIntByIndex(colStr, 1, ':');
            stockPositionColumn[i] = headColumn;
        }
        return stockPositionColumn;
    }

    private void initScreenSize() {
        LogUtils.error("StockOpenActivity", "[146,10] 查询股票持仓");
        showLoading("请求数据,请稍后...");
        // The handler is set on the shared network object before sending, so the reply is
        // delivered to this activity's handleMessage.
        app.mTradegpNet.setHandler(handler);
        PositionParams positionParams = new PositionParams();
        positionParams.fundAccount = app.gpAccountInfo.account.fundAccount;
        positionParams.password = app.gpAccountInfo.account.password;
        // Requests up to 50 rows of page startIndex, using the stored fund account and password.
        positionParams.queryType = 0;
        positionParams.pageNo = startIndex;
        positionParams.pageSize = 50;
        app.mTradegpNet.sendPositionQuery(positionParams);
    }

    public void showPositions(List<AccountInfo> lstStock) {
        // positionDatas is cleared and refilled, and a new adapter is set on each call, so
        // selection flags from earlier rows are dropped.
        positionDatas.clear();
        for (int i = 0; i < lstStock.size(); i++) {
            PositionItem item = new PositionItem();
            item.nameExtra = lstStock.get(i).nameExtra;
            item.name = lstStock.get(i).name;
            item.type = lstStock.get(i).type;
            item.typeExtra = lstStock.get(i).typeExtra;
            item.usable = lstStock.get(i).usable;
            item.usableExtra = lstStock.get(i).usableExtra;
            item.floatProfitExtra = lstStock.get(i).floatProfitExtra;
            item.floatProfit = lstStock.get(i).floatProfit;
            item.code = lstStock.get(i).code;
            item.market = lstStock.get(i).market;
            positionDatas.add(item);
        }
        positionAdapter = new CommonListAdapter<PositionItem>(StockOpenActivity.this, R.layout.ql_item_listview_stock_position_content, positionDatas) {
            @Override
            public void convert(ViewHolder holder, PositionItem item) {
                int blueColor = getResources().getColor(R.color.text_blue);

                int valueTextColor;
                // Rows whose type text has no "-" are drawn in red and all others in blue; a
                // selected row overrides this with white text on bg_red.
                if(item.type.indexOf("-") == -1) {
                    valueTextColor = getResources().getColor(R.color.red);
                } else {
                    valueTextColor = getResources().getColor(R.color.text_blue);
                }

                holder.setText(R.id.tv_name, item.name);
                holder.setText(R.id.tv_name1, item.nameExtra);
                holder.setText(R.id.tv_use, String.valueOf(item.usable));
                holder.setText(R.id.tv_use1, String.valueOf(item.usableExtra));
                holder.setText(R.id.tv_fdyk, item.floatProfit);
                holder.setText(R.id.tv_fdyk1, item.floatProfitExtra);
                holder.setText(R.id.tv_type, item.type);
                holder.setText(R.id.tv_type1, item.typeExtra);

                setRowTextColor(holder,item.selected ? Color.WHITE : valueTextColor);

                holder.getView(R.id.ll_group).setBackgroundColor(item.selected ? getResources().getColor(R.color.bg_red) : Color.TRANSPARENT);

                // For the expanded row, the action bar flips from the visibility the bound view
                // currently has. The bind after a tap shows the bar with the highlight. Tapping
                // the same row again rebinds it while visible, which hides the bar and restores
                // the normal colors. All other rows have the bar hidden.
                if (selectedPositionIndex == holder.getPosition()) {
                    if (holder.getView(R.id.ll_show_stock).getVisibility() == View.GONE) {
                        holder.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        holder.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.bg_red));
                        setRowTextColor(holder,Color.WHITE);
                    } else {
                        holder.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        holder.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        setRowTextColor(holder,valueTextColor);
                    }
                } else {
                    holder.getView(R.id.ll_show_stock).setVisibility((selectedPositionIndex == holder.getPosition()) ? View.VISIBLE : View.GONE);
                }

                // The listeners are recreated on every bind, so they capture this row's current
                // position and item.
                holder.getView(R.id.ll_group).setOnClickListener(new StockOpenActivity.GroupClickListener(holder.getPosition()));
                holder.getView(R.id.tv_stock_p_mr).setOnClickListener(new StockOpenActivity.BuyClickListener(item));
                holder.getView(R.id.tv_stock_p_mc).setOnClickListener(new StockOpenActivity.SellClickListener(item));
                holder.getView(R.id.tv_stock_p_hq).setOnClickListener(new StockOpenActivity.QuoteClickListener(item));
            }
        };

        lvPosition.setAdapter(positionAdapter);
    }

    /**
     * Applies one color to all eight value texts of a row.
     */
    private void setRowTextColor(ViewHolder holder,int color) {
        holder.setTextColor(R.id.tv_name, color);
        holder.setTextColor(R.id.tv_name1, color);
        holder.setTextColor(R.id.tv_use, color);
        holder.setTextColor(R.id.tv_use1, color);
        holder.setTextColor(R.id.tv_fdyk, color);
        holder.setTextColor(R.id.tv_fdyk1, color);
        holder.setTextColor(R.id.tv_type, color);
        holder.setTextColor(R.id.tv_type1, color);
    }

    @Override
    public void onEvent(PayloadHolder holder) {
        super.onEvent(holder);
        // Code 3 carrying "DisconnectGPSucceed" starts a fresh query only when logged in and
        // isRetrying is set, resetting the expanded row as onResume does.
        if (holder.getCode() == 3 && holder.getPayload() instanceof String) {
            if (TextUtils.equals("DisconnectGPSucceed", (String) holder.getPayload())) {
                if(app.isGpLogin&& isRetrying){
                    selectedPositionIndex = -1;
                    initScreenSize();
                }
            }
        }
    }

    private class GroupClickListener implements View.OnClickListener {
        private int index;

        public GroupClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The previous row is cleared first, then the new one is flagged. refresh rebinds all
            // rows so convert applies the change.
            if (selectedPositionIndex != -1)
                positionDatas.get(selectedPositionIndex).selected = false;
            positionDatas.get(index).selected = true;
            selectedPositionIndex = index;
            positionAdapter.setData(positionDatas);
        }
    }

    private class BuyClickListener implements View.OnClickListener {
        private PositionItem item;

        public BuyClickListener(PositionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Only name, market, code and category are stored, and market is narrowed to a byte.
            ZxStockInfo info = new ZxStockInfo();
            info.name = item.name;
            info.market = (byte) item.market;
            info.code = item.code;
            info.category = item.category;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(info);
            PreferenceHelper.getInstance(appContext).putString("hyinfo", jsonStr);
            // Opens SubMainActivity at sub index 4 with isPurchase true and isMarket true. The
            // sell listener differs only in setting isPurchase false; the quote listener uses sub
            // index 2 and sets neither flag.
            app.isPurchase = true;
            app.isMarket = true;
            Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            startActivity(intent);
        }
    }

    private class SellClickListener implements View.OnClickListener {

        private PositionItem item;

        public SellClickListener(PositionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = item.name;
            info.market = (byte) item.market;
            info.code = item.code;
            info.category = item.category;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(info);
            PreferenceHelper.getInstance(appContext).putString("hyinfo", jsonStr);
            app.isPurchase = false;
            app.isMarket = true;
            Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            startActivity(intent);
        }
    }

    private class QuoteClickListener implements View.OnClickListener {
        private PositionItem item;

        public QuoteClickListener(PositionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = item.name;
            info.market = (byte) item.market;
            info.code = item.code;
            info.category = item.category;
            Gson gson = new Gson();
            String jsonStr = gson.toJson(info);
            PreferenceHelper.getInstance(appContext).putString("hyinfo", jsonStr);
            Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", 2);
            startActivity(intent);
        }
    }

    /**
     * Serves pages from the given fragment list by index, so getItem returns the same instances
     * built in initData.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments;

        public FragmentAdapter(List<Fragment> _fragments, FragmentManager fm) {
            super(fm);
            fragments = _fragments;

        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
