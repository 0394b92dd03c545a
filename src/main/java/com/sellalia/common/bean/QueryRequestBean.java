/*
 * Adds a search key and a paging window, by default offset 0 and limit 1.
 */
package com.sellalia.common.bean;

public class QueryRequestBean extends CapitalQueryRequest {
    public String queryKey = "";

    public int offset = 0;

    public int limit = 1;
}
