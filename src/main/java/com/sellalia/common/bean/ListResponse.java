package com.sellalia.common.bean;

public class ListResponse {
}
