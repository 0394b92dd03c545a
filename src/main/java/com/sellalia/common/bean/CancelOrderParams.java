package com.sellalia.common.bean;

public class CancelOrderParams {
}
