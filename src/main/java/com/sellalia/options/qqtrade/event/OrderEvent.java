package com.sellalia.options.qqtrade.event;

import com.sellalia.common.bean.PositionItem;

/**
 * Posted on EventBus when a holding is picked in PositionFragment; OrderQqFragment loads it into
 * the order form. type 1 also switches the form to the holding's contract.
 */
public class OrderEvent {
    public int type;
    public PositionItem position;

    public OrderEvent(int type, PositionItem position) {
        this.type = type;
        this.position = position;
    }
}
