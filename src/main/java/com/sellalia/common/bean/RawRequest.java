/*
 * Holds request fields; build, codes and codeList are Strings, and the rest, including timestamp,
 * are ints that read 0 when unset.
 */
package com.sellalia.common.bean;

/**
 * 自选/统计请求
 */
public class RawRequest {

    public String build;
    public int channel;
    public String codeList;
    public String codes;
    public int content;
    public int device;
    public int id;
    public int platform;
    public int timestamp;
    public int type;
    public int version;
}
