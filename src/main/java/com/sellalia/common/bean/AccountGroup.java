package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的登录账户 (saved with Gson): the account and its shareholder accounts; the password stays in
 * memory and is not saved.
 */
public class AccountGroup {

    public String account;

    public transient String password;

    public List<AccountItem> items = new ArrayList<>();
}
