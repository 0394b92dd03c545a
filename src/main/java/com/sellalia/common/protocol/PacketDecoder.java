/*
 * Decodes binary market-data reply bodies into K-line, minute, tick-detail, quote, code-list and
 * menu beans. Most public parsers read a fixed header holding a record count and a field count,
 * then one identifier byte per field, then for each record one value per identifier in that order.
 * parseQuote, parseMinute and parseTick each read one value by identifier and return its byte
 * width so the caller can advance. A header shorter than expected yields an empty list or a bare
 * object rather than an exception. parseMinutes and parseTicks reset the static running counters
 * on entry and add to them record by record, so calls must not overlap on different threads.
 */
package com.sellalia.common.protocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLine;
import com.sellalia.common.bean.AnswerPacket;
import com.sellalia.common.bean.DetailRecord;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.MinuteBar;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class PacketDecoder {

	private static final String TAG = PacketDecoder.class.getSimpleName();

	/**
	 * Minute offset summed from the per-record deltas of identifier 20 in parseMinute; only
	 * parseMinutes resets it to 0, so each minute packet counts from zero.
	 */
	private static short runningOffset = 0;

	/**
	 * Running sum of the 8-byte deltas of minute identifier 22 and tick identifier 0x1C;
	 * parseTicks and parseMinutes both reset it before their first record, so totals do not carry
	 * over between packets parsed one after another.
	 */
	private static long runningTotal = 0L;

	/**
	 * Parses K-line records: a 22-byte header with the record count at offset 11 and the field
	 * count at offset 21, then that many identifiers from offset 22, then the records; each
	 * identifier is applied in order through parseTick, which returns how far to advance.
	 */
	public static List<KLine> parseTicks(byte[] body, int limit) {

		runningTotal = 0L;

		List<KLine> kLines = new ArrayList<KLine>();

		// The header runs through offset 21, so fewer than 22 bytes leaves neither count readable.
		if (!hasBytes(body, 0, 22)) {

			return kLines;

		}

		byte market = body[9];

		byte secCode = body[10];

		short number = ByteUtils.readShort(body, 11);

		ByteUtils.readInt(body, 17);

		byte groupCount = body[21];

		// The identifier list must fit after the header before any record is read.
		if (!hasBytes(body, 22, groupCount)) {

			return kLines;

		}

		// 字段标识列表之后是记录数据
		int pos = 21 + (groupCount + 1);

		// Records are packed back to back; pos is never reset, so each record starts where the
		// previous record's last field ended.
		for (int i = 0; i < number; i++) {

			KLine kLine = new KLine();

			for (int j = 0; j < groupCount; j++) {

				// body[j + 22] is the j-th identifier; the same identifier list is reused for
				// every record.
				pos += parseTick(body, pos, limit, body[j + 22], kLine);

			}

			// 第一条记录取自身的值，其余取前一条记录的值
			if (i >= 1) {

				// With closes 100 then 105, the first record gets preClose 100 (its own close) and
				// the second also gets 100.
				kLine.preClose = kLines.get(i - 1).close;

			} else {

				kLine.preClose = kLine.close;

			}

			kLines.add(kLine);

		}

		return kLines;

	}

	/**
	 * Same scheme as parseTicks with a 14-byte header: record count at offset 11, unsigned field
	 * count at offset 13, identifiers from offset 14. Both running counters are cleared first
	 * because identifiers 20 and 22 carry deltas from the previous record.
	 */
	public static List<MinuteBar> parseMinutes(byte[] body, int limit) {

		runningOffset = 0;

		runningTotal = 0L;

		List<MinuteBar> kLines = new ArrayList<MinuteBar>();

		if (!hasBytes(body, 0, 14)) {

			return kLines;

		}

		ByteUtils.readShort(body, 9);

		short number = ByteUtils.readShort(body, 11);

		// Masking with 0xFF reads the count as 0 to 255, so a byte of 0x90 means 144 fields, not
		// -112.
		int groupCount = body[13] & 0xFF;

		if (!hasBytes(body, 14, groupCount)) {

			return kLines;

		}

		// Records begin right after the identifiers: with 3 identifiers at offsets 14 to 16, the
		// first record starts at 13 + 4 = 17.
		int pos2 = 13 + (groupCount + 1);

		for (int m = 0; m < number; m++) {

			MinuteBar kLine = new MinuteBar();

			for (int j = 0; j < groupCount; j++) {

				pos2 += parseMinute(body, pos2, limit, body[j + 14], kLine);

			}

			kLines.add(kLine);

		}

		return kLines;

	}

	/**
	 * 分笔
	 */
	public static List<DetailRecord> parseDetails(byte[] body, int limit) {

		List<DetailRecord> details = new ArrayList<DetailRecord>();

		if (!hasBytes(body, 0, 11)) {

			return details;

		}

		// The count sits at offset 9 and fixed-size records follow from offset 11.
		short number = ByteUtils.readShort(body, 9);

		int pos = 11;

		LogUtils.info(TAG, "明细个数：" + number);

		for (int i = 0; i < number; i++) {

			// Each record is 4+4+1+8+4+1+4 = 26 bytes; when fewer remain the loop stops, so the
			// list can be shorter than the announced count.
			if (!hasBytes(body, pos, 26)) {

				break;

			}

			DetailRecord detail = new DetailRecord();

			detail.startTime = ByteUtils.readInt(body, pos);

			pos += 4;

			detail.price = ByteUtils.readInt(body, pos);

			pos += 4;

			detail.side = body[pos];

			pos += 1;

			detail.volume = ByteUtils.readLong(body, pos);

			pos += 8;

			detail.time = ByteUtils.readInt(body, pos);

			pos += 4;

			detail.direction = body[pos];

			pos += 1;

			detail.holdingChange = ByteUtils.readInt(body, pos);

			pos += 4;

			details.add(detail);

		}

		return details;

	}

	/**
	 * 记录数数据包
	 */
	public static AnswerPacket parseRecordPacket(byte[] body, int limit) {

		AnswerPacket dataObject = new AnswerPacket();

		// The header is 33 bytes: counts at offsets 21, 23 and 25 and the field count at offset
		// 32.
		if (!hasBytes(body, 0, 33)) {

			// items is set on every exit path, so callers get an empty list rather than null.
			dataObject.items = new ArrayList<SecurityInfo>();

			return dataObject;

		}

		// Bytes 1 to 20 are copied out and turned into a string only for logging; new String
		// decodes with the platform default charset.
		byte[] recordSha = new byte[20];

		ByteUtils.copyBytes(recordSha, 0, body, 1, 20);

		String sha = new String(recordSha);

		LogUtils.info(TAG, "SHA:" + sha);

		short totalRecordNum = ByteUtils.readShort(body, 21);

		short firstRecordNumber = ByteUtils.readShort(body, 23);

		short currentRecordNumber = ByteUtils.readShort(body, 25);

		LogUtils.info(TAG, "总记录数:" + totalRecordNum + "起始位置" + firstRecordNumber
				+ "本包数量" + currentRecordNumber);

		dataObject.totalNum = totalRecordNum;

		dataObject.startPos = firstRecordNumber;

		dataObject.currentNum = currentRecordNumber;

		// Unsigned field count; the identifiers occupy offsets 33 through 32 + group.
		int group = body[32] & 0xFF;

		if (!hasBytes(body, 33, group)) {

			dataObject.items = new ArrayList<SecurityInfo>();

			return dataObject;

		}

		LogUtils.info(TAG, "应答字段个数：" + group);

		// The first record starts at 33 + group; with 5 fields that is offset 38.
		int pos = 32 + (group + 1);

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		// The loop runs on this packet's own count; totalNum and startPos are only passed on in
		// the result.
		for (int i = 0; i < currentRecordNumber; i++) {

			SecurityInfo securityInfo = new SecurityInfo();

			for (int j = 0; j < group; j++) {

				// Values are consumed in identifier order; a zero return from parseQuote leaves
				// pos where it is for the next identifier.
				pos += parseQuote(body, pos, limit, body[j + 33], securityInfo);

			}

			LogUtils.info(TAG, securityInfo.toString());

			buffer.add(securityInfo);

		}

		dataObject.items = buffer;

		return dataObject;

	}

	/**
	 * 解析带总数量的行情包
	 */
	public static List<SecurityInfo> parseQuotesWithTotal(byte[] body, int limit) {

		if (!hasBytes(body, 0, 33)) {

			return new ArrayList<SecurityInfo>();

		}

		// Differs from parseQuotesWithCount only in where the two counts sit, offsets 15 and 19
		// here against 14 and 18 there; both take the field count from offset 32 and identifiers
		// from offset 33.
		short totalSize = ByteUtils.readShort(body, 15);

		LogUtils.info(TAG, "totalSize:" + totalSize);

		short currentRecordNumber = ByteUtils.readShort(body, 19);

		LogUtils.info(TAG, "本包数量:" + currentRecordNumber);

		int group = body[32] & 0xFF;

		if (!hasBytes(body, 33, group)) {

			return new ArrayList<SecurityInfo>();

		}

		LogUtils.info(TAG, "应答字段个数：" + group);

		int pos = 32 + (group + 1);

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		// Only the per-packet count drives the loop; totalSize is only logged.
		for (int i = 0; i < currentRecordNumber; i++) {

			SecurityInfo securityInfo = new SecurityInfo();

			for (int j = 0; j < group; j++) {

				pos += parseQuote(body, pos, limit, body[j + 33], securityInfo);

			}

			buffer.add(securityInfo);

		}

		return buffer;

	}

	/**
	 * 解析带总数量的行情包
	 */
	public static List<SecurityInfo> parseQuotesWithCount(byte[] body, int limit) {

		if (!hasBytes(body, 0, 33)) {

			return new ArrayList<SecurityInfo>();

		}

		// Counts are read one byte earlier than in parseQuotesWithTotal.
		short totalSize = ByteUtils.readShort(body, 14);

		LogUtils.info(TAG, "totalSize:" + totalSize);

		short currentRecordNumber = ByteUtils.readShort(body, 18);

		LogUtils.info(TAG, "本包数量:" + currentRecordNumber);

		int group = body[32] & 0xFF;

		if (!hasBytes(body, 33, group)) {

			return new ArrayList<SecurityInfo>();

		}

		LogUtils.info(TAG, "应答字段个数：" + group);

		int pos = 32 + (group + 1);

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		for (int i = 0; i < currentRecordNumber; i++) {

			SecurityInfo securityInfo = new SecurityInfo();

			for (int j = 0; j < group; j++) {

				pos += parseQuote(body, pos, limit, body[j + 33], securityInfo);

			}

			buffer.add(securityInfo);

		}

		return buffer;

	}

	/**
	 * Quote list with a 3-byte header: record count at offset 0, field count at offset 2,
	 * identifiers from offset 3 and records from 3 + group.
	 */
	public static List<SecurityInfo> parseStockQuotes(byte[] body, int limit) {

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		if (!hasBytes(body, 0, 3)) {

			return buffer;

		}

		short currentRecordNumber = ByteUtils.readShort(body, 0);

		LogUtils.info(TAG, "股票数：" + currentRecordNumber);

		int group = body[2] & 0xFF;

		if (!hasBytes(body, 3, group)) {

			return buffer;

		}

		LogUtils.info(TAG, "应答字段个数：" + group);

		int pos = 2 + (group + 1);

		for (int i = 0; i < currentRecordNumber; i++) {

			SecurityInfo securityInfo = new SecurityInfo();

			for (int j = 0; j < group; j++) {

				pos += parseQuote(body, pos, limit, body[j + 3], securityInfo);

			}

			LogUtils.info(TAG, securityInfo.toString());

			buffer.add(securityInfo);

		}

		return buffer;

	}

	/**
	 * Decodes the same layout as parseStockQuotes, step for step.
	 */
	public static List<SecurityInfo> parseStockQuotesShort(byte[] body, int limit) {

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		if (!hasBytes(body, 0, 3)) {

			return buffer;

		}

		short currentRecordNumber = ByteUtils.readShort(body, 0);

		LogUtils.info(TAG, "股票数：" + currentRecordNumber);

		int group = body[2] & 0xFF;

		if (!hasBytes(body, 3, group)) {

			return buffer;

		}

		LogUtils.info(TAG, "应答字段个数：" + group);

		int pos = 2 + (group + 1);

		for (int i = 0; i < currentRecordNumber; i++) {

			SecurityInfo securityInfo = new SecurityInfo();

			for (int j = 0; j < group; j++) {

				pos += parseQuote(body, pos, limit, body[j + 3], securityInfo);

			}

			LogUtils.info(TAG, securityInfo.toString());

			buffer.add(securityInfo);

		}

		return buffer;

	}

	/**
	 * Same scheme with a 10-byte header: record count at offset 7, field count at offset 9,
	 * identifiers from offset 10.
	 */
	public static List<SecurityInfo> parseStockQuotesOffset(byte[] body, int limit) {

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		if (!hasBytes(body, 0, 10)) {

			return buffer;

		}

		short currentRecordNumber = ByteUtils.readShort(body, 7);

		LogUtils.info(TAG, "股票数：" + currentRecordNumber);

		int group = body[9] & 0xFF;

		if (!hasBytes(body, 10, group)) {

			return buffer;

		}

		LogUtils.info(TAG, "应答字段个数：" + group);

		// With 4 identifiers at offsets 10 to 13, records start at 9 + 5 = 14.
		int pos = 9 + (group + 1);

		for (int i = 0; i < currentRecordNumber; i++) {

			SecurityInfo securityInfo = new SecurityInfo();

			for (int j = 0; j < group; j++) {

				pos += parseQuote(body, pos, limit, body[j + 10], securityInfo);

			}

			LogUtils.info(TAG, securityInfo.toString());

			buffer.add(securityInfo);

		}

		return buffer;

	}

	/**
	 * 股票列表
	 */
	public static List<SecurityInfo> parseCodeList(byte[] body, int limit) {

		List<SecurityInfo> buffer = new ArrayList<SecurityInfo>();

		if (!hasBytes(body, 0, 1)) {

			return buffer;

		}

		// The count is a single unsigned byte, so at most 255 entries; offset 1 is skipped and
		// entries start at offset 2.
		int number = body[0] & 0xFF;

		int pos = 2;

		SecurityInfo check;

		for (int i = 0; i < number; i++) {

			// The 10 bytes cover the type byte, the 8-byte name slot and the setcode byte; the
			// code width varies, so it is checked separately below.
			if (!hasBytes(body, pos, 10)) {

				break;

			}

			check = new SecurityInfo();

			check.dataType = body[pos];

			pos += 1;

			// The name length is what ByteUtils.validLength reports within the 8-byte slot, but
			// pos still moves by the full 8.
			int nameLen = ByteUtils.validLength(body, pos, 8);

			String name = new String(body, pos, nameLen);

			check.securityName = name;

			pos += 8;

			check.setcode = body[pos];

			pos += 1;

			int codeLen;

			// The code width follows the global QlMobileApp.queryCodeType: 1 gives 32 bytes, 2
			// gives 40 and any other value 16, the same widths as quote identifiers 30, 32 and
			// 0x0c.
			if (QlMobileApp.queryCodeType == 1) {
				codeLen = 32;
			} else if (QlMobileApp.queryCodeType == 2) {
				codeLen = 40;
			} else {
				codeLen = 16;
			}
			if (!hasBytes(body, pos, codeLen)) {

				break;

			}

			String code = StockUtils.readString(body, pos, codeLen);

			check.securityCode = code.trim();

			pos += codeLen;

			buffer.add(check);
		}

		return buffer;

	}

	/**
	 * One quote with no record count: field count at offset 0, identifiers from offset 1, values
	 * from group + 1; with 2 fields the values start at offset 3.
	 */
	public static SecurityInfo parseSingleQuote(byte[] body, int limit) {

		SecurityInfo securityInfo = new SecurityInfo();

		if (!hasBytes(body, 0, 1)) {

			return securityInfo;

		}

		int group = body[0] & 0xFF;

		if (!hasBytes(body, 1, group)) {

			return securityInfo;

		}

		int pos = 0 + (group + 1);

		for (int j = 0; j < group; j++) {

			pos += parseQuote(body, pos, limit, body[j + 1], securityInfo);

		}

		return securityInfo;

	}

	/**
	 * Menu entries are fixed 13-byte slots (1 market byte, 8-byte name, 4-byte date) starting at
	 * offset 16; offset 2 holds the overall total and offset 4 this packet's count.
	 */
	public static List<MenuItem> parseMenuItems(byte[] body, int limit) {

		List<MenuItem> items = new ArrayList<MenuItem>();

		if (!hasBytes(body, 0, 6)) {

			return items;

		}

		short totalMenuCnt = ByteUtils.readShort(body, 2);

		LogUtils.info(TAG, "总的菜单条数:" + totalMenuCnt);

		short localMenuCnt = ByteUtils.readShort(body, 4);

		LogUtils.info(TAG, "本包菜单条数:" + localMenuCnt);

		int j = 16;

		for (int i = 0; i < localMenuCnt; i++) {

			if (!hasBytes(body, j, 13)) {

				break;

			}

			MenuItem item = new MenuItem();

			item.market = body[j];

			j += 1;

			// The name slot goes into item.code; its length comes from validLength within the 8
			// bytes.
			int nameLen = ByteUtils.validLength(body, j, 8);

			String name = new String(body, j, nameLen);

			item.code = name;

			j += 8;

			item.date = ByteUtils.readInt(body, j);

			items.add(item);

			j += 4;

			// The item is added before this check, so an entry ending past limit is kept, but no
			// later entry is read.
			if (j > limit) {

				break;

			}

		}

		return items;

	}

	/**
	 * True when count bytes fit between pos and the array end; writing the bound as length - pos
	 * keeps the sum pos + count from ever being formed. A pos equal to length passes only for a
	 * count of 0 or less.
	 */
	private static boolean hasBytes(byte[] body, int pos, int count) {

		return pos >= 0 && pos <= body.length && count <= body.length - pos;

	}

	/**
	 * 解析数据块，将具体数据填充到对应的变量中
	 * 
	 * @param body
	 *            字节数组
	 * @param pos
	 *            当前的位置
	 * @param limit
	 *            字节数组<code>body</code>的限制的长度
	 * @param setcode
	 *            数据块标识
	 * @param groupSecurity
	 *            填充的变量
	 * @return 需要移动的长度，如果为0，返回参数<code>groupSecurity</code>并未填充数据。
	 */
	private static int parseQuote(byte[] body, int pos, int limit,
			byte setcode, SecurityInfo groupSecurity) {

		// Unlike parseMinute and parseTick, this bound also honours limit: with limit 100, a
		// 200-byte body and pos 96, only 4 bytes count as remaining.
		int remaining = Math.min(limit, body.length) - pos;

		int size = 0;

		// Each case reads only when its full width remains and then returns that width; an unknown
		// identifier or a short tail returns 0.
		switch (setcode) {

		// The casts are needed because setcode is a signed byte, and 0xA0 as an int (160) lies
		// outside the byte range.
		case (byte) 0xA0:

			// 21 bytes: an 8-byte long, a 4-byte int, another 8-byte long and one flag byte at
			// offset 20.
			if (remaining >= 21) {

				groupSecurity.totalAmount = ByteUtils.readLong(body, pos);

				groupSecurity.originalBuyCount = ByteUtils.readInt(body, pos + 8);

				groupSecurity.originalBuyAmount = ByteUtils.readLong(body, pos + 8 + 4);

				groupSecurity.originalBuyFlag = body[pos + 8 + 4 + 8];

				size = 21;

			}

			break;

		case (byte) 0xA1:

			if (remaining >= 16) {

				groupSecurity.nowBuy = ByteUtils.readLong(body, pos);

				groupSecurity.nowCount = ByteUtils.readLong(body, pos + 8);

				size = 16;

			}

			break;

		case (byte) 0xA3:

			if (remaining >= 4) {

				groupSecurity.askVolume4 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xAA:

			// 12 bytes: a 4-byte int scaled so that 1500 becomes 1.5, then an 8-byte double at
			// offset 4.
			if (remaining >= 12) {

				// 整数值按千分之一缩放
				groupSecurity.fieldAaRate = ByteUtils.readInt(body, pos) * 0.001;

				groupSecurity.fieldAaValue = ByteUtils.readDouble(body, pos + 4);

				size = 12;

			}

			break;

		case (byte) 0xAB:

			if (remaining >= 4) {

				// One 4-byte value is stored in all three fields; several later cases use the same
				// chained assignment.
				groupSecurity.theoreticalPrice = groupSecurity.priceValue = groupSecurity.bidPrice4 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xAC:

			if (remaining >= 4) {

				groupSecurity.bidVolume2 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xAD:

			if (remaining >= 4) {

				groupSecurity.askVolume2 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xAE:

			if (remaining >= 4) {

				groupSecurity.bidVolume3 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xAF:

			if (remaining >= 4) {

				groupSecurity.askVolume3 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB0:

			if (remaining >= 4) {

				groupSecurity.bidVolume4 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB1:

			if (remaining >= 4) {

				groupSecurity.premium = groupSecurity.diffValue = groupSecurity.bidPrice2 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB2:

			if (remaining >= 4) {

				groupSecurity.intrinsicValue = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB3:

			if (remaining >= 4) {

				groupSecurity.timeValue = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB4:

			if (remaining >= 4) {

				groupSecurity.leverage = groupSecurity.askPrice4 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB5:

			if (remaining >= 4) {

				groupSecurity.bidVolume1 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB6:

			if (remaining >= 4) {

				groupSecurity.moneyness = groupSecurity.diffPercent = groupSecurity.askVolume1 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xB7:

			if (remaining >= 4) {

				groupSecurity.impliedVolatility = groupSecurity.rateValue = groupSecurity.askPrice3 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xBC:

			if (remaining >= 4) {

				// Writes the same fields as identifier 0x04, so whichever of the two comes later
				// in the identifier list wins.
				groupSecurity.preSettle = groupSecurity.listedDate = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xBD:

			if (remaining >= 4) {

				groupSecurity.bidVolume5 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case (byte) 0xBE:

			if (remaining >= 16) {

				// 16-byte text slot; the string length comes from validLength, but the full 16
				// bytes are consumed.
				groupSecurity.fieldBe = new String(body, pos, ByteUtils.validLength(body, pos, 16));

				size = 16;

			}

			break;

		case 0x01:

			if (remaining >= 4) {

				groupSecurity.openPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x02:

			if (remaining >= 4) {

				groupSecurity.highPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x03:

			if (remaining >= 4) {

				groupSecurity.lowPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x04:// 昨收价

			if (remaining >= 4) {

				groupSecurity.preSettle = groupSecurity.listedDate = groupSecurity.digits = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x05:

			if (remaining >= 4) {

				groupSecurity.tradeDate = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x06:

			if (remaining >= 8) {

				groupSecurity.sessionStart = groupSecurity.totalVolume = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 0x07:

			if (remaining >= 8) {

				groupSecurity.amount = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 0x08:

			if (remaining >= 8) {

				groupSecurity.amountField8 = groupSecurity.currentVolume = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 0x09:

			if (remaining >= 1) {

				groupSecurity.dataType = body[pos];

				size = 1;

			}

			break;

		case 0x0a:

			if (remaining >= 8) {

				int nameLen = ByteUtils.validLength(body, pos, 8);

				String name = new String(body, pos, nameLen);

				groupSecurity.securityName = name;

				size = 8;

			}

			break;

		case 0x0B:

			if (remaining >= 1) {

				groupSecurity.setcode = body[pos];

				// setcodeData holds bit 7 of the setcode byte as returned by ByteUtils.getBit.
				groupSecurity.setcodeData = ByteUtils.getBit(groupSecurity.setcode, 7);

				size = 1;

			}

			break;

		case 0x0c:

			if (remaining >= 16) {

				// 16-byte code; identifiers 30 and 32 carry 32- and 40-byte codes, and both 0x0c
				// and 30 write securityCode, so the later one in the list wins.
				String code1 = StockUtils.readString(body, pos, 16);

				groupSecurity.securityCode = code1;

				size = 16;

			}

			break;

		case 0x0D:

			if (remaining >= 1) {

				groupSecurity.volOffset = body[pos];

				size = 1;

			}

			break;

		case 0x0E:

			if (remaining >= 4) {

				groupSecurity.avgBuyPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x0F:

			if (remaining >= 4) {

				groupSecurity.avgPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x10:

			if (remaining >= 4) {

				groupSecurity.avgSellPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 17:

			if (remaining >= 4) {

				groupSecurity.change = groupSecurity.subGroup = groupSecurity.volumeRatio = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 18:

			if (remaining >= 4) {

				groupSecurity.orderRatio = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 19:

			// Decimal places (1 byte) and the volume unit (a short: the contract multiplier of an
			// option), 3 bytes in all.
			if (remaining >= 3) {

				groupSecurity.state = body[pos];

				groupSecurity.multiplier = groupSecurity.flags = ByteUtils.readShort(body, pos + 1);

				size = 3;

			}

			break;

		case 22:

			if (remaining >= 8) {

				// Eight bytes are consumed but only the first four are read: two single-byte
				// chars, a flag byte whose bits 0 to 3 are split out, and byte 3.
				groupSecurity.marketType = (char) body[pos];

				groupSecurity.tradeFlag = (char) body[pos + 1];

				byte flags = body[pos + 2];

				byte bit0 = ByteUtils.getBit(flags, 0);

				byte bit1 = ByteUtils.getBit(flags, 1);

				byte bit2 = ByteUtils.getBit(flags, 2);

				byte bit3 = ByteUtils.getBit(flags, 3);

				byte reserved = body[pos + 3];

				groupSecurity.category = groupSecurity.flagBit0 = bit0;

				groupSecurity.subCategory = groupSecurity.flagBit1 = bit1;

				groupSecurity.listingFlag = groupSecurity.flagBit2 = bit2;

				groupSecurity.spreadFlag = groupSecurity.flagBit3 = bit3;

				size = 8;

			}

			break;

		case 23:

			if (remaining >= 4) {

				groupSecurity.changeRate = groupSecurity.preClose = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 24:

			if (remaining >= 4) {

				groupSecurity.totalBuyVolume = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 25:

			if (remaining >= 4) {

				groupSecurity.weekVolume = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 26:

			if (remaining >= 4) {

				groupSecurity.cjje = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 27:

			if (remaining >= 1) {

				groupSecurity.invalidFlag = body[pos];

				size = 1;

			}

			break;

		case 29:

			if (remaining >= 8) {

				groupSecurity.upperLimit = ByteUtils.readInt(body, pos);

				groupSecurity.lowerLimit = ByteUtils.readInt(body, pos + 4);

				size = 8;

			}

			break;

		case 30:

			if (remaining >= 32) {

				String code2 = StockUtils.readString(body, pos, 32);

				groupSecurity.securityCode = code2;

				size = 32;

			}

			break;

		case 31:

			if (remaining >= 1) {

				groupSecurity.version = groupSecurity.quoteFlag = body[pos];

				size = 1;

			}

			break;

		case 32:

			if (remaining >= 40) {

				String code = StockUtils.readString(body, pos, 40);

				groupSecurity.fullName = groupSecurity.extendedCode = code;

				size = 40;

			}

			break;

		case 40:

			if (remaining >= 4) {

				groupSecurity.m1 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 42:

			if (remaining >= 2) {

				// Masking with 0x0FFFF reads the short as unsigned, so the bytes FF FF give 65535
				// rather than -1.
				int value = ByteUtils.readShort(body, pos) & 0x0FFFF;

				groupSecurity.curOffset = value;

				size = 2;

			}

			break;

		case 43:

			if (remaining >= 2) {

				int value = ByteUtils.readShort(body, pos) & 0x0FFFF;

				groupSecurity.zsf = value;

				size = 2;

			}

			break;

		case 44:

			if (remaining >= 2) {

				int value = ByteUtils.readShort(body, pos) & 0x0FFFF;

				groupSecurity.jjjz = value;

				size = 2;

			}

			break;

		case 46:

			if (remaining >= 4) {

				groupSecurity.m2 = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 60:

			if (remaining >= 8) {

				// Same field as the first long of identifier 0xA0; the later identifier overwrites
				// the earlier.
				groupSecurity.totalAmount = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 61:

			if (remaining >= 8) {

				groupSecurity.pccl = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 62:

			if (remaining >= 8) {

				groupSecurity.sz = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 70:

			if (remaining >= 4) {

				groupSecurity.jzc = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 71:

			if (remaining >= 4) {

				groupSecurity.ltsz = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 72:

			if (remaining >= 4) {

				groupSecurity.jyl = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 73:

			if (remaining >= 4) {

				groupSecurity.dtsyl = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 74:// 买卖盘价量

			// Five ask levels, then five bid levels, each a 4-byte price and an 8-byte volume: 10
			// × 12 = 120 bytes, written here as 8 * 15.
			if (remaining >= 8 * 15) {

				// pos advances locally inside these loops; the caller moves by the returned 120,
				// which matches the ten 12-byte steps.
				for (int i = 0; i < 5; i++) {

					groupSecurity.askPrices[i] = ByteUtils.readInt(body, pos);

					pos += 4;

					groupSecurity.askVolumes[i] = ByteUtils.readLong(body, pos);

					pos += 8;

				}

				for (int j = 0; j < 5; j++) {

					groupSecurity.bidPrices[j] = ByteUtils.readInt(body, pos);

					pos += 4;

					groupSecurity.bidVolumes[j] = ByteUtils.readLong(body, pos);

					pos += 8;

				}

				size = 8 * 15;

			}

			break;

		case 75:

			if (remaining >= 8) {

				groupSecurity.oje = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 80:

			if (remaining >= 8) {

				groupSecurity.dealAmount = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 83:

			if (remaining >= 8) {

				groupSecurity.cjl = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 84:

			if (remaining >= 8) {

				groupSecurity.lb = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 85:

			if (remaining >= 8) {

				groupSecurity.spj = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		default:

			break;

		}

		return size;

	}

	/**
	 * 解析数据块，将具体数据填充到对应的变量中
	 * 
	 * @param body
	 *            字节数组
	 * @param pos
	 *            当前的位置
	 * @param limit
	 *            字节数组<code>body</code>的限制的长度
	 * @param setcode
	 *            数据块标识
	 * @param groupSecurity
	 *            填充的变量
	 * @return 需要移动的长度，如果为0，返回参数<code>groupSecurity</code>并未填充数据。
	 */
	private static int parseMinute(byte[] body, int pos, int limit,
			byte setcode, MinuteBar groupSecurity) {

		int size = 0;

		// Bounds come from hasBytes on the whole array; limit plays no part in these checks.
		switch (setcode) {

		case 0x01:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.price = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x02:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.avgPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x03:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.volume = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 0x04:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.amount = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 0x05:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.sellPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x06:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.closePrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x07:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.lowPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x08:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.buyPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x09:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.limitPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x0a:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.sellCount = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x0E:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.avgBuyPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x0F:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.avgPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x10:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.avgSellPrice = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 17:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.volOffset = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 18:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.orderRatio = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 19:

			if (hasBytes(body, pos, 4)) {

				// Writes price, the same field as identifier 0x01, so the later identifier
				// overwrites the earlier one.
				groupSecurity.price = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 20:

			if (hasBytes(body, pos, 2)) {

				// 分钟数为相对前一条的增量，累加后转成时间
				groupSecurity.minuteDelta = ByteUtils.readShort(body, pos);

				// runningOffset is a short, so the compound add narrows the sum to 16 bits; deltas
				// 570, 1, 1 from zero give 570, 571, 572 before formatting.
				runningOffset += groupSecurity.minuteDelta;

				groupSecurity.time = StockUtils.formatMinutesAsTime(runningOffset);

				size = 2;

			}

			break;

		case 21:

			if (hasBytes(body, pos, 2)) {

				groupSecurity.tradeCount = ByteUtils.readShort(body, pos);

				size = 2;

			}

			break;

		case 22:

			if (hasBytes(body, pos, 8)) {

				// Cumulative: deltas 10, 5, -3 give openInterest 10, 15, 12, whereas identifier 23
				// stores an absolute value in the same field.
				runningTotal = ByteUtils.readLong(body, pos) + runningTotal;

				groupSecurity.openInterest = runningTotal;

				size = 8;

			}

			break;

		case 23:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.openInterest = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case 24:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.prevHoldVolume = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		default:

			// An unknown identifier returns 0, so the caller does not advance past it.
			size = 0;

			break;

		}

		return size;

	}

	/**
	 * 解析数据块，将具体数据填充到对应的变量中
	 * 
	 * @param body
	 *            字节数组
	 * @param pos
	 *            当前的位置
	 * @param limit
	 *            字节数组<code>body</code>的限制的长度
	 * @param setcode
	 *            数据块标识
	 * @param groupSecurity
	 *            填充的变量
	 * @return 需要移动的长度，如果为0，返回参数<code>groupSecurity</code>并未填充数据。
	 */
	private static int parseTick(byte[] body, int pos, int limit,
			byte setcode, KLine groupSecurity) {

		int size = 0;

		// Widths are 4 bytes for the date, the time and the prices, and 8 bytes for volume,
		// amount, open interest and the 0x1C delta.
		switch (setcode) {

		case 0x01:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.date = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x02:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.tradeTime = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x03:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.open = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x04:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.high = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x05:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.close = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		case 0x06:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.volume = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case (byte) 0x10:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.amount = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case (byte) 0x11:

			if (hasBytes(body, pos, 8)) {

				groupSecurity.openInterest = ByteUtils.readLong(body, pos);

				size = 8;

			}

			break;

		case (byte) 0x1C:

			if (hasBytes(body, pos, 8)) {

				// Added to the shared runningTotal, which parseTicks resets, so each record's
				// detailCount is the sum of all deltas so far in this packet.
				runningTotal = ByteUtils.readLong(body, pos) + runningTotal;

				groupSecurity.detailCount = runningTotal;

				size = 8;

			}

			break;

		case (byte) 0x1D:

			if (hasBytes(body, pos, 4)) {

				groupSecurity.low = ByteUtils.readInt(body, pos);

				size = 4;

			}

			break;

		default:

			size = 0;

			break;

		}

		return size;

	}

}
