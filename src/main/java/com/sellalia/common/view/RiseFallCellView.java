/*
 * A compound cell that shows a CellInfo's amounts, lets the user edit an order count, and hands
 * the cell to a listener to place the order. setCell copies the figures into the text views and
 * keeps a reference to the caller's CellInfo. AmountTextWatcher then recomputes the total and loss
 * texts on each edit and writes the count back into that same object. The add view increments the
 * typed count, and that change also goes through the watcher. setStyle recolours the cell and
 * shows or hides the arrows.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paqq.R;

import java.util.Locale;

/**
 * 快委委托
 */
public class RiseFallCellView extends LinearLayout {

    private Context context;
    private TextView totalAmountView;
    private TextView profitManageView;
    private TextView takeProfitView;
    private TextView stopLossView;
    private EditText amountInput;
    private Button placeOrderButton;
    private ImageView upArrow;
    private ImageView downArrow;
    private LinearLayout placeOrderLayout;
    private LinearLayout borderLayout;
    private CellInfo cellData;
    private TextView addAmountView;
    /**
     * Public, and read only when the place-order button is clicked; while it is null the button
     * does nothing.
     */
    public OnPlaceOrderListener placeOrderListener;

    public RiseFallCellView(Context context) {
        super(context);
        initViews(context);
    }

