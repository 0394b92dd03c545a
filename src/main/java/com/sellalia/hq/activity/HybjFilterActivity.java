/*
 * Lets the user pick an underlying item, by market and then by name, plus one button in each of
 * four groups, and hands the choice back to HybjActivity. Each group keeps a selected index into
 * its button array and a last index marking the highlighted button; the SelectHy* methods take the
 * clicked view and move the highlight. OK returns the item and each index minus one as the result.
 * The save toggle writes is_save_hysx at once, and when it is on at close, onDestroy also stores
 * the indices and the offset codes that HybjActivity reads at startup.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingan.paqq.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.OrderCache;
import com.sellalia.common.view.MarketPopup;
import com.sellalia.common.view.StockPopup;

import java.util.ArrayList;
import java.util.List;

public class HybjFilterActivity extends BaseActivity implements View.OnClickListener {

    private Button okButton;
    private Button[] typeButtons, dateButtons, xsdButtons, hydButtons;
    private LinearLayout rootLayout;
    private TextView titleView, marketView, stockView;
    private ImageView saveIcon;

    private MenuItem selectedStock;
    /**
     * Items of one market that the stock popup offers; refilled in initListeners and by the market
     * popup.
     */
    private List<MenuItem> stockList = new ArrayList<MenuItem>();

    /**
     * Mirrors the is_save_hysx preference and decides whether onDestroy persists the selection.
     */
    private boolean saved = false;
    /**
     * Set only by OK; otherwise onDestroy sets RESULT_CANCELED.
     */
    private boolean confirmed = false;
    /**
     * All indices start at 0 except hyd at 1, so an untouched screen returns -1 for type, date and
     * xsd and 0 for hyd.
     */
    private int lastType = 0, selectedType = 0;
    private int lastDate = 0, selectedDate = 0;
    private int lastXsd = 0, selectedXsd = 0;
    private int lastHyd = 1, selectedHyd = 1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.setContentView(R.layout.ql_activity_hybj_filter);
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        titleView = (TextView) findViewById(R.id.tv_title);
        marketView = (TextView) findViewById(R.id.tv_market);
        stockView = (TextView) findViewById(R.id.tv_stock);
        saveIcon = (ImageView) findViewById(R.id.iv_save);
        okButton = (Button) findViewById(R.id.btn_ok);

        // Array sizes bound the indices: 3 types, 5 dates, 7 xsd values and 4 hyd values. Element
        // order matches the indices set in the SelectHy* methods.
        typeButtons = new Button[3];
        typeButtons[0] = (Button) findViewById(R.id.type_1);
        typeButtons[1] = (Button) findViewById(R.id.type_2);
        typeButtons[2] = (Button) findViewById(R.id.type_3);
        dateButtons = new Button[5];
        dateButtons[0] = (Button) findViewById(R.id.date_1);
        dateButtons[1] = (Button) findViewById(R.id.date_2);
        dateButtons[2] = (Button) findViewById(R.id.date_3);
        dateButtons[3] = (Button) findViewById(R.id.date_4);
        dateButtons[4] = (Button) findViewById(R.id.date_5);

        xsdButtons = new Button[7];
        xsdButtons[0] = (Button) findViewById(R.id.xsd_1);
        xsdButtons[1] = (Button) findViewById(R.id.xsd_2);
        xsdButtons[2] = (Button) findViewById(R.id.xsd_3);
        xsdButtons[3] = (Button) findViewById(R.id.xsd_4);
        xsdButtons[4] = (Button) findViewById(R.id.xsd_5);
        xsdButtons[5] = (Button) findViewById(R.id.xsd_6);
        xsdButtons[6] = (Button) findViewById(R.id.xsd_7);

        hydButtons = new Button[4];
        hydButtons[0] = (Button) findViewById(R.id.hyd_1);
        hydButtons[1] = (Button) findViewById(R.id.hyd_2);
        hydButtons[2] = (Button) findViewById(R.id.hyd_3);
        hydButtons[3] = (Button) findViewById(R.id.hyd_4);
    }

    @Override
    protected void initListeners() {
        MarketPopup.setNeedRefresh(true);
        StockPopup.setNeedRefresh(true);
        titleView.setText(R.string.ql_title_sxtj);

        // If the menu cache is still empty, it is parsed from the stored txbj_menu JSON; its first
        // entry then becomes the default item.
        if (app.mTMenu.pendingOrders.size() == 0 && !TextUtils.isEmpty(app.spUtils.getString("txbj_menu"))) {
            app.mTMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), OrderCache.class);
        }
        if (app.mTMenu.pendingOrders.size() != 0) {
            selectedStock = app.mTMenu.pendingOrders.get(0);
        }

        // A saved filter replaces the default item and restores the button indices written by
        // initApp. Those indices must lie within the array sizes for the setSelected calls below.
        if (app.spUtils.getBoolean("is_save_hysx")) {
            saveIcon.setImageResource(R.mipmap.rbtn_on);
            saved = true;
            String menuJson = app.spUtils.getString("hybj_title");
            selectedStock = new Gson().fromJson(menuJson, MenuItem.class);
            selectedType = app.spUtils.getInt("hybj_type_pos");
            lastType = selectedType;
            selectedDate = app.spUtils.getInt("hybj_date_pos");
            lastDate = selectedDate;
            selectedXsd = app.spUtils.getInt("hybj_xsd_pos");
            lastXsd = selectedXsd;
            selectedHyd = app.spUtils.getInt("hybj_hyd_pos");
            lastHyd = selectedHyd;
        }

        stockList.clear();
        // Only items in the selected item's market are offered; with no item the list stays empty
        // and SelectStock does nothing.
        for (MenuItem menuItem : app.mTMenu.pendingOrders) {
            if (selectedStock != null && menuItem.market == selectedStock.market) {
                stockList.add(menuItem);
            }
        }
        if (selectedStock != null) {
            // Market 1 is shown as 上海 and any other value as 深圳.
            marketView.setText(selectedStock.market == 1 ? "上海" : "深圳");
            stockView.setText(selectedStock.name);
        }
        typeButtons[selectedType].setSelected(true);
        dateButtons[selectedDate].setSelected(true);
        xsdButtons[selectedXsd].setSelected(true);
        hydButtons[selectedHyd].setSelected(true);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        saveIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_save) {
            // The toggle writes the preference immediately, but the selection itself is stored
            // only in onDestroy.
            if (saved) {
                saveIcon.setImageResource(R.mipmap.rbtn_off);
                saved = false;
                app.spUtils.putBoolean("is_save_hysx", false);
            } else {
                saveIcon.setImageResource(R.mipmap.rbtn_on);
                saved = true;
                app.spUtils.putBoolean("is_save_hysx", true);
            }
        } else if (id == R.id.btn_ok) {
            // Marks the result as confirmed. The item goes in as a Serializable extra, which
            // HybjActivity reads back with getSerializableExtra.
            confirmed = true;
            Intent intent = new Intent();
            intent.putExtra("hybj_title", selectedStock);
            intent.putExtra("hybj_type", selectedType - 1);
            intent.putExtra("hybj_date", selectedDate - 1);
            intent.putExtra("hybj_xsd", selectedXsd - 1);
            intent.putExtra("hybj_hyd", selectedHyd - 1);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 全部 offers every item, 深圳 means market 2 and any other choice means market 1. If the chosen
     * market has no items, a toast is shown and the list is filled with the other market's items,
     * while the shown market and item stay as they were. For example, choosing 深圳 when every item
     * is in market 1 keeps the old labels. Otherwise the first item of the market becomes the
     * selection.
     */
    public void SelectMarket(View view) {
        MarketPopup.reset();
        MarketPopup popup = MarketPopup.getInstance(getApplicationContext());
        if (selectedStock != null) {
            popup.setSelected(selectedStock.market == 1 ? "上海" : "深圳");
        }
        popup.setOnMarketSelectListener(new MarketPopup.OnMarketSelectListener() {
            @Override
            public void onSelect(String market) {
                stockList.clear();
                if (TextUtils.equals(market, "全部")) {
                    for (MenuItem menuItem : app.mTMenu.pendingOrders) {
                        stockList.add(menuItem);
                    }
                } else {
                    final int currencyType = TextUtils.equals(market, "深圳") ? 2 : 1;
                    for (MenuItem menuItem : app.mTMenu.pendingOrders) {
                        if (menuItem.market == currencyType) {
                            stockList.add(menuItem);
                        }
                    }
                    if (stockList.size() == 0 && currencyType == 2) {
                        showToast("当前深圳市场无标的");
                        for (MenuItem menuItem : app.mTMenu.pendingOrders) {
                            if (menuItem.market == 1) {
                                stockList.add(menuItem);
                            }
                        }
                        return;
                    } else if (stockList.size() == 0 && currencyType == 1) {
                        showToast("当前上海市场无标的");
                        for (MenuItem menuItem : app.mTMenu.pendingOrders) {
                            if (menuItem.market == 2) {
                                stockList.add(menuItem);
                            }
                        }
                        return;
                    }
                }

                if (stockList.size() == 0) {
                    return;
                }
                marketView.setText(TextUtils.isEmpty(market) ? "" : market);
                selectedStock = stockList.get(0);
                stockView.setText(selectedStock.name);
                StockPopup.setNeedRefresh(true);
            }
        });
        popup.show(rootLayout);
    }

    public void SelectStock(View view) {
        // With no items there is nothing to pick. The popup is built over stockList and opens with
        // the current item's name highlighted.
        if (stockList.size() == 0) {
            return;
        }
        StockPopup.reset();
        StockPopup popup = StockPopup.getInstance(getApplicationContext(), stockList);
        popup.setSelected(selectedStock.name);
        popup.setOnStockSelectListener(new StockPopup.OnStockSelectListener() {
            @Override
            public void onSelect(MenuItem stock) {
                // A null pick clears the shown name and leaves no selected item.
                selectedStock = stock;
                stockView.setText(stock == null ? "" : stock.name);
            }
        });
        popup.show(rootLayout);
    }

    /**
     * Maps the clicked button to its index. When it differs from the highlighted one, the new
     * button is selected and the old one cleared. Example: last is 0 and type_3 is tapped, so
     * index 2 is selected, button 0 is cleared and last becomes 2. Tapping the highlighted button
     * changes nothing.
     */
    public void SelectHyType(View view) {
        int id = view.getId();
        if (id == R.id.type_1) {
            selectedType = 0;
        } else if (id == R.id.type_2) {
            selectedType = 1;
        } else if (id == R.id.type_3) {
            selectedType = 2;
        }
        if (selectedType != lastType) {
            typeButtons[selectedType].setSelected(true);
            typeButtons[lastType].setSelected(false);
            lastType = selectedType;
        }
    }

    /**
     * Same pattern as SelectHyType, over the five date buttons.
     */
    public void SelectHyDate(View view) {
        int id = view.getId();
        if (id == R.id.date_1) {
            selectedDate = 0;
        } else if (id == R.id.date_2) {
            selectedDate = 1;
        } else if (id == R.id.date_3) {
            selectedDate = 2;
        } else if (id == R.id.date_4) {
            selectedDate = 3;
        } else if (id == R.id.date_5) {
            selectedDate = 4;
        }
        if (selectedDate != lastDate) {
            dateButtons[selectedDate].setSelected(true);
            dateButtons[lastDate].setSelected(false);
            lastDate = selectedDate;
        }
    }

    /**
     * Same pattern, over the seven xsd buttons.
     */
    public void SelectHyXsd(View view) {
        int id = view.getId();
        if (id == R.id.xsd_1) {
            selectedXsd = 0;
        } else if (id == R.id.xsd_2) {
            selectedXsd = 1;
        } else if (id == R.id.xsd_3) {
            selectedXsd = 2;
        } else if (id == R.id.xsd_4) {
            selectedXsd = 3;
        } else if (id == R.id.xsd_5) {
            selectedXsd = 4;
        } else if (id == R.id.xsd_6) {
            selectedXsd = 5;
        } else if (id == R.id.xsd_7) {
            selectedXsd = 6;
        }
        if (selectedXsd != lastXsd) {
            xsdButtons[selectedXsd].setSelected(true);
            xsdButtons[lastXsd].setSelected(false);
            lastXsd = selectedXsd;
        }
    }

    /**
     * Same pattern, over the four hyd buttons, whose default highlight is index 1.
     */
    public void SelectHyHyd(View view) {
        int id = view.getId();
        if (id == R.id.hyd_1) {
            selectedHyd = 0;
        } else if (id == R.id.hyd_2) {
            selectedHyd = 1;
        } else if (id == R.id.hyd_3) {
            selectedHyd = 2;
        } else if (id == R.id.hyd_4) {
            selectedHyd = 3;
        }
        if (selectedHyd != lastHyd) {
            hydButtons[selectedHyd].setSelected(true);
            hydButtons[lastHyd].setSelected(false);
            lastHyd = selectedHyd;
        }
    }

    /**
     * Stores both forms of the selection. The *_pos keys hold raw indices that initListeners
     * restores here, and the plain keys hold the indices minus one that HybjActivity reads at
     * startup. For example, hyd index 1 is stored as hybj_hyd_pos 1 and hybj_hyd 0.
     */
    private void initApp() {
        app.spUtils.putString("hybj_title", new Gson().toJson(selectedStock));
        app.spUtils.putInt("hybj_type_pos", selectedType);
        app.spUtils.putInt("hybj_date_pos", selectedDate);
        app.spUtils.putInt("hybj_xsd_pos", selectedXsd);
        app.spUtils.putInt("hybj_hyd_pos", selectedHyd);
        app.spUtils.putInt("hybj_type", selectedType - 1);
        app.spUtils.putInt("hybj_date", selectedDate - 1);
        app.spUtils.putInt("hybj_xsd", selectedXsd - 1);
        app.spUtils.putInt("hybj_hyd", selectedHyd - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!confirmed) {
            setResult(RESULT_CANCELED);
        }
        // The selection is persisted whenever the toggle is on at close, whether or not OK was
        // pressed.
        if (saved) {
            initApp();
        }
        // Dismisses the stock and market popups as the screen goes away.
        StockPopup.getInstance(getApplicationContext(), stockList).dismiss();
        MarketPopup.getInstance(getApplicationContext()).dismiss();
    }
}
