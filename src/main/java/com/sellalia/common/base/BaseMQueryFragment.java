/*
 * Query fragment that reads its column layout from the trade config, shows a header row and fills
 * a two-part table from a RecordSet reply. The first column sits in a frozen left list; the rest
 * sit in a right list inside a horizontal scroll view linked to the title scroll view, so headers
 * and cells move together. Subclasses supply initColumns and requestData. initData parses the
 * template, attaches both adapters and sends the first request, and pull-to-refresh requests
 * again. A what 100 reply whose arg1 equals the configured function code replaces rowData, while
 * what 102 only ends the refresh and keeps old rows.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.MessageDialogManager;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMQueryFragment extends BaseFragment {

    /**
     * Static, so one value is shared by every instance of every subclass; initData uses it as the
     * config section that names the query template.
     */
    protected static String queryKey = ""; //查询模板的key
    /**
     * One QueryRow per record, with values keyed by column id; both adapters read this same list,
     * so the two lists always have the same row count.
     */
    protected List<QueryRow> rowData = new ArrayList<>();
    /**
     * Column ids in display order; index 0 is the frozen column and the rest fill the scrolling
     * side.
     */
    protected List<Integer> columnKeys = new ArrayList<Integer>(); // 列Id的keys
    protected ScrollListView leftListView; // 冻结列
    protected ScrollListView rightListView; // 不冻结列
    protected ColumnAdapter leftAdapter;  // 左侧适配器
    protected ColumnAdapter rightAdapter;
    protected MLinkageHScrollView titleScrollView; // 标题横向滚动
    protected MLinkageHScrollView contentScrollView; //内容横向滚动
    protected PullToRefreshScrollView refreshLayout; // 下拉刷新布局
    protected LinearLayout titleContainer; // 标题容器
    protected TextView titleTextView; // 非滚动标题
    protected RelativeLayout bufferView; // 内容加载缓冲视图

    /**
     * Maps column id to header text and is rebuilt in every initData.
     */
    private SparseArray<String> titleMap; // 标题
    private int queryFlag = 0; // 查询模板标识符
    /**
     * Compared with msg.arg1, so only replies for this query's function code fill the table.
     */
    private int funcCode = 0; // 功能号

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery;
    }

    @Override
    public void initViews() {
        // Replaces the base initViews, so the initView hook is not called for subclasses of this
        // class.
        leftListView = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightListView = (ScrollListView) rootView.findViewById(R.id.lv_right);
        titleScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.ll_title);
        bufferView = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        // Linked in both directions so scrolling either the header or the content moves the other.
        titleScrollView.setLinkageScrollView(contentScrollView);
        contentScrollView.setLinkageScrollView(titleScrollView);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void initData() {
        // tradeConfig is first set here, after initViews, so view setup cannot read it.
        tradeConfig = app.getTradeCfg();
        titleMap = new SparseArray<>();
        // columnKeys is cleared before initColumns runs; ids that initColumns adds stay at the
        // front, and the config loop below appends after them.
        columnKeys.clear();
        initColumns();

        // 查询模板的配置节
        String funcKey = "f_" + StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(tradeConfig.getValue(queryKey, "func1", ""), 2, ','), 1, ' ');
        // cn is the column count; a missing entry gives 0, so no columns are read and only ids
        // from initColumns remain.
        int cn = tradeConfig.getInt(funcKey, "cn", 0);
        String func = tradeConfig.getValue(funcKey, "func", "");
        String c_title = tradeConfig.getValue(funcKey, "c_title", "");
        // func is a comma list: index 1 gives queryFlag and index 2 the function code matched
        // against replies.
        queryFlag = StockUtils.extractIntByIndex(func, 1, ',');
        funcCode = StockUtils.extractIntByIndex(func, 2, ',');
        if (getActivity() instanceof OptionsQueryManageActivity)
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(c_title);
        // Entries are named c1 to cN; with cn 3 the loop reads c1, c2 and c3. Each value gives the
        // header from comma field 1 and the id from comma field 3, taking its integer at index 1
        // when split on colons. A repeated id is added to columnKeys twice, while titleMap keeps
        // only the later title.
        for (int j = 0; j < cn; j++) {
            String title_index = "c" + (j + 1);
            String column = tradeConfig.getValue(funcKey, title_index, "");
            String title = StockUtils.extractFieldByIndex(column, 1, ',');
            int id = StockUtils.extractIntByIndex(StockUtils.extractFieldByIndex(column, 3, ','), 1, ':');
            columnKeys.add(id);
            titleMap.put(id, title);
        }

        // 初始化标题行
        for (int i = 0; i < columnKeys.size(); i++) {
            // Column 0 uses the fixed title view; every other column gets a new header cell one
            // fifth of the screen wide, for example 216 px on a 1080 px screen, the same width the
            // right adapter gives its cells.
            if (i == 0) {
                titleTextView.setText(titleMap.get(columnKeys.get(i)));
                titleTextView.setTextColor(getResources().getColor(R.color.text_gray));
                titleTextView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                titleTextView.setTextSize(14f);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(titleMap.get(columnKeys.get(i)));
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14f);
                textView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                titleContainer.addView(textView);
            }
        }

        // Type 1 is the frozen left list, type 0 the scrolling right list.
        leftAdapter = new ColumnAdapter(1);
        rightAdapter = new ColumnAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        // The first request is sent only after both adapters are attached, so a reply can be shown
        // at once.
        requestData();
        initRefreshView();
    }

    /**
     * @description 初始化刷新视图
     */
    private void initRefreshView() {
        // Only pulling down from the top triggers a refresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        com.sellalia.common.view.internal.ILoadingLayout startLabels = refreshLayout.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
        startLabels.setLoadingDrawable(null);
    }

    PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Each pull issues a new request; the refresh indicator stays until handleUiMessage
            // gets what 100 with the matching code, or what 102.
            requestData();
        }
    };

    /**
     * 请求查询数据
     */
    protected abstract void requestData();

    /**
     * 初始化值
     */
    protected abstract void initColumns();

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // A what 100 reply for another function code, or one without a RecordSet, is
                // ignored and leaves the refresh running.
                if (msg.arg1 == funcCode && msg.obj instanceof RecordSet) {
                    fillRows((RecordSet) msg.obj);
                    bufferView.setVisibility(View.GONE);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    refreshLayout.onRefreshComplete();
                }
                break;
            case 102:
                // what 102 hides the buffer and ends the refresh but keeps the rows already shown.
                bufferView.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshLayout.onRefreshComplete();
                break;
        }

        // A RecordSet carried with arg1 243 is also shown in a dialog.
        if (msg.arg1 == 243 && msg.obj != null && msg.obj instanceof RecordSet) {
            MessageDialogManager.getInstance().show(getActivity(), (RecordSet) msg.obj);
        }
    }

    private void fillRows(RecordSet result) {
        // A detached fragment skips the copy. Otherwise rowData is cleared, and each record is
        // read by moving the cursor with seek and taking the string for every column id, so a
        // reply with zero rows empties the table.
        if (getActivity() != null) {
            rowData.clear();
            int rows = result.getRowCount();
            for (int i = 0; i < rows; i++) {
                result.seek(i);
                QueryRow row = new QueryRow();
                row.values.clear();
                for (int j = 0; j < columnKeys.size(); j++) {
                    int key = columnKeys.get(j);
                    row.values.put(key, result.getString(key));
                }
                rowData.add(row);
            }
        }
    }

    class ColumnAdapter extends BaseAdapter {

        int type; // 0 是右  1是左

        public ColumnAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            return rowData == null ? 0 : rowData.size();
        }

        @Override
        public Object getItem(int position) {
            return rowData == null ? null : rowData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new row view gets its cells once: the right side gets one per column after the
            // first (5 column ids give 4 cells), and the left side gets one full-width cell. A
            // recycled view keeps its cells, so the column count must not change while rows are
            // shown.
            ViewHolder holder;
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
                holder.itemLayout = (LinearLayout) contentView.findViewById(R.id.ll_itme);
                switch (type) {
                    case 0: // 不冻结列
                        for (int i = 0; i < columnKeys.size() - 1; i++) {
                            TextView textView = new TextView(context);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                            holder.itemLayout.addView(textView);
                        }
                        break;
                    case 1: // 冻结列
                        TextView textView = new TextView(context);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main));
                        holder.itemLayout.addView(textView);
                        break;
                }
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            switch (type) {
                case 0:
                    // Cell i - 1 shows column i, since column 0 lives in the left list.
                    for (int i = 1; i < columnKeys.size(); i++) {
                        TextView textView = (TextView) holder.itemLayout.getChildAt(i - 1);
                        int columnKey = columnKeys.get(i);
                        textView.setText(rowData.get(position).values.get(columnKey));
                    }
                    break;
                case 1:
                    // The left cell always shows column 0.
                    TextView textView = (TextView) holder.itemLayout.getChildAt(0);
                    int columnKey = columnKeys.get(0);
                    textView.setText(rowData.get(position).values.get(columnKey));
                    break;
            }

            return contentView;
        }

        /**
         * Holds the row's cell container and is stored as the view tag for reuse.
         */
        class ViewHolder {
            LinearLayout itemLayout;
        }
    }

}
