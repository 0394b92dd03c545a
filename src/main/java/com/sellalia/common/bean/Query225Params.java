package com.sellalia.common.bean;

public class Query225Params {
}
