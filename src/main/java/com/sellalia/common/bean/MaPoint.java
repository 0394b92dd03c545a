/*
 * valid defaults to false and value to 0.0 until set.
 */
package com.sellalia.common.bean;

/**
 * 均线上的一点
 */
public class MaPoint {

    public boolean valid;
    public float value;
}
