/*
 * Shows the disclaimer text read from an app asset, with a title and a back button. Extends plain
 * Activity rather than BaseActivity, so all setup happens in onCreate.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.utils.AssetUtils;

public class QLDisclaimerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_disclaimer);

        ((TextView)findViewById(R.id.tv_title)).setText("免责条款");

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The text comes from the asset named "disclaimer" and fills the content view as it is
        // read.
        String text = AssetUtils.readAsset(this, "disclaimer");
        ((TextView) findViewById(R.id.tv_content)).setText(text);
    }


}
