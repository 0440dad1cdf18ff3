/*
 * Static wrappers around the default EventBus instance that register and unregister subscribers,
 * post normal and sticky events, remove sticky events and cancel delivery.
 */
package com.pelvorix.vbox.main.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    /**
     * 注册事件 register()，已注册则跳过
     */
    public static void register2(Object subscriber) {
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消事件的注册 unregister()
     */
    public static void unregister2(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * 发送事件 post()
     */
    public static void post2(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 发送粘性事件 postSticky()
     */
    public static void postSticky2(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * 删除指定类型的粘性事件
     */
    public static <T> void removeStickyEvent2(Class<T> clz) {
        // Looks up the sticky event stored for this class and removes that exact object. Nothing
        // happens when none is stored.
        Object obj = EventBus.getDefault().getStickyEvent(clz);
        if (obj != null) {
            EventBus.getDefault().removeStickyEvent(obj);
        }
    }

    /**
     * 删除所有的粘性事件
     */
    public static void removeAllStickyEvents2() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * 取消事件发送状态，正在发送的事件将被终止传播
     */
    public static void cancelEventDelivery2(Object event) {
        // EventBus accepts this only from a subscriber method handling this event on the posting
        // thread.
        EventBus.getDefault().cancelEventDelivery(event);
    }
}
