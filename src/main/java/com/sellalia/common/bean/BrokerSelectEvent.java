package com.sellalia.common.bean;

/**
 * EventBus event posted when a broker is chosen in the broker list.
 */
public class BrokerSelectEvent {

    private final BrokerInfo brokerInfo;

    public BrokerSelectEvent(BrokerInfo brokerInfo) {
        this.brokerInfo = brokerInfo;
    }

    public BrokerInfo getBrokerInfo() {
        return brokerInfo;
    }
}
