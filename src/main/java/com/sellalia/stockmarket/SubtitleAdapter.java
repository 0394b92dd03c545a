/*
 * Shows SubtitleItem labels as RecyclerView cells, shares totalWidth among them, marks the
 * selected item, and forwards clicks to a StockMarketActivity.ItemClickListener. setItems sets
 * both the data and the cell width, and onBindViewHolder stores each item as the cell view's tag.
 * The click handler created in inflateHolder passes that tag on, so the listener receives the
 * SubtitleItem last bound to that cell.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pingan.paqq.R;

import java.util.ArrayList;

public class SubtitleAdapter extends RecyclerView.Adapter {
    int itemWidth;
    Context context;
    int totalWidth;
    /**
     * Number of cells per row once there are more items than fit; the three-argument constructor
     * raises it to 10 for drawType 1.
     */
    public int columnCount = 4;
    StockMarketActivity.ItemClickListener clickListener;

    ArrayList<SubtitleItem> items = new ArrayList<>();
    /**
     * With style 0, selection also swaps a mipmap bar background; with other values only the text
     * colour changes.
     */
    int style = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The raw Adapter type deals in plain ViewHolders, so creation and binding both delegate
        // to the SubtitleHolder-typed methods below.
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int i) {
        // The cast holds because every holder comes from inflateHolder.
        onBindViewHolder((SubtitleHolder) vHolder, i);
    }

    public SubtitleAdapter(Context context, int totalWidth) {
        this.context = context;
        this.totalWidth = totalWidth;
    }

    // drawType: 0 时使用 mipmap 背景, 1 时列数为 10
    public SubtitleAdapter(Context context, int totalWidth, int drawType) {
        this.context = context;
        this.totalWidth = totalWidth;
        this.style = drawType;
        if (drawType == 1) {
            this.columnCount = 10;
        }
    }

    public void setItems(ArrayList<SubtitleItem> items) {
        this.items = items;
        // A few items share the full width, while more items are sized by columnCount. For
        // example, totalWidth 1080 with 3 items gives 360 each, and 6 items with 4 columns give
        // 270. An empty list divides by zero and throws ArithmeticException.
        if (this.items.size() <= this.columnCount) {
            itemWidth = totalWidth / this.items.size();
        } else {
            itemWidth = totalWidth / this.columnCount;
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class SubtitleHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public SubtitleHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    // inflates the cell layout from xml when needed
    public SubtitleHolder inflateHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ql_item_subtitle_item, parent, false);
        SubtitleHolder viewholder = new SubtitleHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClickListener must have been called before a cell is clicked.
                clickListener.onItemClick(v, v.getTag());
            }
        });
        return viewholder;
    }

    // binds the data to the textview in each cell
    public void onBindViewHolder(SubtitleHolder holder, int position) {
        holder.label.setWidth(itemWidth);
        holder.label.setText(items.get(position).getName());
        holder.itemView.setTag(items.get(position));
        // Selected 0 draws black text (white bar in style 0) and 1 draws red text (red bar). Any
        // other value keeps whatever the recycled cell last showed.
        if (items.get(position).getSelected() == 0) {
            if (style == 0) {
                holder.label.setBackgroundResource(R.mipmap.btn_whitebar);
            }
            holder.label.setTextColor(Color.BLACK);
        } else if (items.get(position).getSelected() == 1) {
            if (style == 0) {
                holder.label.setBackgroundResource(R.mipmap.btn_redbar);
            }
            holder.label.setTextColor(Color.RED);
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(StockMarketActivity.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
