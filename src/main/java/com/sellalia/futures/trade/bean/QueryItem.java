/*
 * One row of a futures query table: a name cell plus ordered column values.
 */
package com.sellalia.futures.trade.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 期货查询结果的一行：名称列（行的键）和横向滚动的各列值
 */
public class QueryItem {
    public String name;// 名称列
    public List<String> values = new ArrayList<>();// 其余各列，与配置列同序
}
