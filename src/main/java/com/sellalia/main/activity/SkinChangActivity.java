/*
 * Lets the user pick between the default skin and a black skin. The stored boolean "skin_style"
 * (true for default) decides which of the two check marks is visible when the screen opens. Each
 * selector method moves the mark, saves the new value and passes the choice to the skin manager.
 * The black choice first copies the skin asset to external storage so it can be loaded from a file
 * path.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.AssetUtils;

import java.io.File;

/**
 * 换肤
 **/

public class SkinChangActivity extends BaseActivity {

	private ImageView defaultSkinCheck;//默认皮肤选中标识
	private ImageView blackSkinCheck;//黑色皮肤选中标识
	private TextView titleView;


	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_skin_chang);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		defaultSkinCheck = (ImageView) findViewById(R.id.iv_selected);

		blackSkinCheck = (ImageView) findViewById(R.id.iv_selected2);;

		// A missing "skin_style" key reads as true, so on a fresh install the default skin shows
		// as selected.
		if (app.spUtils.getBoolean("skin_style",true)) {
            defaultSkinCheck.setVisibility(View.VISIBLE);
            blackSkinCheck.setVisibility(View.INVISIBLE);
        }else {
            defaultSkinCheck.setVisibility(View.INVISIBLE);
            blackSkinCheck.setVisibility(View.VISIBLE);
        }

	}

	@Override
	protected void initListeners() {
		titleView.setText("风格切换");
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

	/**
	 * 设置默认风格
	 * @param v
	 */
	public void SelectStyle(View v) {
		defaultSkinCheck.setVisibility(View.VISIBLE);
		blackSkinCheck.setVisibility(View.INVISIBLE);
		app.spUtils.putBoolean("skin_style",true);
        cn.feng.skin.manager.d.b.b().c();

	}

	/**
	 * 设置黑色主题
	 * @param v
	 */
	public void SelectStyle2(View v){
        blackSkinCheck.setVisibility(View.VISIBLE);
		defaultSkinCheck.setVisibility(View.INVISIBLE);
		app.spUtils.putBoolean("skin_style",false);
		// The asset is copied to the root of external storage as black.skin, and that file's
		// absolute path is what the skin manager receives.
		String strFile = Environment.getExternalStorageDirectory() + File.separator + "black.skin";
		AssetUtils.copyAsset(appContext, "black.skin", strFile);
		File file = new File(strFile);
		cn.feng.skin.manager.d.b.b().a(file.getAbsolutePath(),null);
    }
}
