package com.sellalia.common.bean;

public class TrendSeries {
}