    public RiseFallCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors call this, so every lookup below assumes that rise_fall_cell_item contains
     * all of these ids.
     */
    private void initViews(final Context context) {
        this.context = context;
        inflate(context, R.layout.rise_fall_cell_item, this);
        totalAmountView = (TextView) findViewById(R.id.txt_zjtr);
        profitManageView = (TextView) findViewById(R.id.txt_ylgl);
        takeProfitView = (TextView) findViewById(R.id.txt_zdsy);
        stopLossView = (TextView) findViewById(R.id.txt_zdks);
        amountInput = (EditText) findViewById(R.id.et_amount);
        // setCell assigns cellData before it sets the input text, so its own setText passes
        // through this watcher with the new cell; before any setCell the watcher does nothing.
        amountInput.addTextChangedListener(new AmountTextWatcher());
        placeOrderButton = (Button) findViewById(R.id.btn_prace_order);
        upArrow = (ImageView) findViewById(R.id.image_up);
        downArrow = (ImageView) findViewById(R.id.image_down);
        placeOrderLayout = (LinearLayout) findViewById(R.id.btn_place_order);
        borderLayout = (LinearLayout) findViewById(R.id.line_view_border);
        placeOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until both a listener and a cell exist. A count of 0, such as
                // after clearing the input, shows a toast instead of placing the order.
                if (placeOrderListener != null && cellData != null) {
                    if (cellData.entrustCount == 0) {
                        Toast.makeText(context, context.getString(R.string.txt_input_wt_num), Toast.LENGTH_SHORT).show();
                    } else {
                        placeOrderListener.onPlaceOrder(cellData);
                    }
                }
            }
        });
        addAmountView = (TextView) findViewById(R.id.txt_amount_add);
        addAmountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or unparsable text restarts at 1; otherwise one is added, so 12 becomes
                // 13. The new text runs through AmountTextWatcher, so with a cell set, 999 becomes
                // 1000, is rejected there, and is restored to 999.
                String addAmount = amountInput.getText().toString();
                if (TextUtils.isEmpty(addAmount)) {
                    amountInput.setText("1");
                } else {
                    try {
                        int amount = Integer.parseInt(addAmount);
                        amountInput.setText(String.valueOf(amount + 1));
                    } catch (Exception e) {
                        amountInput.setText("1");
                    }
                }
                // Keeps the cursor after the last digit once the text is replaced.
                amountInput.setSelection(amountInput.getText().length());
            }
        });
    }

    /**
     * titleColor is a color resource id resolved through ContextCompat, while lineColor is applied
     * as a background resource id.
     */
    private void applyColors(int lineColor, int titleColor) {
        placeOrderButton.setTextColor(ContextCompat.getColor(context, titleColor));
        placeOrderLayout.setBackgroundColor(ContextCompat.getColor(context, titleColor));
        borderLayout.setBackgroundResource(lineColor);
    }

    /**
     * isMy controls the up arrow and isPlus the down arrow; arrowRes replaces only the down
     * arrow's image.
     */
    public void setStyle(int lineColor, int titleColor, int arrowRes, boolean isMy, boolean isPlus) {
        applyColors(lineColor, titleColor);

        upArrow.setVisibility(isMy ? VISIBLE : GONE);
        downArrow.setVisibility(isPlus ? VISIBLE : GONE);
        downArrow.setImageResource(arrowRes);
    }

    public void setCell(CellInfo cellInfo) {
        try {
            cellData = cellInfo;
            // This first shows the unit amount. When the count is non-zero, the setText below
            // triggers the watcher, which replaces it with unit × count; for unit 50 and count 3
            // that gives 150元 and -150元.
            totalAmountView.setText(String.format(Locale.CHINA, "%d元", cellInfo.unitAmount));
            profitManageView.setText(cellInfo.label);
            takeProfitView.setText(cellInfo.limitLabel);
            // Zero is shown without a minus sign; any other amount is shown as a loss, so 50 gives
            // -50元.
            if (cellInfo.unitAmount == 0) {
                stopLossView.setText(String.format(Locale.CHINA, "%d元", cellInfo.unitAmount));
            } else {
                stopLossView.setText(String.format(Locale.CHINA, "-%d元", cellInfo.unitAmount));
            }
            // A count of 0 leaves the input text as it was and sets both amount texts to 0元
            // directly.
            if (cellInfo.entrustCount != 0) {
                amountInput.setText(String.valueOf(cellInfo.entrustCount));
                amountInput.setSelection(amountInput.getText().length());
            } else {
                totalAmountView.setText("0元");
                stopLossView.setText("0元");
                amountInput.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPlaceOrderListener {
        void onPlaceOrder(CellInfo cell);
    }

    /**
     * Order parameters for one cell. entrustCount starts at 1 and is rewritten by the watcher.
     * limitLabel defaults to 无限. The enclosing view reads and writes these private fields
     * directly, which Java allows for nested classes.
     */
    public static class CellInfo {
        private int unitAmount;
        private int sellLimit;
        private int entrustCount = 1;
        private String label;
        private String limitLabel = "无限";
        private int orderGroup;
        private int quantity;
        private double ratio;
        private String hint;

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        /**
         * Shares its field with setItemType, so whichever of the two is called last decides what
         * getSellLimit returns.
         */
        public void setSellLimit(int sellLimit) {
            this.sellLimit = sellLimit;
        }

        /** The kind of cell (1 rise, 2 fall, 3 breach), read back through getSellLimit. */
        public void setItemType(int itemType) {
            this.sellLimit = itemType;
        }

        public void setUnitAmount(int unitAmount) {
            this.unitAmount = unitAmount;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setOrderGroup(int orderGroup) {
            this.orderGroup = orderGroup;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public int getUnitAmount() {
            return unitAmount;
        }

        public int getSellLimit() {
            return sellLimit;
        }

        public int getEntrustCount() {
            return entrustCount;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getHint() {
            return hint;
        }

        public double getRatio() {
            return ratio;
        }
    }

    private class AmountTextWatcher implements TextWatcher {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs on every edit, including the setText calls from setCell and the add view. Text of
         * at most three characters is parsed as the count, with empty meaning 0. The total is
         * unitAmount × count, so unit 50 and input 12 give 600元 and -600元. The count is stored in
         * the cell so the place-order button sees it.
         */
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            String amount = s.toString();
            CellInfo curCell = cellData;
            try {
                if (curCell != null) {
                    // Four or more characters are rejected, and the text goes back to the last
                    // stored count.
                    if (amount.length() <= 3) {
                        int tempEntrust = 0;
                        // Non-digit text makes valueOf throw; the catch only prints it, leaving
                        // the cell and the texts unchanged.
                        if (!TextUtils.isEmpty(amount)) {
                            tempEntrust = Integer.valueOf(amount);
                        }
                        int totalAmount = cellData.unitAmount * tempEntrust;
                        totalAmountView.setText(String.format(Locale.CHINA, "%d元", totalAmount));
                        if (totalAmount == 0) {
                            stopLossView.setText(String.format(Locale.CHINA, "%d元", totalAmount));
                        } else {
                            stopLossView.setText(String.format(Locale.CHINA, "-%d元", totalAmount));
                        }
                        cellData.entrustCount = tempEntrust;
                        // The cursor goes to the start for 0 and to the end otherwise.
                        if (tempEntrust == 0) {
                            amountInput.setSelection(0);
                        } else {
                            amountInput.setSelection(amountInput.getText().length());
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.txt_max_wt_num), Toast.LENGTH_SHORT).show();
                        // The watcher is detached while restoring, so the restoring setText does
                        // not re-enter this method.
                        amountInput.removeTextChangedListener(this);
                        amountInput.setText(String.valueOf(cellData.entrustCount));
                        amountInput.setSelection(amountInput.getText().length());
                        amountInput.addTextChangedListener(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override public void afterTextChanged(Editable s) {

        }
    }
}
