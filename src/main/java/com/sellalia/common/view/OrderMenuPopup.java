package com.sellalia.common.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.bean.PositionItem;

/**
 * Bottom menu of the order actions for one held option: close it (item 0) or close and open the
 * opposite way (item 1).
 */
public class OrderMenuPopup extends BottomPopup implements View.OnClickListener {

    public interface MenuListener {
        void onMenuItemClick(int index);
    }

    private final TextView nameText;
    private MenuListener menuListener;

    public OrderMenuPopup(Context context) {
        super(context, R.layout.ql_popup_order_menu);
        View view = getContentView();
        nameText = (TextView) view.findViewById(R.id.tv_name);
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_reverse).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /** The position the menu acts on; its name heads the menu. */
    public void setPositionItem(PositionItem item) {
        nameText.setText(item == null ? "" : item.contractName);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (menuListener == null) return;
        if (id == R.id.tv_close) {
            menuListener.onMenuItemClick(0);
        } else if (id == R.id.tv_reverse) {
            menuListener.onMenuItemClick(1);
        }
    }
}
