package com.sellalia.common.bean;

public class Query228Params {
}
