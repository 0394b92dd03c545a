package com.sellalia.common.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 期权标的菜单 ([145,26]); saved with Gson under "txbj_menu"
 */
public class OrderCache {
    /**
     * Iterators work on a snapshot, so the list can change during iteration without
     * ConcurrentModificationException. Each write copies the array.
     */
    public List<MenuItem> pendingOrders = new CopyOnWriteArrayList<>();
}
