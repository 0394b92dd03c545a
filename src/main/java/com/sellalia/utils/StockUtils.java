/*
 * Static helpers for a quote display: they read named and numbered fields out of delimited text,
 * handle zero-terminated byte and two-byte-char buffers, format minute counts and percentages, and
 * build ColoredText items whose text, colour and state come from comparing two values. The int
 * extractors wrap the string extractors, turning text that will not parse into 0 or a caller-given
 * default. Trade-status and restriction codes are turned into Chinese labels from single
 * characters at fixed positions. The only shared state is the constant POWERS_OF_TEN table, so the
 * methods can be called in any order.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.feng.skin.manager.d.b;

import com.pingan.paqq.R;
import com.sellalia.common.bean.ColoredText;
import com.sellalia.common.protocol.ByteUtils;

import java.math.BigDecimal;

public final class StockUtils
{
    /**
     * Entry i holds 10 to the power i+1, from 10 up to 10^18, the largest power of ten that fits
     * in a long.
     */
    public static final long[] POWERS_OF_TEN = { 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000, 10000000000L, 100000000000L,
            1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L };

    /**
     * 从字符串中截取某个子字符串的值
     * 
     * @param original
     *            原串
     * @param pattern
     *            要截取的字段名
     * @param assignChar
     *            字段名后面紧跟的字符
     * @param endChar
     *            值结束的字符，字段名前面的字符也须是它
     * @return 获取子字符串值
     */
    public static final String extractValue(String original, String pattern, char assignChar, char endChar)
    {
        // A null original gives "", but a null pattern is not checked and fails on the next line.
        if (original == null)
        {
            return "";
        }
        final int len = pattern.length();
        final int index = original.indexOf(pattern);
        if (index >= 0)
        {
            // Only the first occurrence of pattern is checked: if something other than endChar
            // sits just before it, the result is "" even when a later occurrence would match.
            if (index > 0 && original.charAt(index - 1) != endChar)
            {
                return "";
            }
            // When pattern is the last text in original, index + len is past the end and charAt
            // throws StringIndexOutOfBoundsException. Example: "a=1|b=22|" with pattern "b", '='
            // and '|' finds index 4, sees '|' before it and '=' after it, so the value starts at
            // 6.
            if (original.charAt(index + len) != assignChar)
            {
                return "";
            }
            final int valB = index + len + 1;
            final int size = original.length();
            int valE = valB;
            // The value runs up to the next endChar or to the end of the string; in the example it
            // stops at index 8 and gives "22". An empty value gives "".
            while (valE < size && original.charAt(valE) != endChar)
            {
                valE++;
            }
            if (valE > valB)
            {
                return original.substring(valB, valE);
            }
            else
            {
                return "";
            }
        }
        else
        {
            return "";
        }
    }

    public static final int extractIntValue(String original, String pattern, char assignChar, char endChar)
    {
        int rt = 0;
        try
        {
            // A missing, empty or non-numeric value makes parseInt throw, so the result is 0, the
            // same as a real value of "0".
            rt = Integer.parseInt(extractValue(original, pattern, assignChar, endChar));
        }
        catch (NumberFormatException e)
        {
        }
        return rt;
    }

    /**
     * 按给定字段下标截取字符串的某个字段的值
     * 
     * @param original
     *            原串
     * @param fieldIndex
     *            字段下标,从1算
     * @param fieldChar
     *            字段分割字符
     * @return 获取下标对应的字段值
     */
    public static final String extractFieldByIndex(String original, int fieldIndex, char fieldChar)
    {
        // Passing (char) 0 as endChar means a field ends only at fieldChar, a newline, a NUL char
        // or the end of the string.
        return extractFieldByIndexWithSep(original, fieldIndex, fieldChar, (char) 0);
    }

    /**
     * 按给定字段下标截取字符串的某个字段的值
     * 
     * @param original
     *            原串
     * @param fieldIndex
     *            字段下标,从1算
     * @param fieldChar
     *            字段分割字符
     * @param endChar
     *            值结束的字符
     * @return 获取下标对应的字段值
     */
    public static final String extractFieldByIndexWithSep(String original, int fieldIndex, char fieldChar, char endChar)
    {
        final int size = original.length();
        int valB = 0;
        // A fieldIndex of 1 or less reads the first field. Otherwise this loop moves valB just
        // past the (fieldIndex-1)th fieldChar.
        if (fieldIndex > 1)
        {
            while (valB < size)
            {
                char ch = original.charAt(valB++);
                if (ch == '\n')
                {
                    // Stepping back leaves valB on the newline or endChar, so the scan below stops
                    // at once and the result is "", as it is when there are too few fields.
                    valB--;
                    break;
                }
                else if (ch == endChar)
                {
                    valB--;
                    break;
                }
                else if (ch == fieldChar)
                {
                    // Each separator lowers fieldIndex by one. With "A, B ,C" and index 2, the
                    // loop stops after the comma at 1, leaving valB at 2.
                    if (--fieldIndex == 1)
                    {
                        break;
                    }
                }
            }
        }
        // The field ends at the next fieldChar, newline, endChar or the end of the string; in the
        // example valE stops at the comma at 5.
        int valE = valB;
        while (valE < size)
        {
            char ch = original.charAt(valE);
            if (ch == '\n')
            {
                break;
            }
            else if (ch == endChar)
            {
                break;
            }
            else if (ch == fieldChar)
            {
                break;
            }
            valE++;
        }
        // Only ' ' is trimmed, not tabs. The example " B " becomes "B" (valB 3, valE 4).
        while (valB < valE && original.charAt(valB) == ' ')
        {
            valB++;
        }
        // valE moves to the last char for the backward trim and is then set back to an exclusive
        // end. For an empty field it briefly drops to valB - 1 and returns to valB, which gives
        // "".
        valE--;
        while (valE > valB && original.charAt(valE) == ' ')
        {
            valE--;
        }
        valE++;
        if (valB < valE)
        {
            return original.substring(valB, valE);
        }
        else
        {
            return "";
        }
    }

    public static final int extractIntByIndex(String original, int fieldIndex, char fieldChar)
    {
        return extractIntByIndexWithSep(original, fieldIndex, fieldChar, (char) 0);
    }

    public static final int extractIntByIndexWithSep(String original, int fieldIndex, char fieldChar, char endChar)
    {
        int rt = 0;
        try
        {
            // A missing or non-numeric field gives 0, so it can't be told apart from a field
            // holding "0".
            rt = Integer.parseInt(extractFieldByIndexWithSep(original, fieldIndex, fieldChar, endChar));
        }
        catch (NumberFormatException e)
        {
        }
        return rt;
    }

    public static final int extractIntByIndexOrDefault(String original, int fieldIndex, char fieldChar, int or)
    {
        return extractIntByIndexWithSepOrDefault(original, fieldIndex, fieldChar, (char) 0, or);
    }

    public static final int extractIntByIndexWithSepOrDefault(String original, int fieldIndex, char fieldChar, char endChar, int or)
    {
        // or is returned when the field is missing, empty or not an integer.
        int rt = or;
        try
        {
            rt = Integer.parseInt(extractFieldByIndexWithSep(original, fieldIndex, fieldChar, endChar));
        }
        catch (NumberFormatException e)
        {
        }
        return rt;
    }

    /**
     * 每一分钟在一天中作为一个序号 601 表示 10:01 分
     * 
     * @param shortTime
     *            如601
     * @return 10:01
     */
    public static final String formatMinutesAsTime(int shortTime)
    {
        StringBuffer sb = new StringBuffer();
        // Worked example, 601: 601/60 + 100 = 110, and dropping the first digit leaves "10". Then
        // 601%60 + 100 = 101 is appended, giving "10101", and the char at 2 becomes ':', giving
        // "10:01". The +100 keeps two digits each, so hours must stay under 900.
        sb.append(shortTime / 60 + 100);
        sb.deleteCharAt(0);
        sb.append(shortTime % 60 + 100);
        sb.setCharAt(2, ':');
        return sb.toString();
    }

    public static int readChars(char[] chars, int charOffs, byte[] bytes, int o, int len)
    {
        // The count is limited to the room left in chars after charOffs.
        len = Math.min(chars.length - charOffs, len);
        int i = 0;
        for (; i < len; i++)
        {
            // Char i is built from the two bytes at o + 2i. The first zero char ends the read and
            // its position is returned; that zero is still stored in chars.
            if ((chars[charOffs + i] = ByteUtils.readChar(bytes, o + (i << 1))) == 0)
            {
                return i;
            }
        }
        return len;
    }

    public static String readString(byte[] bytes, int off, int len)
    {
        // bytes must hold 2*len bytes from off. The string ends before the first zero char.
        char[] chars = new char[len];
        len = readChars(chars, 0, bytes, off, len);
        return new String(chars, 0, len);
    }

    public static int compareBytes(byte[] bytes, byte[] bytes2, int len)
    {
        for (int i = 0; i < len; i++)
        {
            // Bytes are compared as signed values, so bytes 0x80 to 0xFF sort before ASCII.
            int d = bytes[i] - bytes2[i];
            if (d < 0)
            {
                return -1;
            }
            if (d > 0)
            {
                return 1;
            }
            // Both bytes are equal and zero, so both strings end here as zero-terminated text and
            // the rest is ignored.
            if (bytes[i] == 0)
            {
                return 0;
            }
        }
        return 0;
    }

    public static int compareRegion(String str, String str2, int off2, int len)
    {
        // Compares str with the len chars of str2 that start at off2. str2 must hold off2 + min
        // chars.
        int min = Math.min(str.length(), len);
        for (int i = 0; i < min; i++)
        {
            int d = str.charAt(i) - str2.charAt(off2 + i);
            if (d < 0)
            {
                return -1;
            }
            if (d > 0)
            {
                return 1;
            }
        }
        // After an equal common part, a str longer than len gives 1 (for "ABC" with len 2) and a
        // shorter one gives -1 (for "AB" with len 3).
        if (min < str.length())
        {
            return 1;
        }
        return min < len ? -1 : 0;
    }

    public static int byteStringLength(byte[] bytes)
    {
        // Length of zero-terminated text that fills the whole array, or the array length when no
        // zero byte is present.
        return findNullIndex(bytes, 0, bytes.length);
    }

    public static int findNullIndex(byte[] bytes, int position, int len)
    {
        // The search is limited to the array end, and the returned index counts from position, not
        // from 0.
        len = Math.min(bytes.length - position, len);
        int i = 0;
        for (; i < len; i++)
        {
            if (bytes[i + position] == 0)
            {
                return i;
            }
        }
        return len;
    }

    public static void copyBytes(byte[] from, byte[] to, int posTo, int len)
    {
        // Here from is the array written to: it is zeroed from posTo to its end, then len bytes
        // from to[0] onward are stored at from[posTo].
        clearBytes(from, posTo, from.length);
        for (int i = 0; i < len; i++)
        {
            from[i + posTo] = to[i];
        }
    }

    public static void clearInts(int[] ints, int position, int len)
    {
        // Clearing stops at the array end, so an oversized len is safe; clearBytes below does the
        // same.
        len = Math.min(ints.length - position, len);
        for (int i = 0; i < len; i++)
        {
            ints[position + i] = 0;
        }
    }

    public static void clearBytes(byte[] bytes, int position, int len)
    {
        len = Math.min(bytes.length - position, len);
        for (int i = 0; i < len; i++)
        {
            bytes[position + i] = 0;
        }
    }

    public static int indexOfChar(String str, int startIndex, int len, char ch)
    {
        // No clipping is done, so str must hold startIndex + len chars. A match returns its
        // absolute index.
        for (int i = 0; i < len; i++)
        {
            if (str.charAt(startIndex + i) == ch)
            {
                return startIndex + i;
            }
        }
        return -1;
    }

    /**
     * Same as findNullIndex, but without limiting len to the array size.
     */
    public static int clampToNull(byte[] bytes, int position, int len)
    {
        for (int i = 0; i < len; i++)
        {
            if (bytes[position + i] == 0)
            {
                return i;
            }
        }
        return len;
    }

    public static int indexOfBytes(byte[] bytes, int offReadFrom, byte[] subStr, int maxLen)
    {
        // The needle is subStr up to its first zero byte, at most maxLen long. An empty needle
        // never matches, because subStr[0] is then zero while bytes[from] is not.
        int subLen = Math.min(byteStringLength(subStr), maxLen);
        int len = maxLen;
        int from = offReadFrom;
        // Scanning stops at a zero byte in bytes, after maxLen positions, or when fewer than
        // subLen positions are left in the window.
        while (bytes[from] != 0 && len > 0 && maxLen + offReadFrom - from >= subLen)
        {
            if (bytes[from] == subStr[0])
            {
                int k = 1;
                // Example: bytes "xxab\0", offReadFrom 0, subStr "ab\0", maxLen 4; at from 2 k
                // reaches 2, so 2 is returned.
                for (int j = from + 1; k < subLen && bytes[j] == subStr[k]; j++, k++)
                {
                }
                if (k == subLen)
                {
                    return from;
                }
            }
            from++;
            len--;
            if (from >= bytes.length)
            {
                break;
            }
        }
        return -1;
    }

    /**
     * 变色数据
     */
    public static ColoredText makeQuoteItem(Context context, int curValue, int firstValue, int ws, int wt)
    {
        ColoredText item = new ColoredText();
        // A zero price has no valid quote and shows the placeholder; the text is otherwise
        // formatted by DecimalUtils.divideFloatByPow10 with ws and wt.
        if (curValue == 0)
        {
            item.text = "- - - -";
        }
        else
        {
            item.text = DecimalUtils.divideFloatByPow10((float) curValue, ws, wt);
        }

        // state is -1 for unchanged, 0 for up and -2 for down against firstValue. The other item
        // builders below use the same codes.
        if (curValue == firstValue)
        {
            item.state = -1;
            item.textColor = b.b().a(R.color.ql_text_main);
        }
        else if (curValue > firstValue)
        {
            item.state = 0;
            item.textColor = context.getResources().getColor(R.color.ql_price_up);
        }
        else
        {
            item.state = -2;
            item.textColor = context.getResources().getColor(R.color.ql_price_down);
        }
        return item;
    }

    /**
     * 需要变色的涨跌幅
     */
    public static ColoredText makeOpenCloseItem(Context context, int curValue, int rise)
    {
        ColoredText item = new ColoredText();
        if (TextUtils.isEmpty(rise + ""))
        {
            item.text = "- - - -";
        }
        else
        {
            if (curValue == rise)
            {
                item.text = "0.0%";
            }
            else
            {
                try
                {
                    // Example: curValue 1050 and rise 1000 give 50/1000*100 = 5.0, rounded half-up
                    // to two places, shown as "5.0%". floatValue drops trailing zeros.
                    item.text = new BigDecimal(((curValue - rise) * 1.00f / rise) * 100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "%";
                }
                catch (Exception e)
                {
                    Log.d(StockUtils.class.getSimpleName(), "getStockItemByOpenClose: " + e.getLocalizedMessage());
                    // When rise is 0 and curValue is not, the ratio is infinite, the BigDecimal
                    // constructor throws, and the text falls back to "0.0%".
                    item.text = "0.0%";
                }
            }
        }

        if (curValue == rise)
        {
            item.state = -1;
            item.textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        }
        else if (curValue > rise)
        {
            item.state = 0;
            item.textColor = context.getResources().getColor(R.color.ql_price_up);
        }
        else
        {
            item.state = -2;
            item.textColor = context.getResources().getColor(R.color.ql_price_down);
        }
        return item;
    }

    /**
     * 涨跌
     */
    public static ColoredText makeChangeItem(Context context, int newValue, int last_close, int ws, int wt)
    {
        ColoredText item = new ColoredText();
        if (newValue == last_close)
        {
            // An unchanged price shows the literal "0.0" instead of a formatted zero.
            item.text = "0.0";
        }
        else
        {
            item.text = DecimalUtils.divideFloatByPow10((float) (newValue-last_close), ws, wt);
        }
        
        if (last_close == newValue)
        {
            item.state = -1;
            item.textColor = cn.feng.skin.manager.d.b.b().a(R.color.ql_text_main);
        }
        else if (newValue > last_close)
        {
            item.state = 0;
            item.textColor = context.getResources().getColor(R.color.ql_price_up);
        }
        else
        {
            item.state = -2;
            item.textColor = context.getResources().getColor(R.color.ql_price_down);
        }
        return item;
    }

	public static ColoredText makeSignedItem(Context context, int newValue, int checkValue, int ws, int wt) {
		ColoredText item = new ColoredText();
		// Zero shows the placeholder, but the colour is still picked by comparing with checkValue.
		if (newValue == 0) {
			item.text = "- - - -";
		} else {
			item.text = DecimalUtils.divideFloatByPow10((float) newValue, ws, wt);
		}

		if (newValue == checkValue) {
			item.state = -1;
			item.textColor = b.b().a(R.color.ql_text_main);
		} else if (newValue > checkValue) {
			item.state = 0;
			item.textColor = context.getResources().getColor(R.color.ql_price_up);
		} else {
			item.state = -2;
			item.textColor = context.getResources().getColor(R.color.ql_price_down);
		}
		return item;
	}

    /**
     * 需要变色的数值数据
     */
    public static ColoredText makeColoredItem(Context context, int newValue, int ws, int wt, boolean hasGreen)
    {
        ColoredText item = new ColoredText();
        // state is never set here; only the colour depends on the sign.
        item.text = DecimalUtils.divideFloatByPow10((float) newValue, ws, wt);
        // Without hasGreen, every value uses the main text colour, even when negative.
        if (hasGreen)
        {
            if (newValue > 0)
            {
                item.textColor = context.getResources().getColor(R.color.ql_price_up);
            }
            else if (newValue < 0)
            {
                item.textColor = context.getResources().getColor(R.color.ql_price_down);
            }
            else
            {
                item.textColor = b.b().a(R.color.ql_text_main);
            }
        }
        else
        {
            item.textColor = b.b().a(R.color.ql_text_main);
        }
        return item;
    }

    /**
     * 带百分号的变色数值数据
     */
    public static ColoredText makePercentItem(Context context, int newValue, int ws, int wt)
    {
        ColoredText item = new ColoredText();
        if (newValue > 0)
        {
            item.textColor = context.getResources().getColor(R.color.ql_price_up);
        }
        else if (newValue < 0)
        {
            item.textColor = context.getResources().getColor(R.color.ql_price_down);
        }
        else
        {
            item.textColor = b.b().a(R.color.ql_text_main);
        }
        // Colour follows the sign of newValue, and "%" is appended after formatting.
        item.text = DecimalUtils.divideFloatByPow10((float) newValue, ws, wt) + "%";
        return item;
    }

    /**
     * @param wt
     *            为'M'时不加后缀，否则在数值后追加该字符
     * @param waiPan
     *            为'H'时显示为选中样式
     */
    public static ColoredText makeStatusItem(Context context, int newValue, char wt, char waiPan, int ws)
    {
        ColoredText item = new ColoredText();
        // ws is passed as both format arguments. Any wt other than 'M' is appended as a single
        // char, so 'K' gives a value like "12.5K".
        item.text = (wt == 'M' ? DecimalUtils.divideFloatByPow10((float) newValue, ws, ws) : (DecimalUtils.divideFloatByPow10((float) newValue, ws, ws) + wt));
        // Only 'H' gives the selected style; every other char gives the default colours.
        if (waiPan == 'H')
        {
            item.selected = true;
            item.textColor = context.getResources().getColor(R.color.ql_txbj_zxj_filed_selected);
            item.backgroundColor = context.getResources().getColor(R.color.ql_txbj_zxj_selected_bg);
        }
        else
        {
            item.selected = false;
            item.textColor = context.getResources().getColor(R.color.ql_txbj_zxj_filed_text);
            item.backgroundColor = context.getResources().getColor(R.color.ql_txbj_zxj_default_bg);
        }
        return item;
    }

    /**
     * 交易状态
     */
    public static String getTradeStatusText(String tradeStatus)
    {
        if (TextUtils.isEmpty(tradeStatus))
        {
            return "";
        }
        // A non-empty tradeStatus must have at least two chars, or charAt(1) throws.
        char state = tradeStatus.charAt(0);
        char sub = tradeStatus.charAt(1);

        StringBuilder status = new StringBuilder();
        // A second char of '1' overrides whatever the first char says.
        if (sub == '1')
        {
            status.append("连续停牌");
            return status.toString();
        }
        // An unknown first char leaves the builder empty and returns "".
        switch (state)
        {
            case 'C':
                status.append("集合竞价");
                break;
            case 'T':
                status.append("连续交易");
                break;
            case 'B':
                status.append("休市");
                break;
            case 'E':
                status.append("闭市");
                break;
            case 'V':
                status.append("波动性中断");
                break;
            case 'U':
                status.append("收盘集合竞价");
                break;
            case 'S':
                status.append("启动（开市前）");
                break;
            case 'P':
                status.append("临时停牌");
                break;
            default:
                break;
        }
        return status.toString();
    }

    /**
     * 限开状态
     */
    public static String getRestrictionText(String stockStatus)
    {
        if (TextUtils.isEmpty(stockStatus))
        {
            return "";
        }
        // A non-empty stockStatus must have at least three chars. Only '0' to '7' at index 2 give
        // a label; any other char gives "".
        char restriction = stockStatus.charAt(2);
        StringBuilder status = new StringBuilder();
        switch (restriction)
        {
            case '0':
                status.append("不限制开仓");
                break;
            case '1':
                status.append("限制备兑开仓");
                break;
            case '2':
                status.append("限制卖出开仓");
                break;
            case '3':
                status.append("限制卖出开仓、备兑开仓");
                break;
            case '4':
                status.append("限制买入开仓");
                break;
            case '5':
                status.append("限制买入开仓、备兑开仓");
                break;
            case '6':
                status.append("限制买入开仓、卖出开仓");
                break;
            case '7':
                status.append("限制买入开仓、卖出开仓、备兑开仓");
                break;
        }

        return status.toString();
    }

    public static String formatPercent(long v, long r)
    {
        // A zero on either side shows the placeholder and avoids dividing by zero.
        if (v != 0 && r != 0)
        {
            // v*100/r is rounded half-up to two places. For example, v 1 and r 3 give "33.33%".
            BigDecimal t = (new BigDecimal(v * 100)).divide(new BigDecimal(r), 2, BigDecimal.ROUND_HALF_UP);
            t.add(new BigDecimal(0.5));
            return t.toString() + "%";
        }
        else
        {
            return "- - - -";
        }
    }
}
