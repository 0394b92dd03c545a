/*
 * Lists news titles for the stock stored as JSON under "hyinfo" in shared preferences.
 * getTitleQuery builds the request from that stock, the presenter sends it, and showTitles fills
 * the adapter. Tapping a row opens NewsDetailActivity with that row's bhName, which the detail
 * screen uses to request the article body.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.adapter.CommonListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;

import java.util.List;

public class NewsTitlesActivity extends BaseActivity implements NewsTitlesView {
    private TextView titleView;
    private ListView listView;
    private CommonListAdapter<NewsTitle> titleAdapter = null;
    private NewsPresenter<NewsTitlesActivity> presenter = null;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_news_titles);
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.listView = (ListView) findViewById(R.id.lv_news);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Shows an empty title when nothing is stored or the stored name is empty.
        ZxStockInfo zxStockInfo = initApp();
        titleView.setText(zxStockInfo == null || TextUtils.isEmpty(zxStockInfo.name) ? "" : zxStockInfo.name);

        titleAdapter = new CommonListAdapter<NewsTitle>(appContext, R.layout.ql_item_listview_news_title) {
            @Override
            protected void convert(ViewHolder holder, NewsTitle item) {
                holder.setText(R.id.tv_label, item.title);
                holder.setText(R.id.tv_date, item.date);
            }
        };
        listView.setAdapter(titleAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // Created after the adapter is set, since showTitles writes into titleAdapter.
        presenter = new NewsPresenter<>(this);
        presenter.register2();

        presenter.loadTitles();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(NewsTitlesActivity.this, NewsDetailActivity.class);
            // The position indexes the adapter directly, as this plain ListView adds no offset.
            intent.putExtra("bh_name", ((NewsTitle) titleAdapter.getItem(position)).bhName);
            startActivity(intent);
        }
    };

    @Override
    protected void initEvents() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregister2();
    }

    @Override
    public NewsParams getTitleQuery() {
        ZxStockInfo info = initApp();
        // Stays null when nothing is stored, and then loadTitles sends no request.
        NewsParams params = null;
        if (info != null) {
            params = new NewsParams();
            params.newsType = info.type;
            params.keyword = info.code;
            params.pageNo = -1;
        }
        return params;
    }

    @Override
    public void showTitles(List<NewsTitle> titles) {
        // A null or empty result keeps the titles already shown.
        if (titles != null && titles.size() != 0) {
            titleAdapter.setData(titles);
        }
    }

    public ZxStockInfo initApp() {
        String spData = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        return TextUtils.isEmpty(spData) ? null : new Gson().fromJson(spData, ZxStockInfo.class);
    }
}
