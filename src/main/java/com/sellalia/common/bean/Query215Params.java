package com.sellalia.common.bean;

public class Query215Params {
}
