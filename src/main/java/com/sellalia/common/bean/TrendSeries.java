package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时走势: the minute bars of one trading day.
 */
public class TrendSeries {

    public List<MinuteBar> bars = new ArrayList<>();
}
