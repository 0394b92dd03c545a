package com.sellalia.common.bean;

public class Query216Params {
}
