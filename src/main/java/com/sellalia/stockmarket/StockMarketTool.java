/*
 * Maps numeric list categories and stock types to the market, type, code and id numbers used
 * elsewhere, and loads one section of the app's stock quote configuration into static tables. The
 * four lookup methods are plain switches that give zero values, or a zero-length code, for
 * unlisted inputs. loadConfig clears and refills every static array and list from the section
 * "hq_<initId>", so the tables hold only the most recently loaded section and mean nothing before
 * the first call. All state is static and shared by every caller.
 */
package com.sellalia.stockmarket;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.IniConfig;
import com.sellalia.utils.LogUtils;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StockMarketTool {

	public static final String TAG = StockMarketTool.class.getSimpleName();

	/**
	 * Labels, one per "d<n>" entry of the loaded section; null until loadConfig finds a positive
	 * "dn" count, and slots after a blank entry stay null.
	 */
	public static CharSequence[] stockNames = null;
	/**
	 * marketNames and marketKeys are parallel arrays: slot i holds entry i's label and the number
	 * before ':' in its second comma field.
	 */
	public static CharSequence[] marketNames = null;
	public static int[] marketKeys = null;
	/**
	 * Maps each market key to its label; if two entries share a key, the later label wins.
	 */
	public static Map<Integer, String> codeNameMap = new HashMap<Integer, String>();

	/**
	 * Every type number from every entry, in read order, with duplicates kept.
	 */
	public static ArrayList<Integer> allStockTypes = new ArrayList<Integer>();
	/**
	 * One list per non-blank entry holding that entry's one to three type numbers, so its index
	 * matches stockNames and sortKeys.
	 */
	public static ArrayList<ArrayList<Integer>> groupedTypes = new ArrayList<ArrayList<Integer>>();
	/**
	 * Third comma field of each entry, or the entry's first type number when that field is absent.
	 */
	public static int[] sortKeys = null;
	/**
	 * Parsed from the comma-separated "field_push" value; replaced on every loadConfig call.
	 */
	public static byte[] pushFields = null;
	public static byte[] fixFields = null;
	/**
	 * True when the first read of the "dn" count was not positive.
	 */
	public static boolean usingDefaults = false;

	/**
	 * Returns {sortMarket, stockType} for categories 0 to 23; any other category gives {0, 0}, and
	 * the pair is logged either way. Categories 19 and 20 both give {3, 0}, so only
	 * getFixedStockCode tells them apart.
	 */
	public static int[] getSortMarketAndType(int category) {
		int sortmarket = 0;
		int stockType = 0;
		QlMobileApp.getInstance();
		switch (category) {
		case 0:
			sortmarket = 100;
			stockType = 1;
			break;
		case 1:
			sortmarket = 100;
			stockType = 2;
			break;
		case 2:
			sortmarket = 100;
			stockType = 3;
			break;
		case 3:
			sortmarket = 1;
			stockType = 2;
			break;
		case 4:
			sortmarket = 1;
			stockType = 3;
			break;
		case 5:
			sortmarket = 1;
			stockType = 5;
			break;
		case 6:
			sortmarket = 1;
			stockType = 6;
			break;
		case 7:
			sortmarket = 2;
			stockType = 2;
			break;
		case 8:
			sortmarket = 2;
			stockType = 3;
			break;
		case 9:
			sortmarket = 2;
			stockType = 5;
			break;
		case 10:
			sortmarket = 2;
			stockType = 6;
			break;
		case 11:
			sortmarket = 2;
			stockType = 4;
			break;
		case 12:
			sortmarket = 2;
			stockType = 8;
			break;
		case 13:
			sortmarket = 2;
			stockType = 9;
			break;
		case 14:
			sortmarket = 3;
			stockType = 1;
			break;
		case 15:
			sortmarket = 3;
			stockType = 10;
			break;
		case 16:
			sortmarket = 3;
			stockType = 11;
			break;
		case 17:
			sortmarket = 3;
			stockType = 12;
			break;
		case 18:
			sortmarket = 3;
			stockType = 14;
			break;
		case 19:
			sortmarket = 3;
			stockType = 0;
			break;
		case 20:
			sortmarket = 3;
			stockType = 0;
			break;
		case 21:
			sortmarket = 2;
			stockType = 7;
			break;
		case 22:
			sortmarket = 1;
			stockType = 18;
			break;
		case 23:
			sortmarket = 100;
			stockType = 19;
			break;

		default:
			break;

		}

		LogUtils.debug(TAG, "getSortMarket_StockType--->" + "mSortMarket = " + sortmarket + ", " + "mStockType = "
				+ stockType);

		return new int[] { sortmarket, stockType };
	}

	/**
	 * Returns {market, type} for categories 30 to 40 and 43, for example 34 gives {6, 71}; any
	 * other category gives {0, 0}.
	 */
	public static int[] getMarketAndType(int category) {
		int market = 0;
		int type = 0;
		switch (category) {
		case 30:
			market = 4;
			type = 40;
			break;
		case 31:
			market = 7;
			type = 57;
			break;
		case 32:
			market = 7;
			type = 58;
			break;
		case 33:
			market = 7;
			type = 59;
			break;
		case 34:
			market = 6;
			type = 71;
			break;
		case 35:
			market = 6;
			type = 72;
			break;
		case 36:
			market = 6;
			type = 73;
			break;
		case 37:
			market = 6;
			type = 74;
			break;
		case 38:
			market = 6;
			type = 75;
			break;
		case 39:
			market = 6;
			type = 76;
			break;
		case 40:
			market = 6;
			type = 77;
			break;
		case 43:
			market = 4;
			type = 41;
			break;
		}
		return new int[] { market, type };
	}

	/**
	 * The pair is in the reverse order of getMarketAndType, {type, market}: category 42 gives {5,
	 * 90} and 41 gives {10, 1}; other categories give {0, 0}.
	 */
	public static int[] getTypeAndMarket(int category) {
		int type = 0;
		int market = 0;
		switch (category) {
		case 41:
			market = 1;
			type = 10;
			break;
		case 42:
			market = 90;
			type = 5;
			break;
		}
		return new int[] { type, market };
	}

	/**
	 * Only categories 19 and 20 have a fixed code; any other category returns a zero-length
	 * string.
	 */
	public static String getFixedStockCode(int category) {
		String code = new String();
		switch (category) {
		case 19:
			code = "505001";
			break;
		case 20:
			code = "505003";
			break;
		}
		return code;
	}

	/**
	 * Each entry "d<n>", for n from 1 up to the "dn" count, is read as comma fields: field 1 a
	 * label, field 2 up to three '|'-separated "number:text" pairs, field 3 an optional sort key.
	 * For example, an entry with pairs "2:x|3:y" and no third field adds 2 and 3 to allStockTypes,
	 * [2, 3] to groupedTypes and 2 to sortKeys. A blank or missing entry ends its loop early,
	 * leaving later array slots null or 0.
	 */
	public static void loadConfig(int initId) {
		// Clearing first means a section with fewer entries keeps nothing from the previous call.
		codeNameMap.clear();
		allStockTypes.clear();
		groupedTypes.clear();

		stockNames = null;
		sortKeys = null;
		marketNames = null;
		marketKeys = null;

		String strSection = "hq_" + initId;
		String strKey = "dn";
		int keyValue = 0;
		String strDefaultValue = "";
		IniConfig config = QlMobileApp.getInstance().getStockHqCfg();
		String marketLabel = new String();
		String parts = new String();
		String key = new String();
		String strKeyName = new String();
		boolean via = false;

		// First pass: fills marketNames, marketKeys and codeNameMap; a non-positive count instead
		// marks the load as using defaults.
		int markets = config.getInt(strSection, strKey, keyValue);
		if (markets > 0) {
			marketNames = new CharSequence[markets];
			marketKeys = new int[markets];
			int index = 0;
			while (index < markets) {
				strKey = "d" + (index + 1);
				strDefaultValue = "";
				marketLabel = config.getValue(strSection, strKey, strDefaultValue);
				if (marketLabel != null && marketLabel.length() > 0) {
					marketNames[index] = StockUtils.extractFieldByIndex(marketLabel, 1, ',');
					parts = StockUtils.extractFieldByIndex(marketLabel, 2, ',');
					marketKeys[index] = StockUtils.extractIntByIndex(parts, 1, ':');
					key = StockUtils.extractFieldByIndex(parts, 2, ':');
					strKeyName = marketNames[index].toString();
					codeNameMap.put(marketKeys[index], strKeyName);
				} else {
					break;
				}
				index++;
			}
		} else {
			via = true;
		}

		// Second pass over the same entries fills stockNames, sortKeys and the type lists.
		markets = config.getInt(strSection, "dn", keyValue);
		if (markets > 0) {
			stockNames = new CharSequence[markets];
			sortKeys = new int[markets];
			if (via) {
				marketNames = new CharSequence[markets];
				marketKeys = new int[markets];
			}
			int hqIndex = 0;
			while (hqIndex < markets) {
				ArrayList<Integer> mSubTypes = new ArrayList<Integer>();
				strKey = "d" + (hqIndex + 1);
				strDefaultValue = "";
				marketLabel = config.getValue(strSection, strKey, strDefaultValue);
				if (marketLabel != null && marketLabel.length() > 0) {
					stockNames[hqIndex] = StockUtils.extractFieldByIndex(marketLabel, 1, ',');
					// -1 marks an absent third field; it is replaced below by the first type
					// number.
					int sortKey = StockUtils.extractIntByIndexOrDefault(marketLabel, 3, ',', -1);
					sortKeys[hqIndex] = sortKey;
					parts = StockUtils.extractFieldByIndex(marketLabel, 2, ',');
					String tmpParts = StockUtils.extractFieldByIndex(parts, 1, '|');
					if (tmpParts != null && tmpParts.length() > 0) {
						int stockType = StockUtils.extractIntByIndex(tmpParts, 1, ':');
						allStockTypes.add(stockType);
						mSubTypes.add(stockType);
						if (sortKeys[hqIndex] == -1) {
							sortKeys[hqIndex] = stockType;
						}
						key = StockUtils.extractFieldByIndex(tmpParts, 2, ':');
					}
					tmpParts = StockUtils.extractFieldByIndex(parts, 2, '|');
					if (tmpParts != null && tmpParts.length() > 0) {
						int stockType = StockUtils.extractIntByIndex(tmpParts, 1, ':');
						allStockTypes.add(stockType);
						mSubTypes.add(stockType);
						key = StockUtils.extractFieldByIndex(tmpParts, 2, ':');
					}
					tmpParts = StockUtils.extractFieldByIndex(parts, 3, '|');
					if (tmpParts != null && tmpParts.length() > 0) {
						int stockType = StockUtils.extractIntByIndex(tmpParts, 1, ':');
						allStockTypes.add(stockType);
						mSubTypes.add(stockType);
						key = StockUtils.extractFieldByIndex(tmpParts, 2, ':');
					}
				} else {
					break;
				}
				// Reached only for non-blank entries, because the blank case breaks out first.
				groupedTypes.add(mSubTypes);
				hqIndex++;
			}
		}

		marketLabel = config.getValue(strSection, "field_push", "");
		LogUtils.info(TAG, "hq_cfg field_push = " + marketLabel);
		// Splitting an absent value "" still yields one empty element, so fieldCount is never 0
		// here. Empty elements are left as 0.
		String[] rawValues = marketLabel.split(",");
		int fieldCount = rawValues.length;
		int j = 0;

		// Byte.parseByte accepts -128 to 127 only; "200" fails, Short.parseShort gives 200, and
		// the cast stores -56. An empty element skips the fallback and stays 0, while non-numeric
		// text makes Short.parseShort throw out of loadConfig.
		if (fieldCount > 0) {
			pushFields = new byte[fieldCount];
			while (j < fieldCount) {
				try {
					pushFields[j] = Byte.parseByte(rawValues[j]);
				} catch (Exception pe) {
					pe.printStackTrace();
					if (rawValues[j].length() > 0) {
						pushFields[j] = (byte) Short.parseShort(rawValues[j]);
					}
				}
				j++;
			}
		}

		marketLabel = config.getValue(strSection, "field_fix", "");
		LogUtils.info(TAG, " hq_cfg field_fix = " + marketLabel);
		// "field_fix" follows the same parsing rules as "field_push" above.
		rawValues = marketLabel.split(",");
		fieldCount = rawValues.length;
		j = 0;
		if (fieldCount > 0) {
			fixFields = new byte[fieldCount];
			while (j < fieldCount) {
				try {
					fixFields[j] = Byte.parseByte(rawValues[j]);
				} catch (Exception e) {
					e.printStackTrace();
					if (rawValues[j].length() > 0) {
						fixFields[j] = (byte) Short.parseShort(rawValues[j]);
					}
				}
				j++;
			}
		}
		// Set last, so it reflects the first pass's count.
		usingDefaults = via;
	}

	/**
	 * Maps a stock type number to an id; types 42, 43 and 44 all give 23, and unlisted types such
	 * as 9 give 0.
	 */
	public static int getStockTypeId(int stockType) {
		int id = 0;
		switch (stockType) {
		case 1:
			id = 15;
			break;

		case 2:
			id = 24;
			break;

		case 3:
			id = 16;
			break;

		case 4:
			id = 17;
			break;

		case 5:
			id = 3;
			break;

		case 6:
			id = 6;
			break;

		case 7:
			id = 7;
			break;

		case 8:
			id = 45;
			break;

		case 10:
			id = 35;
			break;

		case 14:
			id = 19;
			break;

		case 15:
			id = 4;
			break;

		case 16:
			id = 5;
			break;

		case 17:
			id = 2;
			break;

		case 18:
			id = 28;
			break;

		case 23:
			id = 1;
			break;

		case 24:
			id = 18;
			break;

		case 25:
			id = 21;
			break;

		case 26:
			id = 22;
			break;

		case 40:
			id = 20;
			break;

		case 42:
			id = 23;
			break;

		case 43:
			id = 23;
			break;

		case 44:
			id = 23;
			break;

		case 46:
			id = 27;
			break;

		case 60:
			id = 30;
			break;

		case 61:
			id = 32;
			break;

		case 62:
			id = 33;
			break;

		case 72:
			id = 29;
			break;

		case 73:
			id = 31;
			break;

		case 75:
			id = 34;
			break;

		case 84:
			id = 25;
			break;

		case 85:
			id = 26;
			break;

		case 101:
			id = 8;
			break;

		case 102:
			id = 9;
			break;

		case 103:
			id = 10;
			break;

		case 104:
			id = 11;
			break;

		case 105:
			id = 12;
			break;

		case 106:
			id = 13;
			break;

		case 107:
			id = 14;
			break;
		}
		return id;
	}

}
