package com.sellalia.common.bean;

public class Query21Params {
}
