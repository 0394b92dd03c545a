package com.sellalia.common.bean;

public class ConditionOrderParams {
}
