/*
 * Reuses the disclaimer layout to show a fixed title and the text of the asset "education" in a
 * scrollable view. The back view finishes the screen.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.AssetUtils;

/**
 * 投资者教育: shows the text of the asset "education", laid out like the disclaimer page.
 */
public class EducationActivity extends BaseActivity {

    private TextView titleView;
    private TextView contentView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views, or findViewById returns
        // null.
        setContentView(R.layout.ql_activity_disclaimer);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Lets the TextView scroll its own long text without an enclosing ScrollView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        titleView.setText("投资者教育");
        contentView.setText(AssetUtils.readAsset(this, "education"));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }
}
