/*
 * Shows a full-screen stock search popup with its own on-screen keyboard and a result list, kept
 * as one shared instance. getInstance creates the instance once and rebuilds all views on later
 * calls, re-pointing the quote connection's handler to this window. Key presses build the text in
 * mInputBuffer and copy it into the field; each text change only raises pendingRequest, and a
 * background thread sends the current text at most once per 500 ms tick. Replies arrive on the
 * handler as message 100 and refill the list, and picking a row saves that stock to preferences
 * and opens SubMainActivity.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.StockListResponse;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.protocol.QuoteRequests;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockSearchWindow {
	public static final String TAG = StockSearchWindow.class.getSimpleName();
	QlMobileApp app;
	Context context;
	View anchorView;
	PopupWindow popupWindow;
	View contentView;
	ListView searchList;
	List<Map<String, String>> searchResults;
	SimpleAdapter resultAdapter;
	View keyboardView;
	EditText searchEdit;
	/**
	 * Starts true, so the first tick of a new thread sends whatever text is in the field.
	 */
	boolean pendingRequest = true;
	/**
	 * The thread keeps running only while this field points to it; clearing or replacing it ends
	 * the old thread's loop.
	 */
	volatile SearchRequestThread requestThread;
	boolean finished = false;

	private StringBuffer mInputBuffer;
	/**
	 * Input cap in characters, checked before each key's text is appended.
	 */
	private int mMaxLength = 8;

	static StockSearchWindow instance = null;

	/**
	 * Later calls rebuild the views with the new app, context and anchor rather than reusing the
	 * old popup, so callers must call show() after this.
	 */
	public static StockSearchWindow getInstance(QlMobileApp app, Context context, Handler handler, View anchorView) {
		if (instance == null) {
			instance = new StockSearchWindow(app, context, handler, anchorView);
		} else {
			instance.refresh(app, context, handler, anchorView);
		}
		return instance;
	}

	private StockSearchWindow(QlMobileApp app, Context context, Handler handler, View anchorView) {
		this.app = app;
		this.context = context;
		this.anchorView = anchorView;
		initViews();
	}

	private void refresh(QlMobileApp app, Context context, Handler handler, View anchorView) {
		this.app = app;
		this.context = context;
		this.anchorView = anchorView;
		initViews();
	}

	public void show() {
		popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Each call inflates fresh views and a new PopupWindow; the old popup objects are dropped.
	 * Setting the handler first makes query replies reach this window.
	 */
	public void initViews() {
		app.mHqNet.setHandler(handler);


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.ql_activity_pop_search, null);
		// The final true makes the popup focusable.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_popwindow));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Nulling the thread reference ends the polling loop, and the next initViews
				// starts a new thread.
				requestThread = null;
			}
		});
		searchList = (ListView) contentView.findViewById(R.id.searchlist);
		searchResults = new ArrayList<Map<String, String>>();
		resultAdapter = new SimpleAdapter(context, searchResults, R.layout.ql_item_search_list_item,
				new String[] { "code", "name" }, new int[] { R.id.code, R.id.name });
		searchList.setAdapter(resultAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onResultSelected(position);
			}
		});

		initKeyboard();

		searchEdit = (EditText) contentView.findViewById(R.id.search_edit);
		// TYPE_NULL keeps the system soft keyboard from opening, so input comes only from the
		// keyboard built in initKeyboard.
		searchEdit.setInputType(InputType.TYPE_NULL);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(keyboardView.getVisibility() == View.GONE)
					keyboardView.setVisibility(View.VISIBLE);
				// Index 2 of getCompoundDrawables is the right-hand drawable; a finger lifted
				// inside its width from the right edge counts as tapping it and clears both the
				// field and the buffer.
				Drawable drawable = searchEdit.getCompoundDrawables()[2];
				if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > searchEdit.getWidth() -
							searchEdit.getPaddingRight() - drawable.getIntrinsicWidth()) {
						searchEdit.setText("");
						mInputBuffer = new StringBuffer();
					}
				}
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				LogUtils.info("SearchWnd", "key = " + key);
				// Setting the text from the keyboard would otherwise leave the cursor where it
				// was; this keeps it at the end.
				searchEdit.setSelection(key.length());
				// Only flags the change; the request thread sends it on its next tick.
				scheduleRequest();
			}
		});

		((TextView) contentView.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// start delayed request thread
		if (requestThread == null) {
			requestThread = new SearchRequestThread();
			requestThread.start();
		}
	}

	private void initKeyboard() {
		keyboardView = this.contentView.findViewById(R.id.own_keyboard);
		mInputBuffer = new StringBuffer();

		Button b0 = (Button) contentView.findViewById(R.id.btn_0);
		Button b1 = (Button) contentView.findViewById(R.id.btn_1);
		Button b2 = (Button) contentView.findViewById(R.id.btn_2);
		Button b3 = (Button) contentView.findViewById(R.id.btn_3);
		Button b4 = (Button) contentView.findViewById(R.id.btn_4);
		Button b5 = (Button) contentView.findViewById(R.id.btn_5);
		Button b6 = (Button) contentView.findViewById(R.id.btn_6);
		Button b7 = (Button) contentView.findViewById(R.id.btn_7);
		Button b8 = (Button) contentView.findViewById(R.id.btn_8);
		Button b9 = (Button) contentView.findViewById(R.id.btn_9);
		Button b10 = new Button(context);
		Button b11 = (Button) contentView.findViewById(R.id.btn_600);
		Button b12 = (Button) contentView.findViewById(R.id.btn_601);
		Button b13 = (Button) contentView.findViewById(R.id.btn_000);
		Button b14 = (Button) contentView.findViewById(R.id.btn_002);
		Button b15 = (Button) contentView.findViewById(R.id.btn_300);
		Button b16 = (Button) contentView.findViewById(R.id.btn_A);
		Button b17 = (Button) contentView.findViewById(R.id.btn_B);
		Button b18 = (Button) contentView.findViewById(R.id.btn_C);
		Button b19 = (Button) contentView.findViewById(R.id.btn_D);
		Button b20 = (Button) contentView.findViewById(R.id.btn_E);
		Button b21 = (Button) contentView.findViewById(R.id.btn_F);
		Button b22 = (Button) contentView.findViewById(R.id.btn_G);
		Button b23 = (Button) contentView.findViewById(R.id.btn_H);
		Button b24 = (Button) contentView.findViewById(R.id.btn_I);
		Button b25 = (Button) contentView.findViewById(R.id.btn_J);
		Button b26 = (Button) contentView.findViewById(R.id.btn_K);
		Button b27 = (Button) contentView.findViewById(R.id.btn_L);
		Button b28 = (Button) contentView.findViewById(R.id.btn_M);
		Button b29 = (Button) contentView.findViewById(R.id.btn_N);
		Button b30 = (Button) contentView.findViewById(R.id.btn_O);
		Button b31 = (Button) contentView.findViewById(R.id.btn_P);
		Button b32 = (Button) contentView.findViewById(R.id.btn_Q);
		Button b33 = (Button) contentView.findViewById(R.id.btn_R);
		Button b34 = (Button) contentView.findViewById(R.id.btn_S);
		Button b35 = (Button) contentView.findViewById(R.id.btn_T);
		Button b36 = (Button) contentView.findViewById(R.id.btn_U);
		Button b37 = (Button) contentView.findViewById(R.id.btn_V);
		Button b38 = (Button) contentView.findViewById(R.id.btn_W);
		Button b39 = (Button) contentView.findViewById(R.id.btn_X);
		Button b40 = (Button) contentView.findViewById(R.id.btn_Y);
		Button b41 = (Button) contentView.findViewById(R.id.btn_Z);

		Button[] mKeys = {b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, b12, b13, b14, b15,
				b16, b17, b18, b19, b20, b21, b22, b23, b24, b25, b26, b27, b28, b29, b30, b31,
				b32, b33, b34, b35, b36, b37, b38, b39, b40, b41};

		// Each key appends its own label text. Because the cap is checked before the append, a
		// three-character label such as the one on btn_600 typed at length 7 gives a length of 10.
		for (int i = 0; i < mKeys.length; i++) {
			mKeys[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The field's text is always replaced from mInputBuffer, never edited in
					// place.
					if (mInputBuffer.length() < mMaxLength) {
						mInputBuffer.append(((Button) view).getText().toString());
						searchEdit.setText(mInputBuffer.toString());
					}
				}
			});
		}

		ImageButton backButton = (ImageButton) contentView.findViewById(R.id.btn_del_1);
		ImageButton deleteButton = (ImageButton) contentView.findViewById(R.id.btn_del_2);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty buffer leaves the field untouched.
				if (mInputBuffer.length() > 0) {
					mInputBuffer.deleteCharAt(mInputBuffer.length() - 1);
					searchEdit.setText(mInputBuffer.toString());
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mInputBuffer.length() > 0) {
					mInputBuffer.deleteCharAt(mInputBuffer.length() - 1);
					searchEdit.setText(mInputBuffer.toString());
				}
			}
		});

		final View tablelayoutNumber = contentView.findViewById(R.id.tablelayout_number);
		final View tablelayoutChar = contentView.findViewById(R.id.tablelayout_char);

		final Button turn300 = (Button) contentView.findViewById(R.id.btn_300);
		// A view holds one click listener, so this replaces the append listener set in the loop
		// above; btn_300 only switches to the letter keys, and only when its text starts with
		// "ABC".
		turn300.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(turn300.getText().toString().startsWith("ABC")) {
					tablelayoutNumber.setVisibility(View.GONE);
					tablelayoutChar.setVisibility(View.VISIBLE);
				}
			}
		});
		Button turn123 = (Button) contentView.findViewById(R.id.btn_turn123);
		turn123.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tablelayoutNumber.setVisibility(View.VISIBLE);
				tablelayoutChar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Opens the chosen stock's quote page as the stock positions' quote shortcut does: the stock
	 * saved under "hyinfo", SubMainActivity on sub_index 2.
	 */
	private void onResultSelected(int position) {
		// Keys "code", "name" and "market" are those written by updateResults.
		Map<String, String> result = searchResults.get(position);
		ZxStockInfo info = new ZxStockInfo();
		info.code = result.get("code");
		info.name = result.get("name");
		// market was stored as String.valueOf(rec.dataType), so it parses back to the same number.
		info.market = Byte.parseByte(result.get("market"));
		PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
		Intent intent = new Intent(anchorView.getContext(), SubMainActivity.class);
		intent.putExtra("sub_index", 2);
		anchorView.getContext().startActivity(intent);
		dismiss();
	}

	private void scheduleRequest() {
		// The thread clears the flag before sending, so a change made during a send is picked up
		// on the next tick.
		pendingRequest = true;
	}

	private void sendRequest(String key) {
		LogUtils.info("SearchWnd", "sendRequest--->key = " + key);
		// The reply comes back through the handler set on mHqNet in initViews.
		QuoteRequests.sendCodeQuery19(app.mHqNet, key);
	}

	/**
	 * An empty list empties the shown results.
	 */
	private void updateResults(List<SecurityInfo> list) {
		// A null list leaves the shown results as they are; otherwise the old rows are replaced,
		// not added to.
		if (list != null) {
			searchResults.clear();
			for (SecurityInfo rec : list) {
				Map<String, String> result = new HashMap<String, String>();
				result.put("code", rec.securityName);
				result.put("name", rec.securityCode);
				result.put("market", String.valueOf(rec.dataType));
				searchResults.add(result);
			}
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A no-argument Handler runs handleMessage on the looper of the thread that built this
	 * instance, so the list is changed there. Message 100 is expected to carry a
	 * StockListResponse.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				StockListResponse response = (StockListResponse) msg.obj;
				updateResults(response.stocks);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends the current search text every 500 ms whenever it has changed.
	 */
	public class SearchRequestThread extends Thread {

		@Override
		public void run() {
			// The loop ends once finished is set or requestThread no longer points to this thread.
			while (!finished && requestThread == this) {
				try {
					// Sleeping before checking merges fast typing: keys "6", "0" and "0" pressed
					// within one 500 ms tick lead to a single send of "600". An interrupt is only
					// logged and the loop goes on.
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (pendingRequest) {
					pendingRequest = false;
					LogUtils.info("SearchWnd", "DelayRequestThread--->send request! txt = " +
							searchEdit.getText().toString());
					sendRequest(searchEdit.getText().toString());
				}
			}
		}
	}
}
