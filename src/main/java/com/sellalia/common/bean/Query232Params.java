package com.sellalia.common.bean;

public class Query232Params {
}
