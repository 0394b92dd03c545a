package com.sellalia.common.base;

/**
 * EventBus copy of a client's Handler message. type names the client (0 quotes, 1 trade,
 * 2 futures); what, arg1 and arg2 are as in its Message: the result code, the child type and the
 * main type of the reply; obj is the reply data.
 */
public class MessageEvent {
    private int type;
    private int what;
    private int arg1;
    private int arg2;
    private Object obj;

    public MessageEvent(int type, int what, int mainType, int childType, Object obj) {
        this.type = type;
        this.what = what;
        this.arg1 = childType;
        this.arg2 = mainType;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getObj() {
        return obj;
    }
}
