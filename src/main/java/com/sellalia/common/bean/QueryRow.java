package com.sellalia.common.bean;

public class QueryRow {
}
