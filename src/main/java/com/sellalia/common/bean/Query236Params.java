package com.sellalia.common.bean;

public class Query236Params {
}
