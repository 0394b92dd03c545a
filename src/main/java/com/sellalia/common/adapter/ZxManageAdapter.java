/*
 * Backs a list for managing saved stocks: each row shows a name, a delete icon, a remind label and
 * a move-to-top icon. setItems keeps the caller's list rather than a copy, so deleting, toggling
 * remind and moving to the top change that list directly and then redraw. Click listeners are
 * rebuilt on every bind with the row's current position, so the redraw after each change hands out
 * fresh indices.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtils;

import java.util.List;

public class ZxManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ZxStockInfo> items;

    private Context context;

    public ZxManageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * The caller's list is stored as is; the list it passes must allow remove and add, which the
     * click handlers use.
     */
    public void setItems(List<ZxStockInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null == items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ManageHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.ql_item_listview_manage_zx, parent, false);
            holder = new ManageHolder();
            holder.deleteView = convertView.findViewById(R.id.iv_del);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.remindView = convertView.findViewById(R.id.tv_remind);
            holder.topView = convertView.findViewById(R.id.iv_top);
            convertView.setTag(holder);
        } else {
            holder = (ManageHolder) convertView.getTag();
        }
        // Listeners are recreated per bind so a recycled row acts on its current position.
        holder.deleteView.setOnClickListener(new DeleteClickListener(position));

        ZxStockInfo info = items.get(position);
        holder.nameView.setText(info.name);
        // The label text appears only while remind is true; otherwise it is empty but still
        // clickable.
        holder.remindView.setText(info.remind ? "栏目建设中" : "");
        holder.remindView.setOnClickListener(new RemindClickListener(position));
        holder.topView.setOnClickListener(new TopClickListener(position));
        return convertView;
    }

    private class ManageHolder {
        public ImageView deleteView;
        public TextView nameView;
        public TextView remindView;
        public ImageView topView;
    }

    private class DeleteClickListener implements android.view.View.OnClickListener {
        private int position;

        public DeleteClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Removal waits for the confirm button; cancel leaves the list as is.
            DialogUtils dialogUtils = new DialogUtils(context, "是否确认删除该自选？", "", null, false);
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    // The position was fixed when the row was bound; the redraw after removal
                    // rebinds every row with shifted positions.
                    items.remove(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onClickCancel() {
                }
            });
            dialogUtils.show();
        }
    }

    private class RemindClickListener implements android.view.View.OnClickListener {
        private int position;

        public RemindClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo info = items.get(position);
            // The flag lives on the shared ZxStockInfo, so the caller's list sees the change.
            info.remind = !info.remind;
            notifyDataSetChanged();
        }
    }

    private class TopClickListener implements android.view.View.OnClickListener {
        private int position;

        public TopClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            LogUtils.info("click pos=" + position);

            // Row 0 is already on top, so the click does nothing and skips the redraw.
            if (position == 0) {
                return;
            } else {
                ZxStockInfo info = items.get(position);
                // The row is taken out and put back at index 0, shifting those above it down one:
                // [A, B, C] with C clicked becomes [C, A, B].
                items.remove(position);
                items.add(0, info);
                notifyDataSetChanged();
            }
        }
    }

}
