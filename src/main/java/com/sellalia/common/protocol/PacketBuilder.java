package com.sellalia.common.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.sellalia.common.bean.AccountBean;
import com.sellalia.common.bean.BoardRequest;
import com.sellalia.common.bean.HybjRequest;
import com.sellalia.common.bean.LoginBean;
import com.sellalia.common.bean.MenuItem;
import com.sellalia.common.bean.PushBean;
import com.sellalia.common.bean.QuoteBean;
import com.sellalia.common.bean.RawRequest;
import com.sellalia.common.bean.SecurityInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.LogUtils;

import java.util.List;

/**
 * 协议请求包构建层，包头之后(偏移16)开始写请求体，最后交给 PacketCodec 组装包头
 */
public class PacketBuilder {

	private static final String TAG = PacketBuilder.class.getSimpleName();

	/**
	 * 构造登录
	 * [145,32]
	 * @param encbody2_len  数据区长度
	 * @param encbody2      数据区
	 * @param encbody1_len  附加数据区长度
	 * @param encbody1      附加数据区
	 * @param datas         构造整体数据的数组
	 * @param ofs           偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildLoginPacket(int count1, int count2, int ref, LoginBean loginBean, int encbody2_len, byte[] encbody2, int encbody1_len, byte[] encbody1, byte[] datas, int ofs) {
		if((datas.length - ofs) < (39 + encbody2_len + encbody1_len)) {
			return -1;
		}

		// The first 16 bytes from ofs are the header, which PacketCodec.buildPacket fills from its
		// arguments.
		int body_ofs=ofs+16;//account_1

		datas[body_ofs] = loginBean.market; body_ofs+=1;
		byte[] account_byte = loginBean.code.getBytes();
		// The account field is always 8 bytes wide. Longer accounts are cut to 8 bytes, and the
		// offset advances by 8 either way.
		ByteUtils.copyBytes(datas, body_ofs, account_byte, 0, Math.min(account_byte.length, 8));body_ofs+=8;//account_1

		datas[body_ofs] = loginBean.period;body_ofs+=1;
		datas[body_ofs] = loginBean.terminalType;body_ofs+=1;
		ByteUtils.putInt(datas, body_ofs, loginBean.clientInfo);body_ofs+=4;// 4个字节
		ByteUtils.putInt(datas, body_ofs, loginBean.clientMac);body_ofs+=4;// 4个字节

		ByteUtils.putShort(datas, body_ofs, loginBean.version);body_ofs+=2;
		// Single length byte, so the cast keeps only the low 8 bits. A length of 300 would be
		// written as 44.
		datas[body_ofs] = (byte)encbody2_len;body_ofs+=1;
		ByteUtils.copyBytes(datas, body_ofs, encbody2, 0, encbody2_len);body_ofs+=encbody2_len;

		datas[body_ofs] = (byte)encbody1_len;body_ofs+=1;
		ByteUtils.copyBytes(datas, body_ofs, encbody1, 0, encbody1_len);body_ofs+=encbody1_len;

		// The length passed includes the 16-byte header. With encbody2_len 10 and encbody1_len 0
		// it is 16 + 1 + 8 + 1 + 1 + 4 + 4 + 2 + 1 + 10 + 1 = 49.
		return PacketCodec.buildPacket(0x91, 32, ref, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}

	/**
	 * 行情协议
	 * [145,33]             行情分类==0x21    行情子协议
	 * @param data_len   数据区长度
	 * @param data       数据区
	 * @param datas      构造整体数据的数组
	 * @param ofs        偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildQuotePacket(int count1, int count2, int usingType, QuoteBean quoteBean, int data_len, byte[] data, byte[] datas, int ofs) {
		// 28 is the header plus the fixed fields (16 + 1 + 8 + 2 + 1), so this check equals the
		// exact packet length.
		if((datas.length - ofs) < (28 + 1 * data_len)) {
			return -1;
		}

		int body_ofs=ofs+16;//account_1

		datas[body_ofs] = quoteBean.market; body_ofs+=1;
		byte[] account_byte = quoteBean.code.getBytes();
		ByteUtils.copyBytes(datas, body_ofs, account_byte, 0, Math.min(account_byte.length, 8));body_ofs+=8;//account_1

		ByteUtils.putShort(datas, body_ofs, quoteBean.start);body_ofs+=2;

		datas[body_ofs] = (byte)data_len;body_ofs+=1;
		ByteUtils.copyBytes(datas, body_ofs, data, 0, data_len);body_ofs+=data_len;

		// usingType goes in the argument position where the login packet passes ref.
		return PacketCodec.buildPacket(0x91, 33, usingType, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}
	/**
	 * 账号子协议
	 * [145,14]             账号查询==0x0E    账号子协议
	 * @param data_len   数据区长度
	 * @param data       数据区
	 * @param datas      构造整体数据的数组
	 * @param ofs        偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildAccountPacket(int count1, int count2, int usingType, AccountBean queryBean, int data_len, byte[] data, byte[] datas, int ofs) {

		// Same layout as the quote packet: 28 + data_len bytes in total.
		if((datas.length - ofs) < (28 + 1 * data_len)) {
			return -1;
		}
		int body_ofs=ofs+16;//account_1
		datas[body_ofs] = queryBean.market; body_ofs+=1;
		byte[] account_byte = queryBean.code.getBytes();
		ByteUtils.copyBytes(datas, body_ofs, account_byte, 0, Math.min(account_byte.length, 8));body_ofs+=8;//account_1

		ByteUtils.putShort(datas, body_ofs, queryBean.count);body_ofs+=2;

		datas[body_ofs] = (byte)data_len;body_ofs+=1;

		ByteUtils.copyBytes(datas, body_ofs, data, 0, data_len);body_ofs+=data_len;

		return PacketCodec.buildPacket(0x91, 14, usingType, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}

	/**
	 * 业务子协议
	 * [0x91,0x1d]              业务==0x1D      业务子协议
	 * @param businessBean     业务Bean
	 * @param data_len    数据区有效数据长度
	 * @param data		数据区的有效数据
	 * @param datas     构造整体数据的数组
	 * @param ofs  	偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildBusinessPacket(int count1,int count2,int usingType, BoardRequest businessBean,int data_len,byte[] data,byte[] datas,int ofs)
	{
		if((datas.length-ofs) < (49 + 1 * data_len))
		{
			return -1;
		}

		int body_ofs=ofs+16;//1
		datas[body_ofs]=businessBean.accountType;   body_ofs+=1;
		// As in buildHybjPacket, an empty account leaves its 20 bytes unwritten.
		if (!TextUtils.isEmpty(businessBean.account)) {
			byte[] account = businessBean.account.getBytes();
			ByteUtils.copyBytes(datas, body_ofs, account, 0, Math.min(account.length, 20));
		}
		body_ofs+=20;//20

		ByteUtils.putShort(datas, body_ofs, businessBean.startIndex);    body_ofs+=2;
		ByteUtils.putShort(datas, body_ofs, businessBean.count);    body_ofs+=2;

		// Fixed fields end at offset 41 (16 + 1 + 20 + 2 + 2), so offsets 41 to 47 are not written
		// here. The packet length is 49 + data_len.
		body_ofs=ofs+48;// 数据区长度固定位于偏移48
		datas[body_ofs]=(byte)data_len;  body_ofs+=1;

		ByteUtils.copyBytes(datas, body_ofs, data, 0, data_len);body_ofs+=data_len;

		return PacketCodec.buildPacket(0x91, 29, usingType, count1, count2, datas, ofs, body_ofs-ofs, 0);

	}

	/**
	 * 恒银板块请求
	 * [0x91,0x1C]
	 * @param hybjBean       恒银板块Bean
	 * @param data_len		数据区数据长度
	 * @param data			数据区数据
	 * @param encbody1_len  附加数据区数据长度
	 * @param encbody1		附加数据区数据
	 * @param datas			构造整体数据的数组
	 * @param ofs           偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildHybjPacket(int count1,int count2,int usingType,HybjRequest hybjBean,int data_len,byte[] data, int encbody1_len,byte[] encbody1, byte[] datas,int ofs)
	{
		if((datas.length-ofs) < (49 + 1 + 1 * encbody1_len + 1 * data_len))
		{
			return -1;
		}

		int body_ofs=ofs+16;

		datas[body_ofs]=hybjBean.market;   body_ofs+=1;// 单个字节  资金账号类型 [account_1]
		// An empty code leaves the 8 code bytes unwritten, but the offset still advances so the
		// later fields keep their positions.
		if (TextUtils.isEmpty(hybjBean.code)) {
            Log.i(TAG, "requestPackage_28: mHybjBean.code is null");
        }else {
            byte[] code = hybjBean.code.getBytes();
            ByteUtils.copyBytes(datas, body_ofs, code, 0, Math.min(code.length, 8));
        }
		body_ofs+=8;// 代码 [8 byte]

		datas[body_ofs]=hybjBean.direction;   body_ofs+=1;// 单个字节 认购/认沽 (0/1, 其他为全部)

		datas[body_ofs]=hybjBean.sortType;   body_ofs+=1;// 单个字节  rank_algorithm  [1 byte]，排序算法

		datas[body_ofs]=hybjBean.date;   body_ofs+=1;// 单个字节   到期月序号 [1 byte]

		datas[body_ofs]=hybjBean.xsd;   body_ofs+=1;// 单个字节 虚实度
        datas[body_ofs]=hybjBean.hyd;   body_ofs+=1;// 单个字节 活跃度
        datas[body_ofs]=(byte)hybjBean.queryType;   body_ofs+=1;// 单个字节 查询类型

		ByteUtils.putShort(datas, body_ofs, hybjBean.startIndex);    body_ofs+=2;// 板块代码 [board_code  2 byte]

		ByteUtils.putShort(datas, body_ofs, hybjBean.count);    body_ofs+=2;// [available_1  2 byte]

		// Fixed fields end at offset 35, so offsets 35 to 47 are not written here. With data_len 4
		// and encbody1_len 2 the length is 49 + 4 + 1 + 2 = 56, which matches the space check.
		body_ofs=ofs+48;// 数据区长度固定位于偏移48
		datas[body_ofs]=(byte)data_len;      body_ofs+=1;//data_count  1 byte   数据区数据长度

		ByteUtils.copyBytes(datas, body_ofs, data, 0, data_len);body_ofs+=data_len;// 数据区数据[data  data_count byte]

		datas[body_ofs]=(byte)encbody1_len;       body_ofs+=1;// 附加数据区数据长度  encode_data_count [1 byte]

		ByteUtils.copyBytes(datas, body_ofs, encbody1, 0, encbody1_len);body_ofs+=encbody1_len;// 附加数据区数据

		return PacketCodec.buildPacket(0x91, 28, usingType, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}

	/**
	 * 推送子协议   接口编号：17
	 * @param data_len      数据区数据长度
	 * @param data          数据区数据
	 * @param encbody1_len  附加数据区数据长度
	 * @param encbody1      附加数据区数据
	 * @param datas         构造整体数据的数组
	 * @param ofs           偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildPushPacket(int count1,int count2,int usingType,PushBean pushBean,int data_len,byte[] data,int encbody1_len,byte[] encbody1,byte[] datas,int ofs)
	{
		// The fixed part is 23 bytes (16 + 1 + 1 + 1 + 2 + 2); adding two length bytes gives 25 +
		// data_len + encbody1_len.
		if((datas.length-ofs) < (24 + 1+ 1 * encbody1_len + 1 * data_len))
		{
			return -1;
		}

		int body_ofs=ofs+16;

		datas[body_ofs]=pushBean.market;   body_ofs+=1;// 单个字节

		datas[body_ofs]=pushBean.stockType;   body_ofs+=1;// 单个字节

		datas[body_ofs]=pushBean.sortType;   body_ofs+=1;// 单个字节

		ByteUtils.putShort(datas, body_ofs, pushBean.start);    body_ofs+=2;

		ByteUtils.putShort(datas, body_ofs, pushBean.num);    body_ofs+=2;

		datas[body_ofs]=(byte)data_len;      body_ofs+=1;//data_count  1 byte

		ByteUtils.copyBytes(datas, body_ofs, data, 0, data_len);body_ofs+=data_len;// 数据区数据[data  data_count byte]

		datas[body_ofs]=(byte)encbody1_len;       body_ofs+=1;
		ByteUtils.copyBytes(datas, body_ofs, encbody1, 0, encbody1_len);body_ofs+=encbody1_len;// 附加数据区数据

		return PacketCodec.buildPacket(0x91, 17, usingType, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}
	/**
	 * 接口注册接口   接口编号：11
	 * @param code   代码
	 * @param datas  构造整体数据的数组
	 * @param ofs    偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildRegisterPacket(int count1, int count2, int ref, String code, byte[] datas, int ofs) {
		if((datas.length - ofs) < (36)) {
			return -1;
		}
		int body_ofs=ofs+16;
		byte[] account = code.getBytes();
		ByteUtils.copyBytes(datas, body_ofs, account, 0, account.length);
		// Jumps to offset 24 whatever the code length, so the code takes the 8 bytes starting at
		// offset 16. The packet is 16 + 8 + 1 + 1 + 10 = 36 bytes.
		body_ofs=ofs+24;// 操作类型固定位于偏移24

		ByteUtils.putByte(datas, body_ofs,(byte)0x01);body_ofs+=1;

		// Sent as a count byte followed by one byte per entry, ten entries here.
		byte[] destData = new byte[] { 1, 2, 3, 4, 5, 6, 7, 9, 10, 16 };

		datas[body_ofs++] = (byte)destData.length;

		for(int i = 0; i < destData.length; i ++) {

			datas[body_ofs++] = destData[i];

		}


		return PacketCodec.buildPacket(0x91, 11, ref, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}
	/**
	 * 接口注销   接口编号：11
	 */
	public static int buildUnregisterPacket(int count1, int count2, int ref, String code, byte[] destData, byte[] datas, int ofs) {

		if((datas.length - ofs) < (26 + destData.length)) {
			return -1;
		}

		int body_ofs=ofs+16;
		byte[] account = code.getBytes();
		ByteUtils.copyBytes(datas, body_ofs, account, 0, account.length);
		// Same layout as registration but with operation 0x02. The length is 26 + destData.length.
		body_ofs=ofs+24;// 操作类型固定位于偏移24

		ByteUtils.putByte(datas, body_ofs,(byte)0x02);body_ofs+=1;

		datas[body_ofs++] = (byte)destData.length;

		for(int i = 0; i < destData.length; i ++) {

			datas[body_ofs++] = destData[i];


		}

		return PacketCodec.buildPacket(0x91, 11, ref, count1, count2, datas, ofs, body_ofs-ofs, 0);
	}

