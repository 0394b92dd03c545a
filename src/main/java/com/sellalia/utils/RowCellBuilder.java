/*
 * Turns one SecurityInfo into a SparseArray of ColoredText cells keyed by field id, in one pass
 * over the requested field list. createYellowCells handles the fields that
 * StockFieldUtils.getFieldName labels, from latest price through the Greeks to implied volatility;
 * createBlueCells handles a wider set. Both resolve one resource color for the cells built
 * directly here and get the rest from StockUtils, ClickFilter and DecimalUtils. An empty list
 * gives an empty array, and a repeated field id just overwrites its own entry.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import com.pingan.paqq.R;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ColoredText;

import java.util.List;

public class RowCellBuilder {
	/**
	 * Every requested field id gets an entry, and ids without a case get an empty ColoredText
	 * placeholder.
	 */
	public static SparseArray<ColoredText> createYellowCells(Context context, SecurityInfo securityInfo,
                                                             List<Integer> fields) {
        SparseArray<ColoredText> cells = new SparseArray<ColoredText>();
        // 类型 1、2 以 digits 为比较基准，其余以 listedDate 为基准
        int digits = (securityInfo.dataType == 1 || securityInfo.dataType == 2) ?
                securityInfo.digits : securityInfo.listedDate;
        // The baseline chosen above is the second argument to makeQuoteItem for price cells 5, 72
        // and 73. For example, dataType 2 uses securityInfo.digits and dataType 3 uses listedDate.
        // This resource color applies only to the volume cells built directly below; StockUtils
        // chooses the colors for the other cells.
        int color = context.getResources().getColor(R.color.ql_yellow);
        
        for (int f : fields) {
            switch (f) {
                case 5: // 最新
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.tradeDate,
                            digits, securityInfo.state, securityInfo.state));
                    break;
                case 6: // 总量
                    // flags.shortValue() is called for cells 6 and 160, so flags must be non-null
                    // whenever either field is requested.
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.sessionStart, securityInfo.flags.shortValue()),color));
                    break;
                case 17: // 涨跌
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.subGroup, securityInfo.state, securityInfo.state, true));
                    break;
                case 23: // 涨幅%
                    // Here the change percent goes through makeColoredItem with fixed 2 and 2,
                    // while field 23 in createBlueCells uses makeQuoteItem with 0, 2 and 2.
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.preClose, 2, 2, true));
                    break;
                case 72: // 买入
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.jyl, digits, securityInfo.state, securityInfo.state));
                    break;
                case 73: // 卖出
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.dtsyl, digits, securityInfo.state, securityInfo.state));
                    break;
                case 160: // 持仓
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.totalAmount, securityInfo.flags.shortValue()),color));
                    break;
                case 171: // 理论价
                	// Fields 171, 178 and 179 pass state twice and end with false, while most
                	// other makeColoredItem calls here end with true.
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.bidPrice4, securityInfo.state, securityInfo.state, false));
                	break;
                case 172: // Delta
                	// Fields 172 to 176 all pass the fixed pair 4, 4 with true, and each one reads
                	// a different SecurityInfo member. Changing a member here changes which value
                	// shows under that label.
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.bidVolume2, 4, 4, true));
                break;
                case 173: // Gamma
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.askVolume2, 4, 4, true));
                break;
                case 174: // Vega
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.bidVolume3, 4, 4, true));
                break;
                case 175: // Theta
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.askVolume3, 4, 4, true));
                break;
                case 176: // Rho
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.bidVolume4, 4, 4, true));
                break;
                case 177: // 溢价率
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.bidPrice2, 2, 2, true));
                	break;
                case 178: // 内在价值
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.intrinsicValue, securityInfo.state, securityInfo.state, false));
                    break;
                case 179: // 时间价值
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.timeValue, securityInfo.state, securityInfo.state, false));
                    break;
                case 180: // 杠杆
                    // Fields 180 and 181 pass 4 and then 3 rather than an equal pair.
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.askPrice4, 4, 3, false));
                	break;
                case 181: // 真实杠杆
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.bidVolume1, 4, 3, true));
                	break;
                case 182: // 虚实度
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.askVolume1, 2, 2, true));
                break;
                case 183: // 隐波
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.askPrice3, 2, 2, false));
                    break;
                default:
                    // This placeholder keeps the key present, so looking up a requested field id
                    // in the yellow result never returns null.
                    cells.put(f, new ColoredText());
                    break;
            }
        }
        return cells;
    }

    /**
     * Unlike createYellowCells, this leaves some requested ids out of the result, so
     * SparseArray.get returns null for them and callers must allow for that.
     */
    public static SparseArray<ColoredText> createBlueCells(Context context, SecurityInfo securityInfo,
                                                            List<Integer> fields) {
        SparseArray<ColoredText> cells = new SparseArray<ColoredText>();
        // 类型 1、2 以 digits 为比较基准，其余以 listedDate 为基准
        int digits = (securityInfo.dataType == 1 || securityInfo.dataType == 2) ?
        		securityInfo.digits : securityInfo.listedDate;
        // This resource color is used for the directly built cells except field 6, which is fixed
        // to Color.BLUE.
        int color = context.getResources().getColor(R.color.text_blue);

        for (int f : fields) {
            switch (f) {
                case 1:
                	cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.digits, securityInfo.tradeDate, securityInfo.state, securityInfo.state));
                    break;
                case 2:
                	// Fields 2 to 5 pass the computed baseline as makeQuoteItem's second argument,
                	// the same way price cells 72 and 73 do.
                	cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.precision, digits, securityInfo.state, securityInfo.state));
                    break;
                case 3:
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.priceField3, digits, securityInfo.state, securityInfo.state));
                    break;
                case 4:
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.priceField4, digits, securityInfo.state, securityInfo.state));
                    break;
                case 5: // 最新
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.tradeDate, digits, securityInfo.state, securityInfo.state));
                    break;
                case 6: // 总量
                    // Volume cells 6 and 7 pass a fixed 100 as ClickFilter.formatVolume's second
                    // argument, field 8 passes amountUnit, and fields 42 to 44 pass 1.
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.sessionStart, 100),Color.BLUE));
                    break;
                case 7:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.volumeField7, 100),color));
                    break;
                case 8:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.amountField8, securityInfo.amountUnit),color));
                    break;
                // These six ids share one break, so a case body inserted between them would also
                // run for every id above it.
                case 9:
                case 11:
                case 13:
                case 19:
                case 507:
                case 508:
                    // 这些字段不放入结果
                    break;
                case 10:
                    cells.put(f, new ColoredText(securityInfo.securityName, color));
                    break;
                case 12:
                    cells.put(f, new ColoredText(securityInfo.securityCode, color));
                    break;
                case 14:
                    // The raw limit is cast to float before division, and a float holds integers
                    // exactly only up to 16,777,216 (2^24), so larger raw values may lose their
                    // lowest digits.
                    cells.put(f, new ColoredText(DecimalUtils.divideFloatByPow10((float) securityInfo.upperLimit, 4, 2),color));
                    break;
                case 15:
                	cells.put(f, StockUtils.makeColoredItem(context, securityInfo.groupCode, 2, 2, true));
                    break;
                case 16:
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.ratioField16, 4, 2, true));
                    break;
                case 17: // 涨跌
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.subGroup, securityInfo.state, securityInfo.state, true));
                    break;
                case 18:
                    cells.put(f, new ColoredText(DecimalUtils.divideFloatByPow10((float) securityInfo.lowerLimit, 4, 2),color));
                    break;
                case 23: // 涨幅%
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.preClose, 0, 2, 2));
                    break;
                case 24:
                    // Field 24 passes 2 and 2 to divideFloatByPow10, not 4 and 2 as fields 14 and
                    // 18 do.
                    cells.put(f, new ColoredText(DecimalUtils.divideFloatByPow10((float) securityInfo.openPrice, 2, 2),color));
                    break;
                case 25:
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.industryCode, 4, 2, false));
                    break;
                case 26:
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.ratioField26, 2, 2, true));
                    break;
                case 30:
                    // Field 30 shows the same securityCode as field 12.
                    cells.put(f, new ColoredText(securityInfo.securityCode, color));
                    break;
                case 40:
                    // Field 40 is the only cell built with makePercentItem.
                    cells.put(f, StockUtils.makePercentItem(context, securityInfo.areaCode, 2, 2));
                    break;
                case 42:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.askPrice5, 1),color));
                    break;
                case 43:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.reserved1, 1),color));
                    break;
                case 44:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.reserved2, 1),color));
                    break;
                case 46:
                    cells.put(f, StockUtils.makeColoredItem(context, securityInfo.reserved3, 4, 2, true));
                    break;
                case 62:
                    // flags.shortValue() is called for fields 62, 75, 80, 84, 85 and 160, so flags
                    // must be non-null when any of them is requested.
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.volumeField62, securityInfo.flags.shortValue()),color));
                    break;
                case 72: // 买入
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.jyl, digits, securityInfo.state, securityInfo.state));
                    break;
                case 73: // 卖出
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.dtsyl, digits, securityInfo.state, securityInfo.state));
                    break;
                case 75:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.volumeField75, securityInfo.flags.shortValue()),color));
                    break;
                case 80:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.volumeField80, securityInfo.flags.shortValue()),color));
                    break;
                case 84:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.volumeField84, securityInfo.flags.shortValue()),color));
                    break;
                case 85:
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.volumeField85, securityInfo.flags.shortValue()),color));
                    break;
                case 160: // 持仓
                    cells.put(f, new ColoredText(ClickFilter.formatVolume(securityInfo.totalAmount, securityInfo.flags.shortValue()),color));
                    break;
                case 163:
                    // Both formatting arguments come from SecurityInfo (state and limitFlag,
                    // narrowed to int), so this cell's formatting varies per security rather than
                    // being fixed.
                    cells.put(f, new ColoredText(DecimalUtils.divideFloatByPow10((float) securityInfo.listedDate, (int) securityInfo.state, (int) securityInfo.limitFlag),color));
                    break;

                case 501:

                    // Fields 501, 504, 505 and 506 show the raw value through String.valueOf, with
                    // no scaling or unit formatting.
                    cells.put(f, new ColoredText(String.valueOf(securityInfo.totalAmount),color));

                    break;
                case 502:

                    // totalAmount minus bidVolume is narrowed to int before formatting; for
                    // example, 1500 and 400 give 1100.
                    cells.put(f, StockUtils.makeQuoteItem(context, (int)(securityInfo.totalAmount - securityInfo.bidVolume), 0, securityInfo.state, securityInfo.state));
                            break;
                case 503:

                    // Field 503 passes a fixed 2 as the last argument, where the other quote cells
                    // pass state.
                    cells.put(f, StockUtils.makeQuoteItem(context, securityInfo.tradeCount, securityInfo.tradeDate, securityInfo.state, 2));
                    break;
                case 504:

                    cells.put(f, new ColoredText(String.valueOf(securityInfo.bidVolume), color));

                    break;
                case 505:

                    cells.put(f, new ColoredText(String.valueOf(securityInfo.askVolume), color));

                    break;
                case 506:

                    cells.put(f, new ColoredText(String.valueOf(securityInfo.weightedAvg),color));

                    break;
                default:
                    // As in createYellowCells, ids without a case still get an empty placeholder.
                    cells.put(f, new ColoredText());
                    break;
            }
        }
        return cells;
    }
}
