/*
 * Works as a LitePal model: extending DataSupport lets LitePal map each private field to a column
 * of the Notice table, and the getters and setters are the only access. The flags are ints that
 * read 0 until set.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

/**
 * 提醒记录, a LitePal model (table Notice). tp/cq/xg/xq mark 停牌, 除权, 新挂 and 到期 rows; dq is
 * the 到期 flag of a contract row.
 */
public class Notice extends DataSupport {

    /**
     * Renaming a field changes the column LitePal maps it to, so rows stored under the old name
     * are not read back into it.
     */
    private String name;

    private String code;

    /**
     * 日期或数值文本 (到期日, 除权值 ...)
     */
    private String data;

    /**
     * 标的昨收价
     */
    private double yesterday;

    /**
     * Each int flag is stored as a column, so a row saved without setting it stores 0.
     */
    private int tp;

    private int xg;

    private int dq;

    private int cq;

    private int xq;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getYesterday() {
        return yesterday;
    }

    public void setYesterday(double yesterday) {
        this.yesterday = yesterday;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getXg() {
        return xg;
    }

    public void setXg(int xg) {
        this.xg = xg;
    }

    public int getDq() {
        return dq;
    }

    public void setDq(int dq) {
        this.dq = dq;
    }

    public int getCq() {
        return cq;
    }

    public void setCq(int cq) {
        this.cq = cq;
    }

    public int getXq() {
        return xq;
    }

    public void setXq(int xq) {
        this.xq = xq;
    }
}
