package com.sellalia.utils;

import com.google.gson.Gson;
import com.sellalia.common.bean.AccountGroup;

/**
 * Stores one AccountGroup as a JSON string in PreferenceHelper under the given tag.
 */
public class BeanStorage {
    /**
     * 保存对象
     *
     * @param accountGroup 对象
     * @param tag      保存标识
     */
    public static void saveBean(AccountGroup accountGroup,Gson gson,PreferenceHelper pre,String tag) {
        String json = gson.toJson(accountGroup);
        pre.putString(tag, json);
    }

    /**
     * 读取对象
     *
     * @param tag      保存标识
     * @return 读取到的对象
     */
    public static AccountGroup loadBean(Gson gson,PreferenceHelper pre,String tag) {
        // A missing tag yields "", and Gson returns null for empty input, so callers must handle a
        // null result.
        String json = pre.getString(tag, "");
        AccountGroup accountGroup = gson.fromJson(json, AccountGroup.class);
        return accountGroup;
    }

    /**
     * 清除对象
     *
     * @param tag      保存标识
     */
    public static void removeBean(PreferenceHelper pre, String tag) {
        pre.remove(tag);
    }
}
