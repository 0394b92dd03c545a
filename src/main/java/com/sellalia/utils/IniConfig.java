/*
 * Loads INI-style text from an asset or an app-private file and answers section/key lookups. parse
 * splits the text into lines and addEntry stores each one in a single concatenated content string.
 * An entryMarks code records each line's length and whether it is a [section] header. getValue
 * walks those marks, advancing an offset into content, to find the section and then a key=value
 * line inside it.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public final class IniConfig {
	String fileName;
	String content = "";// 文件内容
	StringBuffer valueBuffer = null;
	Context context;
	int[] entryMarks = null;// 每行的长度左移一位，最低位标记该行是否为section
	int entryCapacity = 0;
	/**
	 * Number of used slots in entryMarks; entryCapacity is the array's current length.
	 */
	int entryCount = 0;

	public IniConfig() {

	}

	public IniConfig(Context context, String fileName) {
		this.context = context;
		// Only the text is parsed; fileName stays unset, since only load records it.
		parse(readAsset(context, fileName));
	}

	public void load(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
		try {
			InputStream inputStream = this.context
					.openFileInput(this.fileName);
			// available() is taken as the whole file size, and a single read fills the buffer.
			byte[] buff = new byte[inputStream.available()];
			inputStream.read(buff);
			parse(EncodingUtils.getString(buff, "UTF-8"));
			inputStream.close();
		} catch (Exception e) {
			// Any failure leaves an empty configuration, so getValue then returns its default.
			parse("");
			LogUtils.error(e.toString());
		}
	}

	public void parse(String text) {
		valueBuffer = new StringBuffer(1024);
		content = "";
		entryMarks = new int[512];
		entryCapacity = 512;
		entryCount = 0;
		StringBuffer temp = new StringBuffer(1024);
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			// Only '\r' ends a line, while '\n' and the U+FEFF byte-order mark are dropped. Text
			// with bare '\n' line endings therefore becomes one long entry.
			switch (ch) {
			case '\r':
				addEntry(temp);
				temp.delete(0, temp.length());
				break;

			case '\n':
				break;
			case 0xfeff:
				break;
			default:
				temp.append((char) ch);
				break;
			}
		}
		// Stores a last line that has no trailing '\r'.
		if (temp.length() > 0) {
			addEntry(temp);
		}
		content = valueBuffer.toString();
		valueBuffer = null;
	}

	boolean addEntry(StringBuffer temp) {
		String str = temp.toString();// 将temp中存的字符串转化为string
		int len = str.length();
		if (len == 0) {
			return false;
		}
		// "[main]" is stored as "main" with mark (4 << 1) + 1 = 9, and "a=1" is stored whole with
		// mark 6. Text after ']' is discarded, "[]" is rejected, and a '[' without ']' is kept as
		// an ordinary line.
		int cmdIndex = 0;// 内容的起始位置
		int cmdmarks = len << 1;
		if (str.charAt(0) == '[') {// []形式为sections
			int index = str.indexOf(']');
			if (index != -1) {
				if (index <= 1)// 要求sections名不为空
					return false;
				len = index;
				cmdIndex = 1;// cmdIndex表示正确的sdetion的起始位置
				cmdmarks = ((len - cmdIndex) << 1) + 1;
			}
		}
		valueBuffer.append(str.substring(cmdIndex, len));
		// Grows the array by 128 slots, copying the marks already used.
		if (entryCount >= entryCapacity) {
			int[] newValues = this.entryMarks;
			this.entryMarks = new int[entryCapacity + 128];
			entryCapacity += 128;
			System.arraycopy(newValues, 0, this.entryMarks, 0, entryCount);
		}
		this.entryMarks[entryCount] = cmdmarks;
		entryCount++;
		return true;
	}

	/*
	 * 获取配置文件中的某值。参数 sections:section名 key:变量名 defaultvalue:缺省值
	 */
	public String getValue(String sections, String key, String defaultvalue) {
		// A null or empty section or key returns "", not defaultvalue.
		if (sections == null || key == null || sections.length() == 0
				|| key.length() == 0) {
			return "";
		}
		int index = 0, subindex = 0;
		// index is the start of the current entry within content. Once a header makes
		// compareRegion return 0, scanning continues with the entry after it.
		for (; subindex < entryCount; subindex++) {
			int itemIndex = entryMarks[subindex] >> 1;
			if (((entryMarks[subindex] & 1) != 0)
					&& (StockUtils.compareRegion(sections, content, index,
							itemIndex) == 0)) {
				subindex++;
				index += itemIndex;
				break;
			}
			index += itemIndex;
		}
		// Scans lines up to the next section. A line matches when compareRegion returns 0 for the
		// text before its '=', and the value is the rest of the line with no trimming. A missing
		// section leaves this loop empty, so keys before the first section are never found.
		for (; subindex < entryCount; subindex++) {
			int itemIndex = entryMarks[subindex] >> 1;
			if ((entryMarks[subindex] & 1) != 0) {
				break;
			}
			int keyIndex = StockUtils.indexOfChar(content, index, itemIndex,
					'=');
			if (keyIndex != -1
					&& StockUtils.compareRegion(key, content, index, keyIndex
							- index) == 0) {
				defaultvalue = content.substring(++keyIndex, index + itemIndex);
				break;
			}
			index += itemIndex;
		}
		return defaultvalue;
	}

	public int getInt(String sections, String key, int defaultvalue) {
		String str = getValue(sections, key, "");
		// A non-numeric value makes Integer.parseInt throw NumberFormatException; an empty or
		// missing value gives defaultvalue.
		if (!str.equals(""))
			return Integer.parseInt(str);
		else
			return defaultvalue;
	}

	/**
	 * Returns "" when the asset cannot be read.
	 */
	public String readAsset(Context ctx, String path) {
		String result = "";
		try {
			InputStream in = ctx.getResources().getAssets().open(path);
			byte[] buff = new byte[in.available()];
			in.read(buff);
			result = EncodingUtils.getString(buff, "UTF-8");
			in.close();
		} catch (Exception e) {
			LogUtils.error(e.toString());
		}
		return result;
	}
}
