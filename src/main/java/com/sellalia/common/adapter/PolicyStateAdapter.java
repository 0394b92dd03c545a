/*
 * Adapts a list of ColoredText rows, each with a text and a left and right check icon, into list
 * cells, and keeps a selection in those icons. setMode picks a mode from 0 to 13. Modes 0 to 5
 * keep one selected row in one icon column. Modes 6, 7, 12 and 13 keep a start row and an end row
 * that clicks set directly. Modes 8 to 11 keep a start and end pair, and refreshRange or
 * refreshRangeReverse restyles every row from that pair. Each mode seeds its indices from the
 * first row whose selected flag is set and writes leftState and rightState into the shared
 * ColoredText objects. getView turns those states into icons and click listeners, and clicks route
 * by mode into the matching select, change or move method, which reports to SelectListener or
 * RangeListener unless silent is set.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.paqq.R;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PolicyStateAdapter extends BaseAdapter {

    protected List<ColoredText> items = new ArrayList<ColoredText>();
    private Context context;
    /**
     * Row index of the single selection in modes 0 to 5, or -1 for none; selectPrimary and
     * selectSecondary both read and write it.
     */
    private int primarySelected = -1;
    /**
     * Range rows for modes 6 to 13, -1 until seeded. In modes 8 and 10 only rows above the end and
     * below the start have clickable icons, so clicks keep start < end; in modes 9 and 11 the
     * reverse holds.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private SelectListener selectListener = null;
    private RangeListener rangeListener = null;
    /**
     * Stays -1 until setMode runs; -1 matches no case in either click listener, so clicks before
     * then only redraw.
     */
    private int mode = -1;
    /**
     * Both click listener constructors clear this, and getView builds them whenever it binds a
     * row, so after rows are rebound, user clicks report to the listeners again.
     */
    private boolean silent = false; // 静默选中回调，不用提示用户

    public PolicyStateAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return (null != items) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The list itself is copied, but the ColoredText objects are shared with the caller, so the
     * states written later also show in the caller's objects; a null list throws from addAll.
     */
    public void setItems(List<ColoredText> dataSList) {
        items.clear();
        items.addAll(dataSList);
        notifyDataSetChanged();
    }

    /**
     * Neither row states nor the view change here. The seeding methods only take a selected row
     * while an index is still -1, so this must run before setMode for the selected flags to be
     * read again.
     */
    public void clearSelection() {
        primarySelected = -1;
        rangeStart = -1;
        rangeEnd = -1;
    }

    /**
     * The mode is stored before dispatch because applyPolicyStyle and the later click handlers
     * branch on the field, not on the argument.
     */
    public void setMode(int style, boolean silent) {
        this.mode = style;
        this.silent = silent;

        switch (style) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                applyPolicyStyle();
                break;
            case 9:
            case 11:
                initRangeReverse();
                break;
            case 8:
            case 10:
                initRange();
                break;
            case 6:
                applyRangeBuy();
                break;
            case 7:
                applyRangeSell();
                break;
            case 12:
                applyRangeMixedA();
                break;
            case 13:
                applyRangeMixedB();
                break;
            default:
                break;
        }

        // Values outside 0 to 13 change no row state but still store the mode and redraw.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder holder;
        if (null == convertView) {
            holder = new CellHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_mid, parent, false);
            holder.textView = convertView.findViewById(R.id.tv_content);
            holder.rootLayout = convertView.findViewById(R.id.rl_main);
            holder.leftIcon = convertView.findViewById(R.id.iv_left);
            holder.rightIcon = convertView.findViewById(R.id.iv_right);
            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }
        ColoredText info = items.get(position);
        holder.textView.setText(info.text);
        holder.textView.setTextColor(info.textColor);
        holder.rootLayout.setBackgroundColor(info.backgroundColor);    //设置背景色
        applyIcon(info.leftState, holder.leftIcon);
        applyIcon(info.rightState, holder.rightIcon);
        // State 0 shows the plain icon but disables it, so a listener left over from a previous
        // binding of this recycled view does not fire.
        if (info.leftState != 0) {
            holder.leftIcon.setEnabled(true);
            holder.leftIcon.setOnClickListener(new LeftClickListener(position));
        } else {
            holder.leftIcon.setEnabled(false);
        }
        if (info.rightState != 0) {
            holder.rightIcon.setEnabled(true);
            holder.rightIcon.setOnClickListener(new RightClickListener(position));
        } else {
            holder.rightIcon.setEnabled(false);
        }
        return convertView;
    }

    // 0:普通 1/2:买(未选/选中) 3/4:卖(未选/选中) 其他:隐藏
    private void applyIcon(int type, ImageView icon) {
        if (type == 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.policy_cb_normal);
        } else if (type == 1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.policy_cb_buy_normal);
        } else if (type == 2) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.policy_cb_buy);
        } else if (type == 3) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.policy_cb_sell_normal);
        } else if (type == 4) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.mipmap.policy_cb_sell);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Modes 2 and 5 mark the left column and modes 3 and 4 the right; mode 0 repeats mode 3's
     * right buy column and mode 1 repeats mode 5's left sell column.
     */
    private void applyPolicyStyle() {
        LogUtils.info("TZxjAdapter--->initPolicyStyle");

        if (mode == 2) {
            applyBuyFirst();
        } else if (mode == 3) {
            applyBuySecond();
        } else if (mode == 4) {
            applySellSecond();
        } else if (mode == 5) {
            applySellFirst();
        } else if (mode == 0) {
            applyBuySecond();
        } else if (mode == 1) {
            applySellFirst();
        }

        if (null == selectListener) {
            return;
        }

        // The reported index is -1 when no row was selected and none was kept from before.
        if (!silent) {
            selectListener.onSelected(primarySelected);
        }
    }

    /**
     * One pass: the first selected row becomes primary only while primarySelected is -1, and later
     * selected rows fall through to the comparison. For selected flags [F, T, T] from -1, row 1 is
     * taken and leftState becomes [1, 2, 1].
     */
    private void applyBuyFirst() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && primarySelected == -1) {
                primarySelected = index;
                info.leftState = 2;
            } else {
                if (primarySelected == index) {
                    info.leftState = 2;
                } else {
                    info.leftState = 1;
                }
            }

            index++;
        }
    }

    /**
     * Same walk as applyBuyFirst, writing buy states into the right column.
     */
    private void applyBuySecond() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && primarySelected == -1) {
                primarySelected = index;
                info.rightState = 2;
            } else {
                if (primarySelected == index) {
                    info.rightState = 2;
                } else {
                    info.rightState = 1;
                }
            }

            index++;
        }
    }

    /**
     * Same walk, writing sell states 3 and 4 into the right column.
     */
    private void applySellSecond() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && primarySelected == -1) {
                primarySelected = index;
                info.rightState = 4;
            } else {
                if (primarySelected == index) {
                    info.rightState = 4;
                } else {
                    info.rightState = 3;
                }
            }

            index++;
        }
    }

    /**
     * Same walk, writing sell states 3 and 4 into the left column.
     */
    private void applySellFirst() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && primarySelected == -1) {
                primarySelected = index;
                info.leftState = 4;
            } else {
                if (primarySelected == index) {
                    info.leftState = 4;
                } else {
                    info.leftState = 3;
                }
            }

            index++;
        }
    }

    /**
     * The first selected row becomes both start and end while both are -1, so the range begins as
     * one row with both icons in the selected buy state. Indices already set are kept and
     * restyled.
     */
    private void applyRangeBuy() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && rangeStart == -1 && rangeEnd == -1) {
                rangeStart = index;
                rangeEnd = index;
                info.leftState = 2;
                info.rightState = 2;
            } else {
                if (rangeStart == index) {
                    info.leftState = 2;
                } else {
                    info.leftState = 1;
                }
                if (rangeEnd == index) {
                    info.rightState = 2;
                } else {
                    info.rightState = 1;
                }
            }

            index++;
        }

        if (null == rangeListener) {
            return;
        }

        if (!silent) {
            rangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * Same as applyRangeBuy with sell states 3 and 4 on both sides.
     */
    private void applyRangeSell() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && rangeStart == -1 && rangeEnd == -1) {
                rangeStart = index;
                rangeEnd = index;
                info.leftState = 4;
                info.rightState = 4;
            } else {
                if (rangeStart == index) {
                    info.leftState = 4;
                } else {
                    info.leftState = 3;
                }
                if (rangeEnd == index) {
                    info.rightState = 4;
                } else {
                    info.rightState = 3;
                }
            }

            index++;
        }

        if (null == rangeListener) {
            return;
        }

        if (!silent) {
            rangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * Same walk, with the left column in buy states and the right column in sell states.
     */
    private void applyRangeMixedA() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && rangeStart == -1 && rangeEnd == -1) {
                rangeStart = index;
                rangeEnd = index;
                info.leftState = 2;
                info.rightState = 4;
            } else {
                if (rangeStart == index) {
                    info.leftState = 2;
                } else {
                    info.leftState = 1;
                }
                if (rangeEnd == index) {
                    info.rightState = 4;
                } else {
                    info.rightState = 3;
                }
            }

            index++;
        }

        if (null == rangeListener) {
            return;
        }

        if (!silent) {
            rangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * Same walk, with the left column in sell states and the right column in buy states.
     */
    private void applyRangeMixedB() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && rangeStart == -1 && rangeEnd == -1) {
                rangeStart = index;
                rangeEnd = index;
                info.leftState = 4;
                info.rightState = 2;
            } else {
                if (rangeStart == index) {
                    info.leftState = 4;
                } else {
                    info.leftState = 3;
                }
                if (rangeEnd == index) {
                    info.rightState = 2;
                } else {
                    info.rightState = 1;
                }
            }

            index++;
        }

        if (null == rangeListener) {
            return;
        }

        if (!silent) {
            rangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * The first selected row opens a two-row range with the row below it. On the last row it pairs
     * with the row above instead: with 5 rows and row 4 selected the range is (3, 4), and with row
     * 1 selected it is (1, 2).
     */
    private void initRange() {
        int size = items.size();
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && rangeStart == -1 && rangeEnd == -1) {
                if (index == (size - 1)) {
                    this.rangeStart = index - 1;
                    this.rangeEnd = index;
                } else {
                    this.rangeStart = index;
                    this.rangeEnd = index + 1;
                }
            }

            index++;
        }

        refreshRange();
    }

    /**
     * A selected row at index i > 0 gives start i and end i - 1, so the end sits above the start;
     * a selected row 0 sets nothing and lets a later selected row seed the range.
     */
    private void initRangeReverse() {
        int index = 0;
        for (ColoredText info : items) {
            if (info.selected && rangeStart == -1 && rangeEnd == -1) {
                if (index > 0) {
                    rangeStart = index;
                    rangeEnd = index - 1;
                }
            }

            index++;
        }

        refreshRangeReverse();
    }

    /**
     * When primarySelected is -1 only the new row is restyled; otherwise the old and the new row
     * are restyled.
     */
    private void selectPrimary(int select) {
        // A repeat click on the current row does nothing and sends no callback.
        if (select != primarySelected) {
            if (mode == 2) {
                if (primarySelected != -1) items.get(primarySelected).leftState = 1;
                items.get(select).leftState = 2;
            } else if (mode == 5 || mode == 1) {
                if (primarySelected != -1) items.get(primarySelected).leftState = 3;
                items.get(select).leftState = 4;
            }

            primarySelected = select;

            if (null == selectListener) {
                return;
            }

            if (!silent) {
                selectListener.onSelected(select);
            }
        }
    }

    /**
     * The right column counterpart of selectPrimary for modes 0, 3 and 4. It shares
     * primarySelected with selectPrimary.
     */
    private void selectSecondary(int select) {
        if (select != primarySelected) {
            if (mode == 3 || mode == 0) {
                if (primarySelected != -1) items.get(primarySelected).rightState = 1;
                items.get(select).rightState = 2;
            } else if (mode == 4) {
                if (primarySelected != -1) items.get(primarySelected).rightState = 3;
                items.get(select).rightState = 4;
            }

            primarySelected = select;

            if (null == selectListener) {
                return;
            }

            if (!silent) {
                selectListener.onSelected(select);
            }
        }
    }

    /**
     * Modes 6 and 7 move only the start marker. Modes 12 and 13 collapse the range onto the
     * clicked row. For example, in mode 12 with start = end = 1, a left click on row 3 gives row 1
     * states (1, 3) and row 3 states (2, 4), and the range becomes (3, 3).
     */
    private void changeRangeStart(int start) {
        if (start != rangeStart) {
            if (mode == 6) {
                if (rangeStart != -1) items.get(rangeStart).leftState = 1;
                items.get(start).leftState = 2;
                rangeStart = start;
            } else if (mode == 7) {
                if (rangeStart != -1) items.get(rangeStart).leftState = 3;
                items.get(start).leftState = 4;
                rangeStart = start;
            } else if (mode == 12) {
                if (rangeStart != -1) items.get(rangeStart).leftState = 1;
                items.get(start).leftState = 2;
                if (rangeEnd != -1) items.get(rangeEnd).rightState = 3;
                items.get(start).rightState = 4;
                rangeStart = start;
                rangeEnd = start;
            } else if (mode == 13) {
                if (rangeStart != -1) items.get(rangeStart).leftState = 3;
                items.get(start).leftState = 4;
                if (rangeEnd != -1) items.get(rangeEnd).rightState = 1;
                items.get(start).rightState = 2;
                rangeStart = start;
                rangeEnd = start;
            }

            if (null == rangeListener) {
                return;
            }

            if (!silent) {
                // The new start is passed directly; rangeEnd already holds the collapsed value in
                // modes 12 and 13.
                rangeListener.onRangeChanged(start, rangeEnd);
            }
        }
    }

    /**
     * Mirror of changeRangeStart for right clicks; in modes 12 and 13 it also collapses both ends
     * onto the clicked row.
     */
    private void changeRangeEnd(int end) {
        if (end != rangeEnd) {
            if (mode == 6) {
                if (rangeEnd != -1) items.get(rangeEnd).rightState = 1;
                items.get(end).rightState = 2;
                rangeEnd = end;
            } else if (mode == 7) {
                if (rangeEnd != -1) items.get(rangeEnd).rightState = 3;
                items.get(end).rightState = 4;
                rangeEnd = end;
            } else if (mode == 12) {
                if (rangeStart != -1) items.get(rangeStart).leftState = 1;
                items.get(end).leftState = 2;
                if (rangeEnd != -1) items.get(rangeEnd).rightState = 3;
                items.get(end).rightState = 4;
                rangeStart = end;
                rangeEnd = end;
            } else if (mode == 13) {
                if (rangeStart != -1) items.get(rangeStart).leftState = 3;
                items.get(end).leftState = 4;
                if (rangeEnd != -1) items.get(rangeEnd).rightState = 1;
                items.get(end).rightState = 2;
                rangeStart = end;
                rangeEnd = end;
            }

            if (null == rangeListener) {
                return;
            }

            if (!silent) {
                rangeListener.onRangeChanged(rangeStart, end);
            }
        }
    }

    /**
     * Only the index changes here; refreshRange rebuilds every row's icons and sends the callback.
     */
    private void moveRangeStart(int start) {
        if (start != rangeStart) {
            rangeStart = start;
            refreshRange();
        }
    }

    private void moveRangeEnd(int end) {
        if (end != rangeEnd) {
            rangeEnd = end;
            refreshRange();
        }
    }

    /**
     * Left icons are live only above the end and right icons only below the start; everything else
     * gets state 0 and is disabled. With 5 rows, start 1 and end 3, leftState is [1, 2, 1, 0, 0]
     * and rightState is [0, 0, 3, 4, 3].
     */
    private void refreshRange() {
        int index = 0;
        for (ColoredText info : items) {
            if (index < rangeEnd) {
                if (rangeStart == index) {
                    info.leftState = 2;
                } else {
                    info.leftState = 1;
                }
            } else {
                info.leftState = 0;
            }

            if (index > rangeStart) {
                if (index == rangeEnd) {
                    info.rightState = 4;
                } else {
                    info.rightState = 3;
                }
            } else {
                info.rightState = 0;
            }

            index++;
        }

        if (null == rangeListener) {
            return;
        }

        if (!silent) {
            rangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * Same as moveRangeStart but restyles with refreshRangeReverse.
     */
    private void moveRangeStartReverse(int start) {
        if (start != rangeStart) {
            rangeStart = start;
            refreshRangeReverse();
        }
    }

    private void moveRangeEndReverse(int end) {
        if (end != rangeEnd) {
            rangeEnd = end;
            refreshRangeReverse();
        }
    }

    /**
     * Mirror of refreshRange for an end above the start: left icons are live only below the end
     * and right icons only above the start. With 5 rows, start 3 and end 2, leftState is [0, 0, 0,
     * 2, 1] and rightState is [3, 3, 4, 0, 0].
     */
    private void refreshRangeReverse() {
        int index = 0;
        for (ColoredText info : items) {
            if (index > rangeEnd) {
                if (rangeStart == index) {
                    info.leftState = 2;
                } else {
                    info.leftState = 1;
                }
            } else {
                info.leftState = 0;
            }

            if (index < rangeStart) {
                if (index == rangeEnd) {
                    info.rightState = 4;
                } else {
                    info.rightState = 3;
                }
            } else {
                info.rightState = 0;
            }

            index++;
        }

        if (null == rangeListener) {
            return;
        }

        if (!silent) {
            rangeListener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setRangeListener(RangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * Receives the row index from modes 0 to 5, which may be -1 when seeding found no selected
     * row.
     */
    public interface SelectListener {
        public void onSelected(int position);
    }

    /**
     * Receives the range for modes 6 to 13; in modes 9 and 11 start is greater than end.
     */
    public interface RangeListener {
        public void onRangeChanged(int start, int end);
    }

    protected class CellHolder {
        public TextView textView;
        public RelativeLayout rootLayout;
        private ImageView leftIcon;
        private ImageView rightIcon;
    }

    /**
     * Bound to the left icon of one row; the position is fixed when getView builds it.
     */
    private class LeftClickListener implements android.view.View.OnClickListener {
        private int position;

        public LeftClickListener(int position) {
            super();
            this.position = position;
            silent = false;
        }

        @Override
        public void onClick(View v) {
            // Modes 0, 3 and 4 have no left action, since their selection lives in the right
            // column.
            switch (mode) {
                case 1:
                case 2:
                case 5:
                    selectPrimary(position);
                    break;
                case 8:
                case 10:
                    moveRangeStart(position);
                    break;
                case 9:
                case 11:
                    moveRangeStartReverse(position);
                    break;
                case 6:
                case 7:
                case 12:
                case 13:
                    changeRangeStart(position);
                    break;
                default:
                    break;
            }
            notifyDataSetChanged();
        }
    }

    private class RightClickListener implements android.view.View.OnClickListener {
        private int position;

        public RightClickListener(int position) {
            super();
            this.position = position;
            silent = false;
        }

        @Override
        public void onClick(View v) {
            // Modes 1, 2 and 5 have no right action, since their selection lives in the left
            // column.
            switch (mode) {
                case 0:
                case 3:
                case 4:
                    selectSecondary(position);
                    break;
                case 8:
                case 10:
                    moveRangeEnd(position);
                    break;
                case 9:
                case 11:
                    moveRangeEndReverse(position);
                    break;
                case 6:
                case 7:
                case 12:
                case 13:
                    changeRangeEnd(position);
                    break;
                default:
                    break;
            }
            notifyDataSetChanged();
        }
    }

}
