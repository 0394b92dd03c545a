/*
 * Holds a paged list request; startIndex and count are ints, 0 until set, as are the flags.
 */
package com.sellalia.common.bean;

/**
 * 配置/资讯列表请求
 */
public class ConfigParams {

    public int configType;
    public String configValue;
    public int count;
    public int flag1;
    public int flag2;
    public int startIndex;
    public int typeId;
}
