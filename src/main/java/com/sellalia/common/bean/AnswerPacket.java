package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 带总数的行情应答 ([145,29]): the records of this packet and the paging counts.
 */
public class AnswerPacket {

    public List<SecurityInfo> items = new ArrayList<>();

    /**
     * 总记录数, 起始位置 and 本包数量
     */
    public short totalNum;

    public short startPos;

    public short currentNum;
}
