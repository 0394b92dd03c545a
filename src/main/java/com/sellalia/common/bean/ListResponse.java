package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 成交明细应答: the tick records of one reply.
 */
public class ListResponse {

    public List<DetailRecord> records = new ArrayList<>();
}
