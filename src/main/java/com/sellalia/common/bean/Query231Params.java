package com.sellalia.common.bean;

public class Query231Params {
}
