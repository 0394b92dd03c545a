/*
 * A titleless dialog in a custom style that shows a scrollable message. The text is given to the
 * constructor and applied in onCreate, once the layout's TextView exists. onStop is overridden
 * with an empty body, so nothing runs when the dialog stops.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.pingan.paqq.R;

/**
 * 进度信息提示框
 */
public class LoadingDialog extends Dialog {

	private String message;
	private TextView messageView;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.MyDialogStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ql_progressdialog);
		messageView = (TextView) findViewById(R.id.tv_progress_message);
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		messageView.setText(message);
	}

	@Override
	protected void onStop() {
	}
}
