/*
 * Connects the default EventBus to subclasses. register2 subscribes this instance, and onEvent
 * then receives each MessageEvent on the main thread. It logs the event and passes its type, what,
 * arg1 and object to the subclass's handleEvent. unregister2 stops delivery.
 */
package com.sellalia.common.base;

import com.sellalia.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseEventSubscriber {

    private static final String TAG = BaseEventSubscriber.class.getSimpleName();

    public void register2() {
        // The isRegistered check lets register2 be called more than once, because EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        int type = event.getType();
        // handleEvent's arg1 receives the event's what value and its arg2 receives the event's
        // arg1.
        int arg1 = event.getWhat();
        int arg2 = event.getArg1();
        Object obj = event.getObj();

        LogUtils.info(TAG, "onEvent--->type:" + type + "--->[" + arg1 + "," + arg2 + "]");
        handleEvent(type, arg1, arg2, obj);
    }

    public abstract void handleEvent(int type, int arg1, int arg2, Object obj);
}
