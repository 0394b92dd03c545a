/*
 * Shows a news screen in two steps: it first requests the list of news types, then builds one
 * radio tab per type and requests pages of items for the checked type. Types arrive in showTypes
 * and items in showItems, both called by the presenter, which is registered in initListeners and
 * unregistered in onDestroy. Each page is appended to newsItems; pulling from the bottom asks for
 * the next page, and a page shorter than pageSize turns pulling off. Choosing another type clears
 * the list and starts again from the first page.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ConfigParams;
import com.sellalia.common.bean.NewsInfo;
import com.sellalia.common.view.internal.LoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshListView;
import com.sellalia.main.activity.ExplainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */

public class InformationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, NewsTypesView, NewsItemsView {
    private RadioGroup tabGroup;
    private TextView titleView;
    private PullToRefreshListView listView;

    /**
     * Null until showTypes runs; onRefresh and onCheckedChanged index it with selectedTypeIndex.
     */
    private List<NewsInfo> newsTypes;
    /**
     * -1 until a tab is chosen; radio button ids equal positions in newsTypes, so a checked id is
     * used directly as an index.
     */
    private int selectedTypeIndex = -1;

    private CommonListAdapter<NewsInfo> newsAdapter = null;
    private NewsPresenter<InformationActivity> presenter = null;
    /**
     * Sent as flag1; it starts at 1 and grows by pageSize on each pull, giving 1, 11, 21 with a
     * pageSize of 10.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private List<NewsInfo> newsItems = new ArrayList<>();

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_information);
    }

    @Override
    protected void initViews() {
        this.tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.listView = (PullToRefreshListView) findViewById(R.id.ptrlv_information);

        this.titleView.setText("资讯");
        initApp();
    }

    private void initApp() {
        // Pulling is allowed only from the end of the list, where it loads more items.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        LoadingLayout loadingLayout = listView.getLoadingLayout(false, true);
        loadingLayout.setPullLabel("上拉加载");
        loadingLayout.setRefreshingLabel("好嘞! 正在加载...");
        loadingLayout.setReleaseLabel("松开加载");
        loadingLayout.setLoadingDrawable(null);
    }

    @Override
    protected void initListeners() {

        // Registered before the first request is sent.
        presenter = new NewsPresenter<>(this);
        presenter.register2();

        this.newsAdapter = new CommonListAdapter<NewsInfo>(this, R.layout.ql_item_listview_news_title) {
            @Override
            protected void convert(ViewHolder holder, NewsInfo item) {
                holder.setText(R.id.tv_label, item.title);
                holder.setText(R.id.tv_date, item.date);
            }
        };
        listView.setAdapter(newsAdapter);

        // The news types requested by id 12 come back through showTypes.
        presenter.loadNewsList(12);
    }

    /**
     * 初始化View事件.
     */
    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position before indexing newsItems, so position 1
                // opens the first item.
                NewsInfo info = newsItems.get(position - 1);
                Intent intent = new Intent(InformationActivity.this, ExplainActivity.class);
                intent.putExtra("title", "券商资讯");
                intent.putExtra("url", info.url);
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                ConfigParams params = new ConfigParams();
                params.configType = 0x000C;
                // Needs a chosen type, so selectedTypeIndex must no longer be -1 here.
                params.configValue = String.valueOf(newsTypes.get(selectedTypeIndex).typeId);
                // Advances to the next page start, for example from 1 to 11.
                pageIndex += pageSize;
                params.flag1 = pageIndex;
                params.flag2 = pageSize;
                presenter.sendRequest(params);
            }
        });
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister2();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Choosing the already selected type does nothing; a new type resets items and paging
        // before asking for its first page.
        if (selectedTypeIndex != checkedId) {
            newsItems.clear();
            pageIndex = 1;
            selectedTypeIndex = checkedId;
            // Turns pulling back on, since showItems may have turned it off for the previous type.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ConfigParams params = new ConfigParams();
            params.configType = 0x000C;
            params.configValue = String.valueOf(newsTypes.get(selectedTypeIndex).typeId);
            params.flag1 = pageIndex;
            params.flag2 = pageSize;
            presenter.sendRequest(params);
        }
    }

    private void initScreenSize() {
        if (newsTypes != null && newsTypes.size() > 0) {
            tabGroup.removeAllViews();
            int count = newsTypes.size();
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = new RadioButton(appContext);
                // The id equals the index in newsTypes, which onCheckedChanged relies on.
                radioButton.setId(i);
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setText(newsTypes.get(i).typeName);
                radioButton.setTextColor(getResources().getColor(R.color.exercise_btn_text_selector));
                radioButton.setBackgroundResource(R.color.exercise_btn_bg);
                radioButton.setTextSize(16);
                radioButton.setPadding(20, 20, 20, 20);

                // Tabs share the screen width equally, for example 1080 / 4 = 270 pixels each.
                tabGroup.addView(radioButton, screenWidth / count, RadioGroup.LayoutParams.WRAP_CONTENT);
            }
            // The first tab is checked before the listener is attached, so onCheckedChanged does
            // not fire for it; it is marked selected and its first page is requested below.
            View childAt = tabGroup.getChildAt(0);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
            this.tabGroup.setOnCheckedChangeListener(this);
            // Set directly because checking the first tab happened before the listener was
            // attached.
            selectedTypeIndex = 0;

            ConfigParams params = new ConfigParams();
            params.configType = 0x000C;
            params.configValue = String.valueOf(newsTypes.get(0).typeId);
            params.flag1 = pageIndex;
            params.flag2 = pageSize;
            presenter.sendRequest(params);
        }
    }

    @Override
    public void showTypes(List<NewsInfo> newsTypes) {
        this.newsTypes = newsTypes;
        initScreenSize();
    }

    @Override
    public void showItems(List<NewsInfo> newsItems) {
        // Ends the loading indicator of the pull that asked for this page.
        listView.onRefreshComplete();
        // A short page, say 7 of 10, is taken as the last and pulling is turned off; a full page
        // of 10 keeps it on, so the next pull may return nothing.
        if (newsItems.size() < pageSize) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Appends, so pages add up until onCheckedChanged clears the list.
        this.newsItems.addAll(newsItems);
        newsAdapter.setData(this.newsItems);
    }
}
