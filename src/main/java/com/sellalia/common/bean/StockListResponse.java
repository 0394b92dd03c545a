package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表应答: the securities of one quote reply.
 */
public class StockListResponse {

    public List<SecurityInfo> stocks = new ArrayList<>();
}
