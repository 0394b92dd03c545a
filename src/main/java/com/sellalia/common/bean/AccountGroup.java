package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的登录账户 (saved with Gson): the account, its password and its shareholder accounts.
 */
public class AccountGroup {

    public String account;

    public String password;

    public List<AccountItem> items = new ArrayList<>();
}
