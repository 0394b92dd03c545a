package com.sellalia.common.app;

/**
 * Only getters exist; no shown code assigns code or payload.
 */
public class PayloadHolder {
    private int     code;
    private Object  payload;

    public Object getPayload() {
        return payload;
    }

    public int getCode() {
        return code;
    }
}
