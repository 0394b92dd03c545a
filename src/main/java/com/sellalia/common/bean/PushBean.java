/*
 * Holds request fields as bytes and shorts; the bytes hold at most 127 and the shorts at most
 * 32767.
 */
package com.sellalia.common.bean;

/**
 * 行情推送/排名请求
 */
public class PushBean {

    public short count;
    public byte flag;
    public byte market;
    public short num;
    public byte sortType;
    public short start;
    public short startPos;
    public byte stockType;
    public byte subType;
}
