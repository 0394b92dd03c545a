/*
 * Maps numeric field ids to display text and sort-type codes. getFieldName covers exactly the ids
 * that createYellowCells formats. getSortType turns a quote field id and a direction into a code.
 * getColumnTitle names columns in a separate id space for order and trade records, where 5, for
 * example, means shareholder account rather than the latest price.
 */
package com.sellalia.utils;

public class StockFieldUtils {
	public static String getFieldName(int field) {
		// Ids outside the cases, such as 1 or 188, fall through the switch and leave the empty
		// string.
		String name = "";
		switch (field) {
        case 5:
            name = "最新";
            break;
        case 6:
            name = "总量";
            break;
        case 17:
            name = "涨跌";
            break;
        case 23:
            name = "涨幅%";
            break;
        case 72:
            name = "买入";
            break;
        case 73:
            name = "卖出";
            break;
        case 160:
            name = "持仓";
            break;
        case 171:
            name = "理论价";
            break;
        case 172:
            name = "Delta";
            break;
        case 173:
            name = "Gamma";
            break;
        case 174:
            name = "Vega";
            break;
        case 175:
            name = "Theta";
            break;
        case 176:
            name = "Rho";
            break;
        case 177:
            name = "溢价率";
            break;
        case 178:
            name = "内在价值";
            break;
        case 179:
            name = "时间价值";
            break;
        case 180:
            name = "杠杆";
            break;
        case 181:
            name = "真实杠杆";
            break;
        case 182:
            name = "虚实度";
            break;
        case 183:
            name = "隐波";
            break;
        }
		return name;
	}
	/**
	 * 取字段对应的排序类型
	 * @param field 字段编号
	 * @param descent 是否降序
	 * @return 排序类型，降序时置 0x80 位
	 */
	public static int getSortType(int field, boolean descent){
		// type stays 0 for any id without a case, which marks a field with no sort code. Several
		// ids that getFieldName leaves blank, such as 1 to 4, 60 to 62 and 188, still get a code
		// here.
		int type = 0;
		
		switch (field) {
        case 1:
            // Every code here is at most 0x3b, so the 0x80 bit stays free for the descending flag.
            type = 0x0f;
            break;
        case 2:
            type = 0x18;
            break;
        case 3:
            type = 0x10;
            break;
        case 4:
            type = 0x11;
            break;
        case 5: // 最新
        	type = 0x03;
            break;
        case 6: // 总量
        	type = 0x06;
            break;
        case 7:
        	type = 0x07;
            break;
        case 8:
        	type = 0x2d;
            break;
        case 10:
        	type = 0x23;
            break;
        case 14:
        	type = 0x13;
            break;
        case 15:
        	type = 0x04;
            break;
        case 16:
        	type = 0x05;
            break;
        case 17: // 涨跌
        	type = 0x02;
            break;
        case 23: // 涨幅%
        	type = 0x01;
            break;
        case 60:
        	type = 0x1e;
            break;
        case 61:
        	type = 0x20;
            break;
        case 62:
        	type = 0x21;
            break;
        case 72: // 买入
        	type = 0x1d;
            break;
        case 73: // 卖出
        	type = 0x1f;
            break;
        case 160: // 持仓
        	type = 0x26;
            break;
        case 171: // 理论价
        	type = 0x34;
            break;
        case 172: // Delta
        	type = 0x36;
            break;
        case 173: // Gamma
        	type = 0x37;
            break;
        case 174: // Vega
        	type = 0x38;
            break;
        case 175: // Theta
        	type = 0x39;
            break;
        case 176: // Rho
        	type = 0x3a;
            break;
        case 177: // 溢价率
        	type = 0x31;
            break;
        case 178: // 内在价值
        	type = 0x2f;
            break;
        case 179: // 时间价值
        	type = 0x30;
            break;
        case 180: // 杠杆
        	type = 0x32;
            break;
        case 181: // 真实杠杆
        	type = 0x33;
            break;
        case 182: // 虚实度
        	type = 0x2e;
            break;
        case 183: // 隐波
        	type = 0x35;
            break;
        case 188:
        	type = 0x3b;
            break;
        }
		// Example: field 23 descending gives 0x01 | 0x80 = 0x81 (129), while field 9 descending
		// stays 0 because an unmapped field never gets the flag.
		if(descent && type != 0){
			type = 0x80 | type;
		}
		// Each call is logged through LogUtils.info, for example "23--->sortType:129", but only in
		// debug mode.
		LogUtils.info(field + "--->sortType:" + type);
		return type;
	}
	public static String getColumnTitle(int column){
		// Unknown columns return "". These ids are unrelated to getFieldName's: here 23 is the
		// fill price (成交价格), not the change percent.
		String text = "";
		switch (column) {
        case 5: text = "股东账号"; break;
        case 7: text = "交易市场"; break;
        case 10: text = "委托编号"; break;
        case 20: text = "买卖类别"; break;
        case 22: text = "成交数量"; break;
        case 23: text = "成交价格"; break;
        case 24: text = "成交金额"; break;
        case 25: text = "成交时间"; break;
        case 26: text = "成交编号"; break;
        case 33: text = "成交日期"; break;
        case 34: text = "本次余额"; break;
        case 35: text = "委托日期"; break;
        case 36: text = "委托时间"; break;
        case 38: text = "委托数量"; break;
        case 39: text = "委托价格"; break;
        case 40: text = "委托状态"; break;
        case 42: text = "撤单数量"; break;
        case 101: text = "合同编号"; break;
        case 102: text = "本次金额"; break;
        case 103: text = "合同号"; break;
        }
		return text;
	}
}
