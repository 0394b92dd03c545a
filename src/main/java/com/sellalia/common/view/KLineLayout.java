/*
 * Wraps a KLineView with four text buttons laid over it: a period selector centered in the top
 * margin, an indicator selector in the gap under the main chart, and zoom-out and zoom-in buttons
 * inside the main chart's bottom-right corner. init creates, styles and sizes everything; onLayout
 * places the buttons from the chart view's margins and width and from the static
 * KLineBgView.mainChartBottom. Zoom clicks change candleWidth and call calculateLayout, while
 * selector clicks open an OptionDialog whose choice updates a label, possibly the chart, and the
 * OnPeriodClickListener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.utils.DisplayUtils;

public class KLineLayout extends FrameLayout {

    public static String TAG = KLineLayout.class.getSimpleName();

    private TextView zoomOutButton, indicatorButton, zoomInButton, periodButton;

    private KLineView chartView;

    private Resources resources;
    private Context context;

    /**
     * Labels and dialog items at once; the period and indicator ids index them, so valid ids are
     * 0–5 and 0–3.
     */
    private String periodNames[] = {"5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K"};
    private String indicatorNames[] = {"成交量", "MACD", "KDJ", "RSI"};
    /**
     * Initial indices that give the two selectors their first labels in init.
     */
    private int periodId = 4;
    private int targetId = 0;
    private int buttonWidth, textSize, buttonTextSize;
    private int buttonPadding;

    private OnPeriodClickListener periodListener;

    /**
     * This constructor also runs init, so the chart and buttons are created.
     */
    public KLineLayout(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public KLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * An id outside 0–3 throws ArrayIndexOutOfBoundsException; the chart's indicatorType changes,
     * but calculateLayout is not called and no listener is notified.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
        indicatorButton.setText(indicatorNames[targetId]);
        chartView.indicatorType=targetId;
    }

    /**
     * Only the field and label change; the chart and the listener are not told. Valid ids are 0–5.
     */
    public void setPeriodId(int periodId) {
        this.periodId = periodId;
        periodButton.setText(periodNames[periodId]);
    }

    public void setOnPeriodClickListerner(OnPeriodClickListener listener) {
        this.periodListener = listener;
    }

    public void init(Context context) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        this.resources = context.getResources();
        this.context = context;

        textSize = (int) context.getResources().getDimension(R.dimen.text_coordinate); // 文本行高
        this.buttonWidth = (int) context.getResources().getDimension(R.dimen.SPACE_40); // K线表缩放按钮宽度
        this.buttonPadding = (int) context.getResources().getDimension(R.dimen.SPACE_10); // K线表缩放按钮间距
        this.buttonTextSize = (int) context.getResources().getDimension(R.dimen.magnify_shrink);

        // The chart goes in first, so the buttons added after it are drawn above it and receive
        // touches before it.
        chartView = new KLineView(context);
        this.addView(chartView);
        /*创建K线表图*/

        zoomInButton = new TextView(context);
        this.addView(zoomInButton);

        zoomOutButton = new TextView(context);
        this.addView(zoomOutButton);

        indicatorButton = new TextView(context);
        this.addView(indicatorButton);

        periodButton = new TextView(context);
        this.addView(periodButton);

        /*控制按钮注册点击事件*/
        zoomInButton.setOnClickListener(new ControlClickListener(2));
        zoomOutButton.setOnClickListener(new ControlClickListener(3));
        indicatorButton.setOnClickListener(new ControlClickListener(1));
        periodButton.setOnClickListener(new ControlClickListener(0));

        int maxLen = 0;
        for (String str : periodNames)
            maxLen = Math.max(maxLen, str.length());
        for (String str : indicatorNames)
            maxLen = Math.max(maxLen, str.length());
        // The selector width is the longest label length over both lists times the text size; the
        // longest labels have 4 characters, so a 24 px text size gives 96 px.
        int periodWidth = textSize * maxLen;
        /*
         * 初始化控件
		 */
        styleButton(periodButton, periodWidth, (int) chartView.gapHeight - 8, periodNames[periodId], textSize, R.color.ql_page_bg, R.drawable.btn_bg_selector);
        // Height is the chart gap less 8 px, letting the indicator selector sit inside that gap.
        styleButton(indicatorButton, periodWidth, (int) chartView.gapHeight - 8, indicatorNames[targetId], textSize, R.color.ql_page_bg, R.drawable.btn_bg_selector);
        styleButton(zoomInButton, buttonWidth, buttonWidth, "+", buttonTextSize, R.color.blue_text_selector, R.drawable.btn_ring_selector);
        styleButton(zoomOutButton, buttonWidth, buttonWidth, "—", buttonTextSize, R.color.blue_text_selector, R.drawable.btn_ring_selector);
        // With periodWidth 96 the offset is 106.
        chartView.leftOffset = periodWidth + 10; // K线表的整体偏移量，左偏移动态计算指标按钮的宽度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mw = MeasureSpec.getSize(widthMeasureSpec);
        int mh = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mw, mh);
        // The buttons' fixed layout params make them measure to exactly their given sizes; the
        // chart, added without params, takes FrameLayout's default match_parent size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置按钮属性
     */
    private void styleButton(TextView view, int width, int height, String text, float textSizePx, int color, int backgroundRes) {
        FrameLayout.LayoutParams lp = new LayoutParams(width, height);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        view.setBackgroundResource(backgroundRes);
        // The color resource is read as a ColorStateList, so the text color can vary by button
        // state.
        view.setTextColor(context.getResources().getColorStateList(color));
        view.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned only when this layout's own bounds changed; on a pass with
        // unchanged bounds they keep their old positions even if the chart margins or
        // mainChartBottom have moved.
        if (changed) {
            int cw = chartView.getMeasuredWidth();
            int ch = chartView.getMeasuredHeight();
            chartView.layout(0, 0, 0 + cw, 0 + ch);
            /*布置k线表的框架*/

            int cw0 = periodButton.getMeasuredWidth();
            int ch0 = periodButton.getMeasuredHeight();
            int cl0 = (int) chartView.leftMargin;
            // Centered in the top margin: topMargin 50 and a 32 px button put its top at 9.
            int ct0 = ((int) chartView.topMargin - ch0) / 2;
            periodButton.layout(cl0, ct0, cl0 + cw0, ct0 + ch0);
            /*布置k线表周期控制按钮的框架*/

            int cw1 = indicatorButton.getMeasuredWidth();
            int ch1 = indicatorButton.getMeasuredHeight();
            int cl1 = (int) chartView.leftMargin;
            // Centered in the gap below the main chart: mainChartBottom 640, gapHeight 50 and a 42
            // px button put its top at 644.
            int ct1 = (int) KLineBgView.mainChartBottom + ((int) chartView.gapHeight - ch1) / 2;
            indicatorButton.layout(cl1, ct1, cl1 + cw1, ct1 + ch1);
            /*布置k线表指标选择按钮的框架*/

            int cw2 = zoomOutButton.getMeasuredWidth();
            int ch2 = zoomOutButton.getMeasuredHeight();
            // Two slots of buttonWidth plus buttonPadding from the chart's right edge, zoom-out in
            // the outer one. Width 800, rightMargin 10, buttonWidth 40 and buttonPadding 10 put
            // zoom-out at x 690 and zoom-in at 740, both at y 590 for a chart bottom of 640.
            int cl2 = chartView.width - (int) chartView.rightMargin - (buttonWidth + buttonPadding) * 2;
            int ct2 = (int) KLineBgView.mainChartBottom - (buttonWidth + buttonPadding);
            zoomOutButton.layout(cl2, ct2, cl2 + cw2, ct2 + ch2);
            /*布置k线缩小按钮的框架*/

            int cw3 = zoomInButton.getMeasuredWidth();
            int ch3 = zoomInButton.getMeasuredHeight();
            int cl3 = chartView.width - (int) chartView.rightMargin - (buttonWidth + buttonPadding);
            int ct3 = (int) KLineBgView.mainChartBottom - (buttonWidth + buttonPadding);
            zoomInButton.layout(cl3, ct3, cl3 + cw3, ct3 + ch3);

            /*布置k线表放大按钮的框架*/
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setPirceTimes(int pirceTimes) {
        // Passed straight to the chart; this layout keeps no copy.
        chartView.setPirceTimes(pirceTimes);
    }

    /* 控制按钮事件监听类 */
    class ControlClickListener implements OnClickListener {
        /**
         * Fixed at construction; one listener per button.
         */
        private int controlId;

        public ControlClickListener(int cid) {
            controlId = cid;
        }

        @Override
        public void onClick(View v) {
            switch (controlId) {
                case 0:
                    showSelectDialog(periodNames, controlId); // K线周期选择对话框
                    break;
                case 1:
                    showSelectDialog(indicatorNames, controlId); // 指标选择对话框
                    break;
                case 2:
                    // Adds 2 only while the width is at most 30, so 30 becomes 32 and stays there.
                    if (chartView.candleWidth <= 30) { // 限制K线最大宽度
                        chartView.candleWidth += 2;
                        chartView.calculateLayout(); // 通知K线表重新布局
                    }
                    break;
                case 3:
                    // Subtracts 2 while the width is at least 10, so 10 still becomes 8 before the
                    // button stops acting.
                    if (chartView.candleWidth >= 10) { // 限制K线最小为10
                        chartView.candleWidth -= 2;
                        chartView.calculateLayout(); // 通知K线表重新布局
                    }
                    break;
            }
        }
    }

    /* 显示周期或指标选择对话框 */
    private void showSelectDialog(String[] arr, final int type) {
        OptionDialog od = new OptionDialog(context);
        if (type == 0) {
            od.setTitle("设置K线周期");
        } else {
            od.setTitle("设置技术指标");
        }
        od.setItems(arr, new OptionDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String itemString, int position) {
                if (type == 0) {
                    // position indexes the array that was shown, matching the id ranges of the two
                    // lists.
                    periodId = position;
                    periodButton.setText(itemString); // 显示周期名
                    // Only the label changes here; any data reload for the new period is up to the
                    // listener.
                    if (periodListener != null) { // 通知监听者更新数据
                        periodListener.onPeriodSelected(position);
                    }
                } else {
                    targetId = position;
                    indicatorButton.setText(itemString);
                    // The indicator change reaches the chart at once, even with no listener.
                    chartView.indicatorType = position;
                    chartView.calculateLayout();
                    if (periodListener != null)
                        periodListener.onTargetSelected(position);
                }
            }

        });
        od.show(); // 显示对话框
    }

    /* 周期按钮点击流程处理 */
    public interface OnPeriodClickListener {
        void onPeriodSelected(int periodId); // K线周期改变回调

        void onTargetSelected(int targetId); // 技术指标改变回调
    }

}
