/*
 * Holds list request fields; mainType, subType and startIndex are shorts, so each holds at most
 * 32767.
 */
package com.sellalia.common.bean;

/**
 * 板块/公告列表请求 ([145,29])
 */
public class BoardRequest {

    public String account;
    public byte accountType;
    public int count;
    public short mainType;
    public short startIndex;
    public short subType;
}
