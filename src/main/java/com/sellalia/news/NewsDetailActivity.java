/*
 * Shows one news article. The title comes from the stock info stored as JSON under "hyinfo" in
 * shared preferences. The body is requested by the presenter from the bh_name extra and arrives
 * through showContent.
 */
package com.sellalia.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;

public class NewsDetailActivity extends BaseActivity implements NewsDetailView {
    private NewsPresenter<NewsDetailActivity> presenter = null;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_news_detail);
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.contentView = (TextView) findViewById(R.id.tv_content);
        // Lets the long content text scroll inside its TextView.
        this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        ZxStockInfo zxStockInfo = initApp();
        // Shows an empty title when nothing is stored or the stored name is empty.
        titleView.setText(zxStockInfo == null || TextUtils.isEmpty(zxStockInfo.name) ? "" : zxStockInfo.name);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        String bh_name = intent.getStringExtra("bh_name");
        // Without bh_name no request is sent and presenter stays null, which is why onDestroy checks
        // it.
        if (!TextUtils.isEmpty(bh_name)) {
            this.presenter = new NewsPresenter<>(this);
            this.presenter.register2();
            this.presenter.loadDetail(bh_name);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.unregister2();
        }
    }

    @Override
    public void showContent(String content) {
        // A null or empty body is shown as empty text.
        contentView.setText(TextUtils.isEmpty(content) ? "" : content);
    }

    /**
     * Returns null when nothing is stored under "hyinfo"; otherwise Gson parses the JSON, and a
     * malformed value makes Gson throw.
     */
    public ZxStockInfo initApp() {
        String spData = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        return TextUtils.isEmpty(spData) ? null : new Gson().fromJson(spData, ZxStockInfo.class);
    }
}
