package com.sellalia.common.bean;

public class Query22Params {
}