	/**
	 * 通告信息
	 * [145,27]
	 * @param menuItemBean       可为 null
	 * @param datas_count        数据区长度
	 * @param datas              数据区，可为 null
	 * @param encodedata_count   附加数据区长度
	 * @param encodedata         附加数据区，可为 null
	 * @param outhead            构造整体数据的数组
	 * @param ofs                偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildNoticePacket(int count1, int count2, int usingType, MenuItem menuItemBean, int datas_count, byte[] datas, int encodedata_count, byte[] encodedata, byte[] outhead, int ofs) {
		if((outhead.length - ofs) < (49 + 1 + 1 * datas_count + 1 * encodedata_count)) {
			return -1;
		}

		int body_ofs=ofs+16;
		if(menuItemBean !=null){
			LogUtils.info(menuItemBean.toString());

            outhead[body_ofs]=menuItemBean.market;body_ofs+=1;// [account_1]

            byte[] code = menuItemBean.code.getBytes();
            ByteUtils.copyBytes(outhead, body_ofs, code, 0, Math.min(code.length, 8));
            body_ofs+=8;// 代码 [8 byte]

            outhead[body_ofs]=menuItemBean.rankAlgorithm;body_ofs+=1;// 单个字节

            ByteUtils.putInt(outhead, body_ofs, menuItemBean.month);body_ofs+=4;// 4 byte

            ByteUtils.putShort(outhead, body_ofs, menuItemBean.start);    body_ofs+=2;// [board_code, 2 byte]

            ByteUtils.putShort(outhead, body_ofs, menuItemBean.count);    body_ofs+=2;// [2 byte]

            // Only this branch moves to offset 48. When menuItemBean is null, the data length byte
            // is written at offset 16 instead.
            body_ofs=ofs+48;// 数据区固定位于偏移48
        }



		// When datas is null, no data length byte is written at all, so the additional section's
		// length byte comes directly after the fixed part.
		if(datas !=null){

			outhead[body_ofs]=(byte)datas_count;      body_ofs+=1;//data_count  1 byte // 数据区数据长度

			ByteUtils.copyBytes(outhead, body_ofs, datas, 0, datas_count);body_ofs+=datas_count;// 数据区数据[data  data_count byte]

		}

		if(encodedata !=null){
			LogUtils.info("[145,27]  有推送字段");
			outhead[body_ofs]=(byte)encodedata_count;      body_ofs+=1;  // 附加数据区数据长度  encode_data_count [1 byte]

			ByteUtils.copyBytes(outhead, body_ofs, encodedata, 0, encodedata_count);body_ofs+=encodedata_count; // 附加数据区数据

		}

		return PacketCodec.buildPacket(0x91, 27, usingType, count1, count2, outhead, ofs, body_ofs-ofs, 0);
	}
	/**
	 * 状态/状态替换
	 * [145,24]
	 * @param accountNo    账号，最多8字节
	 * @param cellNo       写入偏移24
	 * @param termCode     写入偏移29
	 * @param sessionCode  写入偏移25
	 * @param serviceCode  写入偏移27
	 * @param stockAcc     未使用
	 * @param statusFlag   附加数据长度
	 * @param extra        附加数据
	 * @param outhead      构造整体数据的数组
	 * @param ofs          偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildStatusPacket(int count1, int count2, int usingType, String accountNo, int cellNo, int termCode, int sessionCode, int serviceCode, String stockAcc, int statusFlag, byte[] extra, byte[] outhead, int ofs) {
		if((outhead.length - ofs) < (70 + statusFlag)) {
			return -1;
		}

		int body_ofs=ofs+16;
		byte[] account = accountNo.getBytes();
		ByteUtils.copyBytes(outhead, body_ofs, account, 0, Math.min(account.length, 8));
		body_ofs+=8;

		outhead[body_ofs++] = (byte)cellNo;

		ByteUtils.putShort(outhead, body_ofs,(short)sessionCode);
		body_ofs+=2;

		ByteUtils.putShort(outhead, body_ofs,(short)serviceCode);
		body_ofs+=2;

		outhead[body_ofs] = (byte)termCode;
		// Skips 40 bytes from the termCode byte at offset 29, so the length byte lands at offset
		// 69 and offsets 30 to 68 keep whatever the buffer already held. With statusFlag 5 the
		// packet length is 69 + 1 + 5 = 75.
		body_ofs+=40;

		outhead[body_ofs] = (byte)statusFlag;
		body_ofs+=1;

		ByteUtils.copyBytes(outhead, body_ofs, extra, 0, statusFlag);
		body_ofs+=statusFlag;

		return PacketCodec.buildPacket(0x91, 24, usingType, count1, count2, outhead, ofs, body_ofs-ofs, 0);

	}

	/**
	 * 保存持仓股票
	 * [145,36]
	 * @param stockInfoList  股票列表
	 * @param stockCount     股票数量
	 * @param ref            附加数据长度
	 * @param extra          附加数据
	 * @param outhead        构造整体数据的数组
	 * @param ofs            偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildPositionListPacket(int count1, int count2, int businessFlag, List<SecurityInfo> stockInfoList, int stockCount, int ref, byte[] extra, byte[] outhead, int ofs) {
		if((outhead.length - ofs) < (18 + 9 * stockCount + 1 + ref)) {
			return -1;
		}
		int body_ofs = ofs+16;
		// The count takes one byte of a two-byte slot, and offset 17 is skipped.
		outhead[body_ofs] = (byte)stockCount;       body_ofs+=2;
		// Writes one 9-byte entry (market byte plus 8 code bytes) per list element. The space
		// check uses stockCount, so the list size is expected to equal it. With 3 stocks and ref 0
		// the length is 16 + 2 + 27 + 1 = 46.
		for(SecurityInfo stkinfo: stockInfoList) {
			outhead[body_ofs] = stkinfo.dataType;    body_ofs+=1; //Market
			byte[] code = stkinfo.securityName.getBytes();
			ByteUtils.copyBytes(outhead, body_ofs, code, 0, Math.min(code.length, 8));
			body_ofs+=8; //ZyStockCode
		}
		outhead[body_ofs] = (byte)ref;   body_ofs+=1;
		ByteUtils.copyBytes(outhead, body_ofs, extra, 0, ref);body_ofs+=ref;
		return PacketCodec.buildPacket(0x91, 36, businessFlag, count1, count2, outhead, ofs, body_ofs-ofs, 0);
	}

	/**
	 * 保存自选股票
	 * [145,12]
	 * @param listCount   股票列表
	 * @param stockCount  股票数量
	 * @param data_len    数据区长度
	 * @param data        数据区
	 * @param data2_len   附加数据区长度
	 * @param data2       附加数据区
	 * @param outhead     构造整体数据的数组
	 * @param ofs         偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildStockListPacket(int count1, int count2, int businessFlag, List<ZxStockInfo> listCount, int stockCount, int data_len, byte[] data, int data2_len, byte[] data2, byte[] outhead, int ofs) {
		if((outhead.length - ofs) < (18 + 9 * stockCount + 1 + data_len + 1 + data2_len)) {
			return -1;
		}
		int body_ofs = ofs+16;
		// As in the position list, the count fills one byte of a two-byte slot.
		outhead[body_ofs] = (byte)stockCount;   body_ofs+=2;
		for(ZxStockInfo stkinfo: listCount) {
			outhead[body_ofs] = (byte) stkinfo.market;    body_ofs+=1;
			byte[] code = stkinfo.code.getBytes();
			ByteUtils.copyBytes(outhead, body_ofs, code, 0, Math.min(code.length, 8));
			body_ofs+=8;
		}
		outhead[body_ofs] = (byte)data_len;   body_ofs+=1;
		ByteUtils.copyBytes(outhead, body_ofs, data, 0, data_len);body_ofs+=data_len;
		outhead[body_ofs] = (byte)data2_len;   body_ofs+=1;
		ByteUtils.copyBytes(outhead, body_ofs, data2, 0, data2_len);body_ofs+=data2_len;
		return PacketCodec.buildPacket(0x91, 12, businessFlag, count1, count2, outhead, ofs, body_ofs-ofs, 0);
	}
	/**
	 * 请求某类股票
	 * [145,10]
	 * @param storeIndex  单个字节
	 * @param type        代码，最多8字节
	 * @param datas_len   数据区长度
	 * @param datas       数据区
	 * @param item_len    附加数据区长度
	 * @param itemdata    附加数据区
	 * @param outhead     构造整体数据的数组
	 * @param ofs         偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildNamedPacket(int count1, int count2, int businessFlag, int storeIndex, String type, int datas_len, byte[] datas, int item_len, byte[] itemdata, byte[] outhead, int ofs) {

		// 27 = 16 + 1 + 8 + 1 + 1: header, index byte, 8-byte code and the two length bytes.
		if((outhead.length-ofs) < (26 + 1+ 1 * datas_len + item_len))
		{
			return -1;
		}

		int body_ofs=ofs+16;

		outhead[body_ofs] = (byte)storeIndex;            body_ofs+=1;
		byte[] account = type.getBytes();

		ByteUtils.copyBytes(outhead, body_ofs, account, 0, Math.min(account.length, 8));	body_ofs+=8;

		outhead[body_ofs] = (byte)datas_len;body_ofs+=1;
		ByteUtils.copyBytes(outhead, body_ofs, datas, 0, datas_len);body_ofs+=datas_len;

		outhead[body_ofs]=(byte)item_len;   body_ofs+=1;//附加数据区数据长度 [encode_data_count]

		ByteUtils.copyBytes(outhead, body_ofs, itemdata, 0, item_len);body_ofs+=item_len;
		return PacketCodec.buildPacket(0x91, 10, businessFlag, count1, count2, outhead, ofs, body_ofs-ofs, 0);

	}

	/**
	 * [145,26] 固定长度32的请求包
	 * @param usingType   写入偏移16
	 * @param data_len    写入偏移17
	 * @param outhead     构造整体数据的数组
	 * @param ofs         偏移量
	 * @return 包长度，空间不足时返回 -1
	 */
	public static int buildShortPacket(int count1, int count2, int businessFlag, int usingType, int data_len, byte[] outhead, int ofs) {
		if((outhead.length - ofs) < (32)) {
			return -1;
		}
		outhead[ofs+16] = (byte)usingType;
		outhead[ofs+17] = (byte)data_len;
		// The length is fixed at 32, so offsets 18 to 31 are sent as they are in the buffer.
		return PacketCodec.buildPacket(0x91, 26, businessFlag, count1, count2, outhead, ofs, 32, 0);
	}

