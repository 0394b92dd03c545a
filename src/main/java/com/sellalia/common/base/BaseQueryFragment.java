/*
 * Base for query screens showing QueryRow items as a name cell plus one generated cell per entry
 * in columnIndexes. Rows whose valueText contains "-" are drawn blue and the others red. Selected
 * rows switch to white text on a bg_red background. initData needs queryList from initViews, so
 * initViews must run first. Subclasses add their own bindings in bindItem. calcProfit gives a
 * position's option profit for given strike and underlying prices.
 */
package com.sellalia.common.base;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.QueryRow;
import com.sellalia.common.protocol.RecordSet;
import com.sellalia.common.view.MessageDialogManager;
import com.sellalia.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueryFragment extends BaseFragment {

    private final static String TAG2 = BaseQueryFragment.class.getSimpleName();
    protected TextView nameView;
    protected LinearLayout groupLayout;
    protected ListView queryList;
    protected CommonListAdapter<QueryRow> adapter;
    private int dividerColor;
    protected List<QueryRow> items = new ArrayList<>();
    /**
     * Positions in each row's values; the order here is the column order on screen, with one
     * quarter-screen-wide cell per entry.
     */
    protected List<Integer> columnIndexes = new ArrayList<>();

    protected int sortColumn;
    protected int sortOrder;
    protected int pageIndex;

    protected int pageSize;


    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_query;
    }

    @Override
    public void initViews() {
        dividerColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_divider);
        nameView = rootView.findViewById(R.id.tv_name);
        // The name cell and the header group share this background colour.
        nameView.setBackgroundColor(dividerColor);

        groupLayout = rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(dividerColor);

        queryList = rootView.findViewById(R.id.lv_query);
    }

    @Override
    public void initData() {

        // The adapter is built over the items list, so subclasses fill items for the rows to show.
        adapter = new CommonListAdapter<QueryRow>(getActivity(), R.layout.ql_item_listview_basequery, items) {
            @Override
            public void convert(ViewHolder holder, QueryRow item) {
                TextView nameText = ((TextView) holder.getView(R.id.tv_name));
                nameText.setText(item.name);

                // valueText must not be null. Any "-" in it, as in "-1.20", picks blue #1467ba;
                // otherwise red #a52424. A selected row uses white either way.
                if (item.valueText.contains("-")) {
                    nameText.setTextColor(item.selected ? Color.WHITE : Color.parseColor("#1467ba"));
                } else {
                    nameText.setTextColor(item.selected ? Color.WHITE : Color.parseColor("#a52424"));
                }

                LinearLayout group = (LinearLayout) holder.getView(R.id.ll_group);
                // Clearing first is needed because a reused row would otherwise keep the cells
                // from its previous bind and add more each time.
                group.removeAllViews();
                for (Integer index : columnIndexes) {
                    TextView texdiv = new TextView(BaseQueryFragment.this.context);
                    // Each cell is a quarter of screenWidth wide (for example 1080 / 4 = 270 px),
                    // and -1 is MATCH_PARENT height, so more than four indexes overflow the row
                    // width.
                    texdiv.setLayoutParams(new LinearLayout.LayoutParams(BaseQueryFragment.this.screenWidth / 4, -1));
                    texdiv.setGravity(Gravity.CENTER);
                    int text_main_color = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
                    // Same colour rule as the name cell: blue or red by the "-" test, white when
                    // selected.
                    texdiv.setTextColor(item.valueText.contains("-") ? item.selected ? Color.WHITE : Color.parseColor("#1467ba") : item.selected ? Color.WHITE : Color.parseColor("#a52424"));
                    texdiv.setText(item.values.get(index));
                    group.addView(texdiv);
                }
                holder.getView(R.id.rl_show).setVisibility(item.expanded ? View.VISIBLE : View.GONE);
                // A colour of 0 is transparent, which resets the background of a reused row that
                // was last drawn selected.
                nameText.setBackgroundColor(item.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
                group.setBackgroundColor(item.selected ? getActivity().getResources().getColor(R.color.bg_red) : 0);
                BaseQueryFragment.this.bindItem(holder, item);
            }
        };
        queryList.setAdapter(adapter);
    }

    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.arg1) {
            case 243:
                // Only arg1 243 is handled, and only when obj is a RecordSet; anything else is
                // ignored.
                if (msg.obj == null || !(msg.obj instanceof RecordSet)) return;
                MessageDialogManager.getInstance().show(getActivity(), (RecordSet) msg.obj);
                break;
        }
    }

    public abstract void bindItem(ViewHolder holder, QueryRow item);

    /**
     * Computes the expiry value per unit and subtracts the premium paid (|avgPrice|) for side 0,
     * or adds the premium received for side 1 while subtracting the payoff. A call pays
     * max(current - strike, 0) and a put pays max(strike - current, 0). Any other optionType or
     * side leaves profit at 0, giving "0.00". Example: call, side 0, strike 2.5, current 2.8,
     * avgPrice 0.1, quantity "3", type 10000 gives 0.2 * 3 * 10000 = about 6000, returned as
     * "6000.00".
     */
    protected String calcProfit(QueryRow item, float executionPrice, float currentPrice, int type) {
        float profit = 0f;
        LogUtils.debug(TAG2, "标的现价：" + currentPrice + "  成交均价:" + item.avgPrice + " 行权价：" + executionPrice + " 张数:" + item.quantity + " 合约单位:" + type);
        if (TextUtils.equals(item.optionType, "C")) {
            if (item.side == 0) {
                profit = Math.max((currentPrice - executionPrice), 0) - Math.abs(item.avgPrice);
            } else if (item.side == 1) {
                profit = -Math.max((currentPrice - executionPrice), 0) + Math.abs(item.avgPrice);
            }
        } else if (TextUtils.equals(item.optionType, "P")) {
            if (item.side == 0) {
                profit = Math.max((executionPrice - currentPrice), 0) - Math.abs(item.avgPrice);
            } else if (item.side == 1) {
                profit = -Math.max((executionPrice - currentPrice), 0) + Math.abs(item.avgPrice);
            }
        }
        // quantity is a string and must parse as a number; otherwise Float.parseFloat throws. type
        // is the contract multiplier, as the log line above labels it.
        float dropProfitNum = profit * Float.parseFloat(item.quantity) * type;
        // new BigDecimal(float) keeps the float's binary error, and setScale then rounds half up
        // to two decimals.
        BigDecimal bDropProfitNum = new BigDecimal(dropProfitNum);
        return bDropProfitNum.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
