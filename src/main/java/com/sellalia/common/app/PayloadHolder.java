package com.sellalia.common.app;

/**
 * EventBus event: a code and its payload (code 3 with "DisconnectQQSucceed" or
 * "DisconnectGPSucceed" tells the trade pages a dropped link is logged in again).
 */
public class PayloadHolder {
    private int     code;
    private Object  payload;

    public PayloadHolder(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCode() {
        return code;
    }
}
