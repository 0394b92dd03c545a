package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * K线应答: the bars of one K-line reply, oldest first.
 */
public class KLineData {

    public List<KLine> kLines = new ArrayList<>();
}
