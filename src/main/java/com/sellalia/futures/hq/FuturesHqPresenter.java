/*
 * Drives the futures quote screen. It reads the title bar, bottom selector and column definitions
 * from the futures config and passes them to a FuturesMainView. It then sends sorted quote
 * requests for the selected title. loadData builds the lists in order and sends the first request.
 * Title, bottom and column clicks change the selection or sort state and call resetAndRequest,
 * while loadMore widens the row count. Every request reads titleList at selectedIndex together
 * with the shared sortType, startPos, requestNum and pushFields, and is sent on a new thread after
 * the given Handler is set on app.mHqNet.
 */
package com.sellalia.futures.hq;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.sellalia.common.app.PayloadHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PushBean;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.stockmarket.StockMarketTool;
import com.sellalia.stockmarket.SubtitleItem;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FuturesHqPresenter {
    public static final String TAG = FuturesHqPresenter.class.getSimpleName();
    private QlMobileApp app;
    private FuturesMainView view;
    /**
     * Market tabs from section futures_titles; the selected entry's numeric code selects the
     * market and type to query.
     */
    private ArrayList<SubtitleItem> titleList;
    /**
     * Column headers from section futures_push; each item's code is its column index, and both
     * views skip the first two entries.
     */
    private ArrayList<SubtitleItem> pushList;
    private ArrayList<SubtitleItem> bottomSelectList;
    /**
     * Position in titleList read by every request; both onTitleClick and onBottomClick write it.
     */
    private int selectedIndex = 0;
    /**
     * Field ids sent with each request, parsed from futures_push/field_push.
     */
    private byte[] pushFields;
    /**
     * Sort key id with bit 0x80 set while the clicked column shows the ↑ arrow; clearSort sets it
     * back to 0.
     */
    private int sortType;
    private int startPos;
    /**
     * Rows requested from startPos; starts at 20, goes back to 20 in resetAndRequest and grows by
     * 20 on each loadMore.
     */
    private int requestNum = 20;

    private IniConfig config;
    private Handler handler;
    /**
     * Column indexes in pushList order, handed to the list adapter to pick each row's cells.
     */
    private List<Integer> pushIndexes;
    private Context context;

    public FuturesHqPresenter(FuturesMainView view, Context context, QlMobileApp app, Handler handler) {
        this.context = context;
        this.app = app;
        this.view = view;
        this.handler = handler;
        this.config = app.getFuturesCfg();
    }

    /**
     * Order matters, because requestQuote reads titleList at selectedIndex. If no titles are
     * configured, titleList is empty and get(0) throws IndexOutOfBoundsException.
     */
    public void loadData() {
        initTitles();
        initPushList();
        initPushFields();
        initBottomSelect();
        view.showLoading();
        requestQuote(titleList.get(selectedIndex));
    }

    /**
     * Entries c1..cN each hold a name and a code as fields 1 and 2 of a comma-separated string.
     * Blank entries are skipped, so an item's id is its config position and can differ from its
     * list position. Only the entry at config position 0 starts selected.
     */
    private void initBottomSelect() {
        bottomSelectList = new ArrayList<SubtitleItem>();
        int count = config.getInt("futures_bottomselect", "cn", 0);

        if(count == 0){
            LogUtils.error(TAG, "初始化底部选择栏为空");
            return;
        }

        for (int i = 0; i < count; i++) {
            String label = "c" + String.valueOf(i + 1);
            String codeList = config.getValue("futures_bottomselect", label, "");

            if (!codeList.equals("")) {
                String title = StockUtils.extractFieldByIndex(codeList, 1, ',');
                String specialList = StockUtils.extractFieldByIndex(codeList, 2, ',');

                SubtitleItem subtitleItem = new SubtitleItem();
                if (i == 0)//默认选中
                    subtitleItem.setSelected(1);
                subtitleItem.setName(title);
                subtitleItem.setCode(specialList);
                subtitleItem.setId(String.valueOf(i));
                bottomSelectList.add(subtitleItem);
            }
        }

        if (bottomSelectList != null && bottomSelectList.size() > 0)
            view.showBottomList(bottomSelectList);
    }

    /**
     * An entry that fails to parse is printed and leaves its byte at 0. Values above 127 wrap when
     * cast, for example 200 becomes -56.
     */
    private void initPushFields() {
        String fields = config.getValue("futures_push", "field_push", "");
        LogUtils.info(TAG, "futures_push field_push = " + fields);
        String[] fieldArr = fields.split(",");

        int count = fieldArr.length;
        if (count > 0) {
            pushFields = new byte[count];
            for (int i = 0; i < count; i++) {
                try {
                    pushFields[i] = (byte) Integer.parseInt(fieldArr[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getMarketAndType splits the item's numeric code into market and type. A non-numeric code
     * throws NumberFormatException before anything is sent.
     */
    private void requestQuote(SubtitleItem item) {
        int getCode = Integer.parseInt(item.getCode());
        int[] marketType = StockMarketTool.getMarketAndType(getCode);
        int mSortMarket = marketType[0];//市场代码
        int mStockType = marketType[1];//品种代码

        LogUtils.debug(TAG, "期货requestQH-->标题:" + item.getName() + " id:" + item.getId());

        final PushBean pushBean = new PushBean();
        // Narrowing casts keep only the low bits: a sortType of 133 (key 5 plus the 0x80 flag) is
        // sent as byte -123, and start and num are cut to 16 bits.
        pushBean.market = (byte) mSortMarket;
        pushBean.stockType = (byte) mStockType;
        pushBean.sortType = (byte) sortType;
        pushBean.start = (short) startPos;
        pushBean.num = (short) requestNum;

        // Final locals let the anonymous Runnable capture the array; both parameters receive the
        // same pushFields array.
        final byte[] fieldsA = pushFields;
        final byte[] fieldsB = pushFields;

        // The handler is set before the thread starts, so it is in place before the request goes
        // out.
        app.mHqNet.setHandler(handler);
        LogUtils.debug(TAG,
            "request QH:请求期货 ：mSortMarket->  " + mSortMarket + "  mStockType->" + mStockType + "  curSortType->" + sortType + "  curStartPos->" + startPos + "  curRequestNum->" + requestNum);

        // The send runs on a new thread, so loadData and the click handlers return at once without
        // waiting for a result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuoteRequests.sendSortQueryRaw(app.mHqNet, pushBean, 0x11, fieldsA, fieldsB);
            }
        }).start();
    }

    /**
     * Reads d1..dN of futures_push. Field 2 of each entry is split on ':' and its first part
     * becomes the integer column index, stored both in pushIndexes and as the item's code. If dn
     * is 0 the method returns early, so the header is never drawn.
     */
    private void initPushList() {
        this.pushList = new ArrayList<SubtitleItem>();
        int count = config.getInt("futures_push", "dn", 0);

        if(count == 0){
            LogUtils.error(TAG, "初始化推送字段为空");
            return;
        }
        // Allocated only after the count check, so getPushIndexes returns null when dn is 0.
        this.pushIndexes = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            String label = "d" + String.valueOf(i + 1);
            String codeList = config.getValue("futures_push", label, "");

            if (!codeList.equals("")) {
                String title = StockUtils.extractFieldByIndex(codeList, 1, ',');
                String indexV = StockUtils.extractFieldByIndex(codeList, 2, ',');
                int indexValue = StockUtils.extractIntByIndex(indexV, 1, ':');
                pushIndexes.add(indexValue);

                SubtitleItem subtitleItem = new SubtitleItem();
                subtitleItem.setName(title);
                subtitleItem.setCode(String.valueOf(indexValue));
                subtitleItem.setId(String.valueOf(i));
                subtitleItem.setSelected(0);
                pushList.add(subtitleItem);
            }
        }

        if (pushList != null && pushList.size() > 0) {
            view.showTitles(pushList);
        }
    }

    /**
     * Uses the same name and code format and skipping rules as initBottomSelect; selectedIndex
     * stays 0 at load, whichever entry is marked selected.
     */
    private void initTitles() {
        titleList = new ArrayList<SubtitleItem>();
        int count = config.getInt("futures_titles", "cn", 0);

        if(count == 0){
            LogUtils.error(TAG, "初始化标题栏为空");
            return;
        }

        for (int i = 0; i < count; i++) {
            String label = "c" + String.valueOf(i + 1);
            String codeList = config.getValue("futures_titles", label, "");

            if (!codeList.equals("")) {
                String title = StockUtils.extractFieldByIndex(codeList, 1, ',');
                String specialList = StockUtils.extractFieldByIndex(codeList, 2, ',');

                SubtitleItem subtitleItem = new SubtitleItem();
                if (i == 0)//默认选中
                    subtitleItem.setSelected(1);
                subtitleItem.setName(title);
                subtitleItem.setCode(specialList);
                subtitleItem.setId(String.valueOf(i));
                titleList.add(subtitleItem);
            }
        }

        if (titleList != null && titleList.size() > 0)
            view.showFirstList(titleList);
    }

    /**
     * selectedIndex is the position of the tapped item in titleList.
     */
    public void onTitleClick(View v, Object object) {
        // Items are matched by id, not by reference. Every other item is deselected, and the bar
        // is redrawn after the new request has been sent.
        SubtitleItem item = (SubtitleItem) object;
        ArrayList<SubtitleItem> tempList = titleList;

        for (int i = 0; i < tempList.size(); i++)
            if (item.getId().equals(tempList.get(i).getId())) {// 更新选择状态
                tempList.get(i).setSelected(1);// 选中
                selectedIndex = i;
            } else
                tempList.get(i).setSelected(0);
        titleList = tempList;
        resetAndRequest();
        view.showFirstList(titleList);
    }

    /**
     * Matches by id like onTitleClick, but the matched position in bottomSelectList goes into the
     * shared selectedIndex, which resetAndRequest then uses to index titleList.
     */
    public void onBottomClick(View v, Object object) {//条件选择
        SubtitleItem item = (SubtitleItem) object;
        ArrayList<SubtitleItem> tempList = bottomSelectList;

        for (int i = 0; i < tempList.size(); i++)
            if (item.getId().equals(tempList.get(i).getId())) {// 更新选择状态
                tempList.get(i).setSelected(1);//选中
                selectedIndex = i;
            } else
                tempList.get(i).setSelected(0);
        bottomSelectList = tempList;
        resetAndRequest();
        view.showBottomList(bottomSelectList);
    }

    /**
     * Clicking a column cycles its arrow: no arrow or ↑ becomes ↓ with bit 0x80 cleared, and ↓
     * becomes ↑ with the bit set. For example, a key id of 5 gives sortType 5 for ↓ and 133 for ↑.
     * Other columns lose any arrow and their selection, but a column with no arrow keeps its
     * selected flag.
     */
    public void onSortClick(SubtitleItem item) {
        if(pushList == null || pushList.size() < 1)
            return;

        for (int i = 0; i < pushList.size(); i ++) {
            SubtitleItem tempItem = pushList.get(i);
            if (item.getId().equals(pushList.get(i).getId())) {// 更新选择状态
                // Recomputed from the column's code on every click, so the direction bit set on an
                // earlier click is not carried over.
                sortType = StockMarketTool.getStockTypeId(Integer.parseInt(tempItem.getCode()));
                if (tempItem.getName().endsWith("↑")) {
                    tempItem.setName(tempItem.getName().substring(0, tempItem.getName().length() - 1) + "↓");
                    sortType = sortType & 0x7f;
                }
                else if (tempItem.getName().endsWith("↓")) {
                    tempItem.setName(tempItem.getName().substring(0, tempItem.getName().length() - 1) + "↑");
                    sortType = sortType | 0x80;
                } else {
                    tempItem.setName(tempItem.getName() + "↓");
                    sortType = sortType & 0x7f;
                }
                tempItem.setSelected(1);// 选中
                pushList.set(i, tempItem);
            } else {
                if (tempItem.getName().endsWith("↑") || tempItem.getName().endsWith("↓")) {
                    tempItem.setName(tempItem.getName().substring(0, tempItem.getName().length() - 1));
                    tempItem.setSelected(0);// 未选中
                    pushList.set(i, tempItem);
                }
            }
        }
        if (pushList != null && pushList.size() > 0) {
            view.showTitles(pushList);
        }
        resetAndRequest();
    }

    /**
     * Strips every arrow and sets sortType to 0 before requesting again; the activity binds this
     * to the name header.
     */
    public void clearSort() {
        if(pushList == null || pushList.size() < 1)
            return;

        for (int i = 0; i < pushList.size(); i++) {
            SubtitleItem tempItem = pushList.get(i);
            if (tempItem.getName().endsWith("↑") || tempItem.getName().endsWith("↓")) {
                tempItem.setName(tempItem.getName().substring(0, tempItem.getName().length() - 1));
                tempItem.setSelected(0);
                pushList.set(i, tempItem);
            }
        }
        if (pushList != null && pushList.size() > 0) {
            view.showTitles(pushList);
        }
        sortType = 0;
        resetAndRequest();
    }

    /**
     * Starts over at the first 20 rows and shows the loading indicator; called after any change of
     * market, selector or sort.
     */
    private void resetAndRequest() {
        startPos = 0;
        requestNum = 20;
        view.showLoading();
        requestQuote(titleList.get(selectedIndex));
    }

    /**
     * Asks again from row 0 for 20 more rows than before (20, then 40, then 60), so each reply
     * replaces the whole list rather than adding to it. No loading indicator is shown.
     */
    public void loadMore() {
        startPos = 0;
        requestNum += 20;
        requestQuote(titleList.get(selectedIndex));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(final PayloadHolder payload) {
    }

    public List<Integer> getPushIndexes() {
        return pushIndexes;
    }
}
