package com.sellalia.login;

/**
 * 登录界面通过 EventBus 发出的结果：0 取消返回，1 期权登录成功，2 股票登录成功
 */
public class LoginEvent {
    private int type;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