	/**
	 * [145,53] 按字段编号序列化请求，写入偏移16之后
	 * @param reqInfo   请求内容
	 * @param datas     构造整体数据的数组
	 * @return 包长度，序列化失败时返回负值
	 */
	public static int buildUserInfoPacket(int count1,int count2,int businessFlag,RawRequest reqInfo,byte[] datas)
	{
		FieldWriter writer = new FieldWriter();
		writer.writeIntPair(1, reqInfo.type);
		writer.writeIntPair(2, reqInfo.id);
		writer.writeTimedValue(3, reqInfo.content, reqInfo.timestamp);
		writer.writeString(4, reqInfo.codeList);
		writer.writeIntPair(6, reqInfo.device);
		writer.writeIntPair(7, reqInfo.platform);
		writer.writeIntPair(8, reqInfo.version);
		// build is sent as its decimal string form.
		String bvs=String.valueOf(reqInfo.build);
		writer.writeString(9, bvs);

		// Always builds at offset 0 of datas. The field writer may fill everything after the
		// 16-byte header.
		int size = datas.length - 0x10;
		int dlen = writer.drainTo(datas, 0x10, size);
		// A negative result from drainTo is returned unchanged, and no header is built in that
		// case.
		if (dlen >= 0) {
			int nextCount = count2 + 1;
			dlen = PacketCodec.buildPacket(0x91, 53, businessFlag, count1, count2, datas, 0, 0x10+dlen, 0);
		}
		return dlen;
	}
}
